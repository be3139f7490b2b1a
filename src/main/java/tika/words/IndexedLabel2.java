/*
 * Pairs an index with a ShapeProperties2 value; copy clones the fields, then replaces a non-null
 * value with value.copy().
 */
package tika.words;

final class IndexedLabel2 implements Cloneable
{
	IndexedLabel2(int index, ShapeProperties2 value)
	{
		this.index = index;
		this.value = value;
	}

	final IndexedLabel2 copy()
	{
		IndexedLabel2 ix = (IndexedLabel2)memberwiseClone();
		if (value != null)
			ix.value = value.copy();
		return ix;
	}

	final int getIndex()
	{
		return index;
	}
	private int index;

	final ShapeProperties2 getValue()
	{
		return value;
	}
	private ShapeProperties2 value;

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Not expected, since the class implements Cloneable; the checked exception is only
			// wrapped.
			throw new IllegalStateException(e);
		}
	}
}
