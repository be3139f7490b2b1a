/*
 * Keeps eight numbered formatting slots for a chart series in a property store. The head node of
 * the store points at a parent settings object. The public constructor links a fresh defaults
 * object as that parent. Slot 4 holds a marker, and whenever a marker is set or a parent is
 * attached, the marker takes in the parent marker's attribute changes. deepCopy copies the store
 * and each object held in slots 4 to 7, and hasOverrides tests the marker, the store and the
 * end-marker map for any setting.
 */
package com.drarorel.tika.asp.words;

final class SeriesFormatSettings implements Cloneable
{
	private SeriesFormatSettings()
	{

	}

	/**
	 * The byte argument only selects this constructor; the new instance gets a defaults object as
	 * its parent.
	 */
	SeriesFormatSettings(byte test)
	{
		this.attachParent(createDefaults());
	}

	/**
	 * The defaults have no parent. setSlot(4, null) reaches inheritMarker only with null, which
	 * returns before it reads the missing parent.
	 */
	private static SeriesFormatSettings createDefaults()
	{
		SeriesFormatSettings d = new SeriesFormatSettings();

		d.setSlot(0, 0);
		d.setSlot(1, -1);
		d.setSlot(2, Boolean.FALSE);
		d.setSlot(3, Boolean.FALSE);
		d.setSlot(4, null);
		d.setSlot(5, null);
		d.setSlot(6, null);
		d.setSlot(7, null);
		return d;
	}

	final void attachParent(SeriesFormatSettings parent)
	{
		store.setHead(new SettingsHolder(parent));
		// parent must be assigned before inheritMarker runs, since inheritMarker reads the
		// parent's slot 4.
		this.parent = parent;
		inheritMarker((ChartMarker)this.getSlot(4));
	}

	final SeriesFormatSettings deepCopy()
	{
		// The shallow clone shares the store and the slot objects, so each is replaced below by
		// the result of its own copy method.
		SeriesFormatSettings copy = (SeriesFormatSettings)memberwiseClone();
		copy.store = store.clone2();

		ChartMarker mk = (ChartMarker)this.getSlot(4);
		if (mk != null)
			copy.setSlot(4, mk.deepCopy());

		ChartShapeProperties fill = (ChartShapeProperties)this.getSlot(5);
		if (fill != null)
			copy.setSlot(5, fill.copy());

		LabelOptions options = (LabelOptions)this.getSlot(6);
		if (options != null)
			copy.setSlot(6, options.copy());

		com.drarorel.tika.asp.words.internal.EndMarkerMap map = (com.drarorel.tika.asp.words.internal.EndMarkerMap)this.getSlot(7);
		if (map != null)
			copy.setSlot(7, BaseNode.cloneExtensions(map));

		return copy;
	}

	final void setSlot(int key, Object value)
	{
		store.setItem(key, value);
		// A new marker takes in the parent marker's attribute changes, so this needs a parent
		// whenever value is non-null.
		if (key == 4)
			inheritMarker((ChartMarker)value);
	}

	final Object getSlotValue(int key)
	{
		return store.getItem(key);
	}

	final Object getSlot(int key)
	{
		return store.getRawItem(key);
	}

	final boolean hasSlot(int key)
	{
		return store.hasItem(key);
	}

	final void clear()
	{
		store.clearAll();
		// Unlinks the store's next node as well as its items, so the chain to the parent is
		// dropped.
		store.setNext(null);
	}

	/**
	 * A marker with settings counts as an override. So does a true result from removeIndices over keys 0,
	 * 4, 7, and also 5 when the fill is missing or empty. So does any end-marker value other than
	 * the fixed identifier.
	 */
	final boolean hasOverrides()
	{
		ChartMarker mk = (ChartMarker)this.getSlot(4);
		if (mk != null && !mk.isEmpty())
			return true;

		// For example, with slot 5 missing or empty the keys passed are 0, 4, 7 and 5; with a
		// filled slot 5, only 0, 4 and 7.
		com.drarorel.tika.asp.words.internal.IntList2 ls = new com.drarorel.tika.asp.words.internal.IntList2();
		ls.add(0);
		ls.add(4);
		ls.add(7);

		ChartShapeProperties fill = (ChartShapeProperties)this.getSlot(5);
		if (fill == null || fill.isEmpty())
			ls.add(5);

		if (store.removeIndices(ls.toArray(), null))
			return true;

		com.drarorel.tika.asp.words.internal.EndMarkerMap map = (com.drarorel.tika.asp.words.internal.EndMarkerMap)this.getSlot(7);
		if (map != null)
		{
			for (Object v : map.keys())
			{
				// Any key in the map other than this one identifier counts as an override.
				if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual((String) v, "{C3380CC4-5D6E-409C-BE32-E72D297353CC}"))
					return true;
			}
		}

		return false;
	}

	private void inheritMarker(ChartMarker mk)
	{
		if (mk == null)
			return;

		ChartMarker pm = (ChartMarker)parent.getSlot(4);
		if (pm != null)
			mk.getAttributes().addChange(pm.getAttributes());
	}


	static final class SettingsHolder implements ListNode, Cloneable
	{
		/**
		 * Links a store to the store of its parent settings, or to nothing when the parent is
		 * null.
		 */
		public SettingsHolder(SeriesFormatSettings parent)
		{
			this.parent = parent;
		}

		@Override
		public final NodeArrayList getList()
		{
			if (parent != null)
				return parent.store;
			return null;
		}

		@Override
		public final ListNode getNextNode()
		{
			SettingsHolder node = (SettingsHolder)memberwiseClone();
			// Copying the node also deep-copies the parent, so a cloned chain does not share
			// parent settings.
			if (parent != null)
				node.parent = parent.deepCopy();
			return node;
		}

		private Object memberwiseClone()
		{
			try
			{
				return this.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		private SeriesFormatSettings parent;
	}

	/**
	 * Both classes implement Cloneable, so clone cannot throw here and the wrapping exception is
	 * never raised.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	private NodeArrayList store = new PropertyMap();
	private SeriesFormatSettings parent;
}
