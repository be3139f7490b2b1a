/*
 * Holds the keyed property values of one chart axis in an item list whose parent falls back to a
 * shared default set: DEFAULTS or ALT_DEFAULTS, chosen by whether the owning document is legacy.
 * Construction links the list to those defaults through a PropertiesWrapper and stores fresh
 * per-instance objects under five keys. copy builds an independent instance by cloning the list
 * and replacing each mutable entry with a copy of its own.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;

final class AxisProperties implements Cloneable 
{
    /**
     * Used only by createDefaults, so only the two shared default instances are built through this
     * constructor.
     */
    private AxisProperties()
    {
        this(CollectionUtil.castOrNull((Object) null, DocumentBase.class));
    }

    // Creates the properties for the document that owns the given chart group.
    AxisProperties(ChartGroup2 group)
    {
        this(group == null ? null : group.getDocument());
    }


    private AxisProperties(DocumentBase owner)
    {
        AxisProperties defaults;
        if (ChartRenderUtil.isLegacyDocument(owner) )
            defaults = DEFAULTS;
        else
            defaults = ALT_DEFAULTS;

        // This runs after the field initializer has created values. While the static
        // createDefaults builds DEFAULTS, both default fields are still null, so that instance's
        // wrapper holds null and its getChildList returns null.
        this.values.setParent(new PropertiesWrapper(defaults));

        // Keys 23, 31, 12, 14 and 22 get new objects per instance so that axes do not share them.
        // copy casts these five without null checks, so they must stay set here.
        this.set(23, new BorderSource());
        this.set(31, new MeasureContext());
        this.set(12, AutoNumber.createAuto(1.0));
        this.set(14, AutoNumber.createAuto(0.5));
        this.set(22, new AxisScaling());
        //Related properties do not need to be defaulted.
        this.set(18, null);
        this.set(19, null);
        this.set(27, null);
        this.set(29, null);
        this.set(30, null);
        this.set(9, null);
        this.set(21, null);

    }

    final AxisProperties copy()
    {
        // The shallow clone still points at this instance's list and objects, so each line below
        // replaces one of them. Dropping any of these lines would let the copy and the original
        // change each other.
        AxisProperties nr = (AxisProperties )this.memberwiseClone();
        nr.values = this.values.copy();
        nr.set(23, ((BorderSource) this.get(23)).copy());
        nr.set(31, ((MeasureContext) this.get(31)).copy());
        nr.set(12, ((AutoNumber) this.get(12)).copy());
        nr.set(14, ((AutoNumber) this.get(14)).copy());
        nr.set(22, ((AxisScaling) this.get(22)).copy());
        // Optional entries are null-checked and copied only when present, unlike the five keys the
        // constructor always sets.
        FormattedElement scalingOptions= ((FormattedElement) this.getRaw(18));
        if (scalingOptions != null)
            nr.set(18, scalingOptions.copy());
        FormattedElement textFormatting= ((FormattedElement) this.getRaw(19));
        if (textFormatting != null)
            nr.set(19, textFormatting.copy());

        copyEntry(27, nr);
        copyEntry(29, nr);
        copyEntry(30, nr);
        AxisDisplayUnit displayUnit= ((AxisDisplayUnit)this.getRaw(9));
        if(displayUnit!= null)
            nr.set(9,((AxisDisplayUnit)this.getRaw(9)).copy());
        CellFormat2 numberFormat= ((CellFormat2) this.getRaw(21));
        if (numberFormat != null)
            nr.set(21, numberFormat.copy());
        return nr;
    }

    // Deep-copies the extension list stored under the given key into the target properties.
    private void copyEntry(int key, AxisProperties nr)
    {
        ExtensionList el= ((ExtensionList) this.getRaw(key));
        if (el != null)
            nr.set(key, AbstractExtensible.deepCopy(el));
    }


    // Gets the matching property value, falling back to the defaults.
    final Object get(int key)
    {
        return values.getItem(key);
    }

    final void set(int key, Object value)
    {
        values.setItem(key, value);
    }
    final  Object getRaw(int key)
    {
        return values.getKey(key);
    }


    private ItemList2 values = new DefaultItemList();

    /**
     * Fills the keys that instances leave unset with plain values. Key 11 starts at 100 and keys
     * 25 and 28 at 1, the same values ChartAxisReader uses when lblOffset, tickLblSkip or
     * tickMarkSkip have no val.
     */
    private static AxisProperties createDefaults()
    {
        AxisProperties defaults = new AxisProperties();
        defaults.set(0, 0);
        defaults.set(1, Boolean.FALSE);
        defaults.set(2, Boolean.FALSE);
        defaults.set(3, 0);
        defaults.set(4, 0);
        defaults.set(5, 0);
        defaults.set(6, 0.0);
        defaults.set(7, 0);
        defaults.set(8, 0);
        defaults.set(10, 0);
        defaults.set(11, 100);
        defaults.set(13, 0);
        defaults.set(15, 0);
        defaults.set(16, 2);
        defaults.set(17, 3);
        defaults.set(20, Boolean.FALSE);
        defaults.set(24, 2);
        defaults.set(25, 1);
        defaults.set(26, Boolean.TRUE);
        defaults.set(28, 1);
        defaults.set(32, Boolean.FALSE);
        return defaults;
    }

    /**
     * Differs from the plain defaults only at keys 16 and 17, which drop from 2 and 3 to 0.
     */
    private static AxisProperties createAltDefaults()
    {
        AxisProperties prop= createDefaults();
        prop.set(16, 0); 
        prop.set(17, 0);
        return prop;
    }

    /**
     * Exposes another AxisProperties' list as a parent list. getNext returns a wrapper around a
     * deep copy, or around null when nothing is wrapped.
     */
    static final class  PropertiesWrapper implements ChildHolder, Cloneable
    {
        private AxisProperties properties;

        PropertiesWrapper(AxisProperties properties)
        {
            super();
            this.properties = properties;
        }


        @Override
        final public ItemList2 getChildList()
        {
            if (this.properties != null)
                return this.properties.values;
            else
                return null;
        }

        @Override
        final public ChildHolder getNext()
        {
            PropertiesWrapper nr = (PropertiesWrapper) this.memberwiseClone();
            if (this.properties != null)
                nr.properties = this.properties.copy();
            return nr;
        }


        private Object memberwiseClone()
        {
            try
            {
                return super.clone();//MemberwiseClone(): 创建当前 Object 的浅表副本。
            }
            catch (CloneNotSupportedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
    private  Object memberwiseClone()
    {
        try
        {
            return this.clone();//MemberwiseClone(): 创建当前 Object 的浅表副本。
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Order matters: DEFAULTS is assigned before ALT_DEFAULTS is built, and neither field is set
     * while DEFAULTS itself is being built.
     */
    private static AxisProperties DEFAULTS = createDefaults();
    private static AxisProperties ALT_DEFAULTS = createAltDefaults();
}
