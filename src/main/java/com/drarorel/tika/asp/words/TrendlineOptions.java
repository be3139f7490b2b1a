/*
 * Stores trendline options as values keyed by integer in a property map. The map's head holder
 * points to the options that supply defaults. A static instance, filled once, serves as the shared
 * defaults, and every instance made with the public constructor links to it. copy gives the clone
 * its own property list and its own copies of the option objects under keys 8, 9 and 11.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * Options stored by integer key, with the head holder linking back to the options used for
 * defaults.
 */
final class TrendlineOptions implements Cloneable
{
    /** Initializes this instance with default property values. */
    TrendlineOptions()
    {
        // New instances chain to the shared defaults.
        this(defaults);
    }

    private TrendlineOptions(TrendlineOptions options)
    {
        // While the defaults themselves are built, the defaults field is still null, so their
        // holder has no owner and the chain ends there.
        properties.setHead(new PropertiesHolder(options != null ? options : defaults));
    }

    private Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }

    final TrendlineOptions copy()
    {
        TrendlineOptions clone = (TrendlineOptions)memberwiseClone();
        // The property list gets its own copy; options 8, 9 and 11 are then replaced with copies,
        // so the two instances share none of these objects.
        clone.properties = properties.clone2();

        // clone.properties is replaced before any clone.setOption call. Otherwise these writes
        // would go into the list the two instances still shared.
        ChartShapeProperties bar = (ChartShapeProperties)getOption(8);

        if (bar != null)
            clone.setOption(8, bar.copy());

        TrendlineLabel dpt = (TrendlineLabel)getOption(9);

        if (dpt != null)
            clone.setOption(9, dpt.copy());

        EndMarkerMap map = (EndMarkerMap)getOption(11);

        // The map under key 11 is copied with BaseNode.cloneExtensions instead of a copy method.
        if (map != null)
            clone.setOption(11, BaseNode.cloneExtensions(map));

        return clone;
    }

    final void setOption(int option, Object value)
    {
        properties.setItem(option, value);
    }

    /**
     * Reads with getItem, while getOption reads with getRawItem; copy uses getOption.
     */
    final Object getOptionOrNull(int option)
    {
        return properties.getItem(option);
    }

    final Object getOption(int option)
    {
        return properties.getRawItem(option);
    }

    /**
     * Field initializers run before the constructor body, so the map already exists when the
     * constructor sets its head.
     */
    private NodeArrayList properties = new PropertyMap();

    private static TrendlineOptions defaults;

    static
    {
        // Filled once when the class loads; every instance made with the public constructor chains
        // to it.
        defaults = new TrendlineOptions();
        // Keys 8 and 11 get no default here; keys 5 and 9 are set to null explicitly.
        defaults.setOption(0, 0.0);
        defaults.setOption(1, Boolean.FALSE);
        defaults.setOption(2, Boolean.FALSE);
        defaults.setOption(3, 0.0);
        defaults.setOption(4, Double.NaN);
        defaults.setOption(5, null);
        defaults.setOption(6, 2);
        defaults.setOption(7, 2);
        defaults.setOption(9, null);
        defaults.setOption(10, 1);
    }

    /** Links a property list to the options instance that owns it. */
    static final class PropertiesHolder implements ListNode, Cloneable
    {
        public PropertiesHolder(TrendlineOptions owner)
        {
            this.owner = owner;
        }

        private Object memberwiseClone()
        {
            try
            {
                return super.clone();
            }
            catch (CloneNotSupportedException exc)
            {
                throw new IllegalStateException(exc);
            }
        }

        private TrendlineOptions owner;

        @Override
        public final NodeArrayList getList()
        {
            // A holder without an owner has no list, which ends the chain.
            return owner != null ? owner.properties : null;
        }

        @Override
        public final ListNode getNextNode()
        {
            // Returns a copy of this holder, with its owner copied as well, not the owner itself.
            PropertiesHolder clone = (PropertiesHolder)memberwiseClone();

            // A holder without an owner is copied as it is, and its copy still returns no list.
            if (owner != null)
                clone.owner = owner.copy();

            return clone;
        }
    }
}
