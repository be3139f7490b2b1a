/*
 * Holds a chart's settings as integer-keyed values in a PropertyBag2 whose parent lookup falls
 * back to one of two shared default instances, chosen by whether the owning document is legacy.
 * Each new instance gets its own series list, shape-property objects and label map, so these are
 * never read from the shared defaults. deepCopy shallow-clones the object, copies the bag, then
 * replaces every mutable value it knows with its own copy and re-links series parents inside the
 * copied list. PropertySource adapts an instance into the ChildHolder used as a bag's parent.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.ExtensionList;

final class ChartProperties2 implements Cloneable
	{
		ChartProperties2()
		{
			this(null);
		}

		ChartProperties2(DocumentBase document)
		{
			// Both static defaults are built by this constructor while the static fields are still
			// unassigned, so a default instance built that way wraps null as its parent source.
			ChartProperties2 defaults = ChartRenderUtil.isLegacyDocument(document) ? defaultProperties : defaultPropertiesAlt;
			this.properties.setParent(new ChartProperties2.PropertySource(defaults));
			// Key 13 is the series list that deepCopy copies and re-links; giving each instance a
			// fresh list keeps series out of the shared defaults.
			this.properties.setItem(13, new ArrayList());
			this.properties.setItem(4, new ShapeProperties2());
			this.properties.setItem(6, new ShapeProperties2());
			this.properties.setItem(8, new ShapeProperties2());
			this.properties.setItem(34, new IndexedLabelMap());
		}

		final ChartProperties2 deepCopy()
		{
			ChartProperties2 copy;
			(copy = (ChartProperties2)this.memberwiseClone()).properties = this.properties.copy();
			ArrayList seriesList;
			// The copied bag still refers to the same series objects, so each series is copied and
			// the list under key 13 is replaced.
			if((seriesList = (ArrayList)this.getProperty(13)) != null)
			{
				ArrayList seriesCopies = new ArrayList();
				Iterator iterator = seriesList.iterator();

				while(iterator.hasNext())
				{
					ChartSeries series = (ChartSeries)iterator.next();
					seriesCopies.add(series.copy());
				}

				copy.setProperty(13, seriesCopies);
                // Re-link each copied series to the copy of its parent series.
                for(int index = 0; index < seriesList.size();)
                {
                    ChartSeries series;
                    // Parent links still point into the source list; the parent's position there
                    // picks the matching copy, e.g. series 2 with its parent at index 0 gets copy
                    // 0 as parent. Each parent series is expected to be in the same list.
                    if((series = (ChartSeries)seriesList.get(index)).getParentSeries() != null)
                    {
                        int parentIndex = seriesList.indexOf(series.getParentSeries());
                        ((ChartSeries)seriesCopies.get(index)).setParentSeries((ChartSeries)seriesCopies.get(parentIndex));
                    }

                    ++index;
                }
            }

			ChartDataLabelCollection labelCollection;
			if((labelCollection = (ChartDataLabelCollection)this.getProperty(3)) != null)
			{
				copy.setProperty(3, labelCollection.copy());
			}

			ShapeProperties2 shapeProperties;
			if((shapeProperties = (ShapeProperties2)this.getProperty(4)) != null)
			{
				copy.setProperty(4, shapeProperties.copy());
			}

			if((shapeProperties = (ShapeProperties2)this.getProperty(6)) != null)
			{
				copy.setProperty(6, shapeProperties.copy());
			}

			if((shapeProperties = (ShapeProperties2)this.getProperty(8)) != null)
			{
				copy.setProperty(8, shapeProperties.copy());
			}

			DataLabels dataLabels;
			if((dataLabels = (DataLabels)this.getProperty(26)) != null)
			{
				copy.setProperty(26, dataLabels.copy());
			}

			int[] ints;
			if((ints = (int[])this.getProperty(27)) != null)
			{
				// The array is cloned so editing the copy's key-27 values cannot change the
				// source.
				copy.setProperty(27, ints.clone());
			}

			IndexedLabelMap labelMap;
			if((labelMap = (IndexedLabelMap)this.getProperty(34)) != null)
			{
				copy.setProperty(34, labelMap.copy());
			}

			ExtensionList extensions;
			if((extensions = (ExtensionList)this.getProperty(36)) != null)
			{
				copy.setProperty(36, AbstractExtensible.deepCopy(extensions));
			}

			return copy;
		}

		final Object getPropertyValue(int key)
		{
			return this.properties.getItem(key);
		}

		final void setProperty(int key, Object value)
		{
			this.properties.setItem(key, value);
		}

		final Object getProperty(int key)
		{
			return this.properties.getKey(key);
		}

		final boolean hasProperty(int key)
		{
			return this.properties.isSet(key);
		}

	/**
	 * Local values live here; lookups that miss are passed to the parent source set in the
	 * constructor.
	 */
	private ItemList2 properties = new PropertyBag2();

		/**
		 * Fills the fallback value for each key; keys 3 and 36 are set explicitly to null, and key
		 * 27 gets an empty array.
		 */
		private static ChartProperties2 createDefaults()
		{
            ChartProperties2 defaults;
            (defaults = new ChartProperties2()).setProperty(0, Integer.valueOf(0));
			defaults.setProperty(1, Integer.valueOf(0));
			defaults.setProperty(2, Integer.valueOf(0));
			defaults.setProperty(3, null);
			defaults.setProperty(5, Boolean.valueOf(false));
			defaults.setProperty(7, Boolean.valueOf(false));
			defaults.setProperty(10, Integer.valueOf(150));
			defaults.setProperty(11, Integer.valueOf(150));
			defaults.setProperty(12, Integer.valueOf(3));
			defaults.setProperty(14, Boolean.valueOf(false));
			defaults.setProperty(15, Integer.valueOf(0));
			defaults.setProperty(16, Integer.valueOf(0));
			defaults.setProperty(17, Integer.valueOf(0));
			defaults.setProperty(18, Boolean.valueOf(false));
			defaults.setProperty(19, Integer.valueOf(0));
			defaults.setProperty(20, Boolean.valueOf(false));
			defaults.setProperty(9, Boolean.valueOf(false));
			defaults.setProperty(21, Integer.valueOf(0));
			defaults.setProperty(22, Integer.valueOf(0));
			defaults.setProperty(23, Integer.valueOf(10));
			defaults.setProperty(24, Boolean.valueOf(false));
			defaults.setProperty(25, Boolean.valueOf(false));
			defaults.setProperty(27, new int[0]);
			defaults.setProperty(28, Integer.valueOf(1));
			defaults.setProperty(29, Integer.valueOf(75));
			defaults.setProperty(30, Double.valueOf(Double.NaN));
			defaults.setProperty(31, Integer.valueOf(0));
			defaults.setProperty(32, Integer.valueOf(2));
			defaults.setProperty(33, Integer.valueOf(3));
			defaults.setProperty(35, Boolean.valueOf(false));
			defaults.setProperty(36, null);
			return defaults;
		}

		/**
		 * Same as createDefaults except key 14 is true; it builds its own instance, so the two
		 * defaults share no values.
		 */
		private static ChartProperties2 createDefaultsAlt()
		{
            ChartProperties2 defaults;
            (defaults = ChartProperties2.createDefaults()).setProperty(14, Boolean.valueOf(true));
			return defaults;
		}

	/**
	 * Exposes one ChartProperties2 bag as a parent list; the wrapped instance may be null.
	 */
	static final class PropertySource implements ChildHolder, Cloneable
	{
		private ChartProperties2 chartProperties;

			PropertySource(ChartProperties2 chartProperties)
			{
				this.chartProperties = chartProperties;
			}

			@Override
			public final ItemList2 getChildList()
			{
				// Returns null when nothing is wrapped, which is the case for default instances
				// built during static initialisation.
				return this.chartProperties != null ? this.chartProperties.properties : null;
			}

			@Override
			public final ChildHolder getNext()
			{
				// The returned source wraps a deep copy of the chart properties, so changes
				// through it do not reach the original.
				ChartProperties2.PropertySource source;
				(source = (ChartProperties2.PropertySource)this.memberwiseClone()).chartProperties = this.chartProperties != null ? this.chartProperties.deepCopy() : null;
				return source;
			}

		private Object memberwiseClone()
		{
			try
			{
				return this.clone();
			}
			catch(CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The class implements Cloneable, so clone is expected to succeed; the checked exception is
	 * rethrown unchecked.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Assigned in order, so defaultProperties is set before createDefaultsAlt runs.
	 */
	private static ChartProperties2 defaultProperties = createDefaults();
	private static ChartProperties2 defaultPropertiesAlt = createDefaultsAlt();
}
