/*
 * Keeps the numbered settings of one chart axis in a property map whose head is a snapshot of a
 * shared defaults object, chosen per document: the full defaults for legacy documents, otherwise a
 * bare set that differs only at indices 16 and 17. Each instance owns fresh mutable objects for
 * some indices and explicit nulls for optional ones, while plain values are set on the defaults
 * objects. copy clones the object, swaps in a cloned map, then replaces each mutable value with
 * its own copy; the snapshot's getNextNode calls copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Indexed settings of a chart axis, layered over shared default settings.
 */
final class AxisProperties implements Cloneable
{
    private AxisProperties() { this(NodeUtils.cast((Object) null, DocumentBase.class)); }
    
    AxisProperties(ChartGroupBase group) { this(group == null ? null : group.getDocument()); }

    private AxisProperties(DocumentBase document)
    {
        // While defaultProperties itself is being built, both static fields are still null, so its
        // snapshot wraps null and getList returns null for it.
        AxisProperties source = AxisFormats.isLegacyDocument(document) ? defaultProperties : bareProperties;
        properties.setHead(new PropertiesSnapshot(source));

        properties.setItem(23, new ChartShapeProperties());
        properties.setItem(31, new ChartDataSource());
        properties.setItem(12, ScalarSetting.ofValue(1));
        properties.setItem(14, ScalarSetting.ofValue(0.5));
        properties.setItem(22, new AxisScaling());
        // Optional entries start null, and copy duplicates them only when findProperty returns a
        // value.
        properties.setItem(18, null);
        properties.setItem(19, null);
        properties.setItem(27, null);
        properties.setItem(29, null);
        properties.setItem(30, null);
        properties.setItem(9, null);
        properties.setItem(21, null);
    }

    // Copies the settings, duplicating the mutable values that are set.
    final AxisProperties copy()
    {
        AxisProperties p = (AxisProperties) memberwiseClone();

        // The clone still shares this object's map, so the map must be replaced before the
        // setProperty calls on p, which would otherwise write into this object's map.
        p.properties = properties.clone2();

        p.setProperty(23, ((ChartShapeProperties) getProperty(23)).copy());
        p.setProperty(31, ((ChartDataSource) getProperty(31)).copy());
        p.setProperty(12, ((ScalarSetting) getProperty(12)).copy());
        p.setProperty(14, ((ScalarSetting) getProperty(14)).copy());
        p.setProperty(22, ((AxisScaling) getProperty(22)).deepCopy());

        AxisLabelFormat format = (AxisLabelFormat) findProperty(18);
        if (format != null)
            p.setProperty(18, format.copy());

        format = (AxisLabelFormat) findProperty(19);
        if (format != null)
            p.setProperty(19, format.copy());

        copyProperty(27, p);
        copyProperty(29, p);
        copyProperty(30, p);
        
        AxisDisplayUnit du = (AxisDisplayUnit) findProperty(9);
        if (du != null) p.setProperty(9, du.copy());

        FormatCodeHelper fc = (FormatCodeHelper) findProperty(21);
        if (fc != null) p.setProperty(21, fc.copy());

        return p;
    }

    /**
     * Rebuilds the map with the same case sensitivity; on null, p keeps the entry from the cloned
     * map.
     */
    private void copyProperty(int i, AxisProperties p)
    {
        EndMarkerMap fs = (EndMarkerMap) findProperty(i);
        if (fs != null)
            p.setProperty(i, new EndMarkerMap(fs, fs.isCaseSensitive()));
    }
    
    final Object getProperty(int i) { return properties.getItem(i); }
    final void setProperty(int i, Object value) { properties.setItem(i, value); }
    final Object findProperty(int i) { return properties.getRawItem(i); }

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

    static final class PropertiesSnapshot implements ListNode, Cloneable {
        PropertiesSnapshot(AxisProperties properties) { this.properties = properties; }

        private AxisProperties properties;

        @Override
        public final NodeArrayList getList() { return (properties != null) ? properties.properties : null; }

        @Override
        public final ListNode getNextNode() {
            // Each call returns a new snapshot that holds a full copy of the wrapped settings
            // whenever there are any.
            PropertiesSnapshot item = (PropertiesSnapshot) memberwiseClone();
            if (this.properties != null) item.properties = properties.copy();
            return item;
        }

        private Object memberwiseClone() {
            try {
                return this.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static AxisProperties createDefaults()
    {
        AxisProperties p = new AxisProperties();
        
        // Together with the constructor this sets each index from 0 to 32 exactly once; AxisReader
        // overwrites 2, 11, 25 and 28, and its fallbacks for the last three match the 100, 1 and 1
        // here.
        p.setProperty(0, 0);
        p.setProperty(1, false);
        p.setProperty(2, false);
        p.setProperty(3, 0);
        p.setProperty(4, 0);
        p.setProperty(5, 0);
        p.setProperty(6, 0.0);
        p.setProperty(7, 0);
        p.setProperty(8, 0);
        p.setProperty(10, 0);
        p.setProperty(11, 100);
        p.setProperty(13, 0);
        p.setProperty(15, 0);
        p.setProperty(16, 2);
        p.setProperty(17, 3);
        p.setProperty(20, false);
        p.setProperty(24, 2);
        p.setProperty(25, 1);
        p.setProperty(26, true);
        p.setProperty(28, 1);
        p.setProperty(32, false);
        
        return p;
    }

    private static AxisProperties createBareDefaults()
    {
        AxisProperties p = createDefaults();

        // AxisReader writes majorTickMarks into 16 and minorTickMarks into 17; here both start at
        // 0 instead of 2 and 3.
        p.setProperty(16, 0);
        p.setProperty(17, 0);

        return p;
    }

    private  NodeArrayList properties = new PropertyMap();
    
    private static AxisProperties defaultProperties = createDefaults();
    private static AxisProperties bareProperties = createBareDefaults();
}
