/*
 * A keyed property store whose entries are set by integer key and linked to a parent record
 * through RecordSnapshot. Each new set links to one shared default that holds 0, 7, a
 * ShapeProperties2 and null under keys 0 to 3. copy duplicates the store and then deep-copies the
 * values under keys 2 and 3. getNext hands out a snapshot holding its own copied record.
 */
package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.IntList2;

final class RecordSet implements Cloneable
{
	private ItemList2 store = new PropertyBag2();
	/**
	 * While this initializer runs the constructor, defaultRecord is still null. The default's own
	 * snapshot therefore has no source, and its getChildList returns null.
	 */
	private static RecordSet defaultRecord = new RecordSet();
	static
	{
		defaultRecord.setValue(0, 0);
		defaultRecord.setValue(1, 7);
		defaultRecord.setValue(2, new ShapeProperties2());
		defaultRecord.setValue(3, null);
	}
	RecordSet()
	{
		addRecord(defaultRecord);
	}
	final void addRecord(RecordSet record)
	{
		store.setParent(new RecordSnapshot(record));
	}
	final RecordSet copy()
	{
		RecordSet clone = (RecordSet)memberwiseClone();
		// Keys 2 and 3 are then replaced with deep copies, so the clone never shares shape
		// properties or extension lists with the original.
		clone.store = store.copy();
		ShapeProperties2 oldGC;
		if ((oldGC = (ShapeProperties2)getRawValue(2)) != null)
		{
			clone.setValue(2, oldGC.copy());
		}
		ExtensionList oldEx;
		if ((oldEx = (ExtensionList)getRawValue(3)) != null)
		{
			clone.setValue(3, AbstractExtensible.deepCopy(oldEx));
		}
		return clone;
	}
	/**
	 int key, object value
	
	 @param key   key
	 @param value value
	*/
	final void setValue(int key, Object value)
	{
		store.setItem(key, value);
	}
	final Object getItem(int key)
	{
		return store.getItem(key);
	}
	final Object getRawValue(int key)
	{
		return store.getKey(key);
	}
	final void clear()
	{
		store.clearAll();
		// The parent link is dropped along with all entries.
		store.setSibling(null);
	}
	final int getCount()
	{
		return store.getCount();
	}
	final boolean validate()
	{
		// When key 2 holds no shape properties or empty ones, 15 is passed to mergeInto.
		IntList2 notNull = new IntList2();
		ShapeProperties2 gc;
		if ((gc = (ShapeProperties2)getRawValue(2)) == null || gc.isEmpty())
		{
			notNull.add(15);
		}
		return store.mergeInto(notNull.toArray(), null);
	}
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	static final class RecordSnapshot implements ChildHolder, Cloneable
	{
		private RecordSet source;
		RecordSnapshot(RecordSet record)
		{
			source = record;
		}
		@Override
		public final ItemList2 getChildList()
		{
			if (source != null)
			{
				return source.store;
			}
			return null;
		}
		@Override
		public final ChildHolder getNext()
		{
			// The snapshot copy gets its own copy of the record, so changes through it leave the
			// source untouched.
			RecordSnapshot snapshot = (RecordSnapshot)memberwiseClone();
			if (source != null)
			{
				snapshot.source = source.copy();
			}
			return snapshot;
		}
		
		private Object memberwiseClone()
		{
			try
			{
				return clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
