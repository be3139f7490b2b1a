/*
 * Holds chart settings as values under integer ids in a node store whose head holder points at a
 * shared default set. Two default sets exist, identical except that id 14 is true in the one used
 * for non-legacy documents. The constructor puts fresh mutable objects under ids 13, 4, 6, 8 and
 * 34 so instances never share them, and copy() clones the store and then replaces each mutable
 * value with its own copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import java.util.ArrayList;
import java.util.Iterator;

/** Property bag of chart settings keyed by integer ids, falling back to shared defaults. */
final class ChartProperties implements Cloneable
{
	/**
	 * Links a store to the properties it falls back on; a null properties reference yields no list
	 * and is not copied.
	 */
	static final class PropertyHolder implements ListNode, Cloneable 
	{
		PropertyHolder(ChartProperties properties)
		{
			this.properties=properties;
		}

		@Override
		public final NodeArrayList getList()
		{
			return properties!=null?properties.store:null;
		}

		@Override
		public final ListNode getNextNode()
		{
			// The clone is shallow, so the properties are copied explicitly to keep the new holder
			// from sharing them.
			PropertyHolder holder=(PropertyHolder)memberwiseClone();
			if(properties!=null)
				holder.properties=properties.copy();
			return holder;
		}

		private Object memberwiseClone()
		{
			try
			{
				return clone();
			} catch (java.lang.CloneNotSupportedException ex) {
				throw new IllegalStateException(ex);
			}
		}

		private ChartProperties properties;
	}

	ChartProperties() 
	{
		this(null);
	}

	ChartProperties(DocumentBase base)
	{
		ChartProperties defaults = AxisFormats.isLegacyDocument(base)?defaultProperties:defaultPropertiesWithFlag;
		store.setHead(new PropertyHolder(defaults));
		store.setItem(13, new ArrayList());
		store.setItem(4, new ChartShapeProperties());
		store.setItem(6, new ChartShapeProperties());
		store.setItem(8, new ChartShapeProperties());
		store.setItem(34, new LabelList());
	}

	/**
	 * The store clone alone would share the series list, labels, shape properties, options, int
	 * array, label list and marker map, so each present value is copied and set on the result.
	 */
	final ChartProperties copy()
	{
		ChartProperties result = (ChartProperties)memberwiseClone();
		result.store = store.clone2();
		ArrayList arrayList;
		if((arrayList = (ArrayList)getValue(13)) != null)
		{
			ArrayList arrayList2 = new ArrayList();
			Iterator iterator = arrayList.iterator();
			ChartSeries j;
			while (iterator.hasNext())
			{
				j = (ChartSeries)((iterator).next());
				arrayList2.add(j.deepCopy());
			}

			result.setValue(13, arrayList2);
			// re-link parent series to their counterparts in the copied list
			for (int i = 0; i < arrayList.size(); i++)
			{
				j = (ChartSeries)arrayList.get(i);
				if (j.getParentSeries() != null)
				{
					int num2 = arrayList.indexOf(j.getParentSeries());
					((ChartSeries)arrayList2.get(i)).setParentSeries((ChartSeries)arrayList2.get(num2));
				}
			}

		}
		ChartDataLabelCollection labels;
		if((labels = (ChartDataLabelCollection)getValue(3)) != null)
			result.setValue(3, labels.copy());
		ChartShapeProperties border;
		if((border = (ChartShapeProperties)getValue(4)) != null)
			result.setValue(4, border.copy());
		ChartShapeProperties border1;
		if((border1 = (ChartShapeProperties)getValue(6)) != null)
			result.setValue(6, border1.copy());
		ChartShapeProperties border2;
		if((border2 = (ChartShapeProperties)getValue(8)) != null)
			result.setValue(8, border2.copy());
		ChartGroupOptions groupOptions;
		if((groupOptions = (ChartGroupOptions)getValue(26)) != null)
			result.setValue(26, groupOptions.copy());
		int[] ai;
		if((ai = (int[])getValue(27)) != null)
			result.setValue(27, ai.clone());
		LabelList LabelList;
		if((LabelList = (LabelList)getValue(34))!=null)
			result.setValue(34, LabelList.copy());
		EndMarkerMap markers;
		if((markers = (EndMarkerMap)getValue(36))!=null)
			result.setValue(36, BaseNode.cloneExtensions(markers));
		return result;
	}

	final Object getRawValue(int i)
	{
		return store.getItem(i);
	}

	final void setValue(int i, Object obj)
	{
		store.setItem(i, obj);
	}

	final Object getValue(int i)
	{
		return store.getRawItem(i);
	}
	
	final boolean hasValue(int i)
	{
		return store.hasItem(i);
	}

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		} catch (java.lang.CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Built through the no-argument constructor, so the defaults also carry their own empty series
	 * list, shape properties and label list.
	 */
	private static ChartProperties createDefaults()
	{
		ChartProperties defaults = new ChartProperties();
		defaults.setValue(0, 0);
		defaults.setValue(1, 0);
		defaults.setValue(2, 0);
		defaults.setValue(3, null);
		defaults.setValue(5, false);
		defaults.setValue(7, false);
		defaults.setValue(10, 150);
		defaults.setValue(11, 150);
		defaults.setValue(12, 3);
		defaults.setValue(14, false);
		defaults.setValue(15, 0);
		defaults.setValue(16, 0);
		defaults.setValue(17, 0);
		defaults.setValue(18, false);
		defaults.setValue(19, 0);
		defaults.setValue(20, false);
		defaults.setValue(9, false);
		defaults.setValue(21, 0);
		defaults.setValue(22, 0);
		defaults.setValue(23, 10);
		defaults.setValue(24, false);
		defaults.setValue(25, false);
		defaults.setValue(27, new int[0]);
		defaults.setValue(28, 1);
		defaults.setValue(29, 75);
		defaults.setValue(30, Double.NaN);
		defaults.setValue(31, 0);
		defaults.setValue(32, 2);
		defaults.setValue(33, 3);
		defaults.setValue(35, false);
		defaults.setValue(36, null);
		return defaults;
	}

	private static ChartProperties createDefaultsWithFlag()
	{
		ChartProperties chartProperties = createDefaults();
		chartProperties.setValue(14, true);
		return chartProperties;
	}
	
	private static ChartProperties defaultProperties = createDefaults();
	private static ChartProperties defaultPropertiesWithFlag = createDefaultsWithFlag();
	private NodeArrayList store = new PropertyMap();
}
