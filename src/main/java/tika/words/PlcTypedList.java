/*
 * Returns PlcList entries as T through unchecked casts, so type mismatches surface at callers.
 */
package tika.words;

class PlcTypedList<T> extends PlcList
{
	PlcTypedList(int elementSize)
	{
	super(elementSize);
	}

	@Override
	public final T getEntry(int i)
	{
		return (T)super.getEntry(i);
	}

	final T get(int index)
	{
		return (T)super.getEntry(index);
	}
}
