/*
 * Keeps integer-keyed entries in a FloatArrayMap and copies itself through clone, rebuilding the
 * map so the copy owns its own.
 */
package tika.words;

final class ExtensionList extends AbstractExtensible implements Cloneable
{
	final ExtensionList copy()
	{
		ExtensionList list = (ExtensionList)this.memberwiseClone();
		// A fresh map is filled entry by entry so setFlag on either list cannot reach the other;
		// the values themselves are added as they are, and a null map stays null.
		if (this.entries != null)
		{
			list.entries = new tika.words.internal.FloatArrayMap<Object>();

			tika.words.internal.FloatArrayMap.ValueIterator it = this.entries.entryIterator();
			while (it.moveNext())
				list.entries.add(it.getKey(), it.getValue());
		}

		list.setExtensions(this.copyExtensions());
		return list;
	}

	final void setFlag(int type, boolean flag)
	{
		this.entries.set(type, flag);
	}

	final Object get(int type)
	{
		return this.entries.get(type);
	}

	final int getCount()
	{
		return this.entries.getCount();
	}
	
	private tika.words.internal.FloatArrayMap<Object> entries = new tika.words.internal.FloatArrayMap<Object>();

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch(CloneNotSupportedException __dummyCloneNotSupportedException)
		{
			throw new IllegalStateException(__dummyCloneNotSupportedException);
		}

	}
}
