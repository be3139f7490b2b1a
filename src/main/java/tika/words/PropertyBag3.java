/*
 * Keeps properties in an ItemList2 keyed by small integers, whose parent is set to a Snapshot of
 * the shared DEFAULT bag when constructed. copy clones the bag and its store, then swaps in fresh
 * copies of the values under keys 8, 11 and 12 so the copy does not share those objects. Typed
 * getters read fixed keys through getRaw.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;

import java.util.ArrayList;

final class PropertyBag3 implements Cloneable
{
	PropertyBag3()
	{
		this.attachSnapshot(PropertyBag3.DEFAULT);
	}

	final PropertyBag3 copy()
	{
		// memberwiseClone is shallow, so the store is copied before the clone is changed.
		var model = (PropertyBag3)memberwiseClone();
		model.store = model.store.copy();

		ChartProperties3 fill;
		if ((fill = (ChartProperties3)get(8)) != null)
			model.put(8, fill.copy());

		ArrayList list;
		if ((list = (ArrayList)get(11)) != null)
		{
			var copy = new ArrayList<Integer>();
			// Integers are re-added one by one into a new list.
			for (Integer it : (ArrayList<Integer>)list)
				CollectionUtil.add(copy, (Object)it.intValue());
			model.put(11, copy);
		}

		ExtensionList ext;
		if ((ext = (ExtensionList)get(12)) != null)
			model.put(12, AbstractExtensible.deepCopy(ext));

		return model;
	}

	private void attachSnapshot(PropertyBag3 gf)
	{ this.store.setParent(new Snapshot(gf)); }

	final void put(int key, Object value) { this.store.setItem(key, value); }
	private Object getRaw(int key) { return this.store.getItem(key); }
	final Object get(int key) { return this.store.getKey(key); }

	final int getCount() { return this.store.getCount(); }

	/**
	 * Unboxing casts; a null stored under the key throws NullPointerException.
	 */
	final boolean isVisible() { return (Boolean)getRaw(4); }

	final boolean isEnabled() { return (Boolean)getRaw(5); }

	final boolean isLocked() { return (Boolean)getRaw(6); }

	final int getLevel() { return (Integer)getRaw(10); }

	final boolean isHidden() { return (Boolean)getRaw(7); }

	final ChartProperties3 getFill() { return (ChartProperties3)getRaw(8); }

	/**
	 * Links a bag's store in as a parent; getNext duplicates the link with a deep copy of its
	 * owner, so the two do not share the owning bag.
	 */
	static final class Snapshot implements ChildHolder, Cloneable
	{
		Snapshot(PropertyBag3 owner)
		{ this.owner = owner; }

		@Override
		public final ItemList2 getChildList()
		{
			if (this.owner != null)
				return this.owner.store;
			return null;
		}

		@Override
		public final ChildHolder getNext()
		{
			var copy = (Snapshot)memberwiseClone();
			if (this.owner != null)
				copy.owner = this.owner.copy();
			return copy;
		}

		private Object memberwiseClone()
		{
			try {
				return clone();
			} catch (CloneNotSupportedException x) {
				throw new IllegalStateException(x);
			}
		}

		private PropertyBag3 owner;
	}

	private ItemList2 store = new PropertyBag2();
	// Shared defaults that every new bag falls back to.
	private static PropertyBag3 DEFAULT;

	static
	{
		// While DEFAULT is being built the field is still null, so its own snapshot has no owner
		// and getChildList returns null.
		PropertyBag3.DEFAULT = new PropertyBag3();

		PropertyBag3.DEFAULT.put(0, 0);
		PropertyBag3.DEFAULT.put(1, 0);
		PropertyBag3.DEFAULT.put(2, null);
		PropertyBag3.DEFAULT.put(3, Boolean.FALSE);
		PropertyBag3.DEFAULT.put(4, Boolean.TRUE);
		PropertyBag3.DEFAULT.put(5, Boolean.TRUE);
		PropertyBag3.DEFAULT.put(6, Boolean.TRUE);
		PropertyBag3.DEFAULT.put(7, Boolean.FALSE);
		PropertyBag3.DEFAULT.put(8, null);
		PropertyBag3.DEFAULT.put(9, null);
		PropertyBag3.DEFAULT.put(10, 1);
		PropertyBag3.DEFAULT.put(11, null);
		PropertyBag3.DEFAULT.put(12, null);
	}

	private Object memberwiseClone()
	{
		try {
			return clone();
		} catch (CloneNotSupportedException x) {
			throw new IllegalStateException(x);
		}
	}
}
