package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Represents a single CSS property.
 */
abstract class Property
{
    /** Initializes a new instance of the {@code Property} class with a name and an indication of whether this property should be inherited by child elements. */
    protected Property(final String name, final boolean inherited)
    {
        // The name is validated here because the registry uses it as the lookup key.
        NodeUtils.checkNotEmpty(name, "name");

        this.name = name;
        this.inherited = inherited;
    }

    /** Calculates the value of the property for the specified value; the flag is not used. */
    final PropertySet evaluateOn(final CssValue node, final boolean flag)
    {
        // The node is wrapped in a new ValueList on each call, and computeValue always receives
        // false.
        return computeValue(new ValueList(node), false);
    }

    /** When overridden in a derived class, calculates the value of the property. */
    abstract PropertySet computeValue(final ValueList context, final boolean flag);

    /** Replaces a single relative size with an absolute one where it can be resolved. */
    CssPropertyValue resolvePercent(final CssPropertyValue value, final RelativeSizeBase relativeSize)
    {
        CssPropertyValue result = value;

        // Only a list of exactly one term with value type 4 is considered. Longer lists and other
        // term types are returned unchanged.
        if (value.getCount() == 1 && value.getFirstTerm().getValueType() == 4)
        {
            // The cast relies on value type 4 always being a CssLength.
            final CssLength size = (CssLength)value.getFirstTerm();
            if (size.isFontRelative())
            {
                final double resolved = SizeConverter.resolveRelativeSize(size, relativeSize.getBaseSize(), relativeSize.getParentSize());
                // A result of -Double.MAX_VALUE means the size could not be resolved, so the
                // original list is kept.
                if (!DoubleUtil.areEqual(resolved, -Double.MAX_VALUE))
                    result = new CssPropertyValue(CssValueReader.createNumber(resolved, 4));
            }
        }
        
        // When nothing is resolved, this is the same list instance that was passed in.
        return result;
    }

    /**
     * Resolves the value the cascade gave the property. By default a font-relative length is
     * resolved: em and ex against the element's font size (the rule's weight) and rem against the
     * font size of the rule's font block. A weight of 0 (while font-size itself is computed) is
     * no font size, so em and ex then stay unresolved.
     */
    CssPropertyValue resolve(final CssPropertyValue value, final CascadeRule rule)
    {
        double fontSize = rule.getWeight() > 0.0 ? rule.getWeight() : -Double.MAX_VALUE;
        return resolvePercent(value, new RelativeSizeBase(StyleValueHelper.getFontSize(rule.getLeftBlock()), fontSize));
    }

    /**
     * Applies the value of the property to the specified table.
     *
     * @param value the computed value of the property to apply.
     * @param table the table to which to apply the value.
     */
    void applyToTable(final CssPropertyValue value, final Table table) throws Exception
    {
    }

    /**
     * Applies the value of the property to the table layout of a table row.
     *
     * @param value the computed value of the property to apply.
     * @param row the row to which to apply the value.
     */
    void applyToRow(final CssPropertyValue value, final Row row) throws Exception
    {
    }

    void applyToCellFormat(final CssPropertyValue value, final CellFormat format) throws Exception
    {
    }

    /** Applies the value of the property to the document. */
    void applyToDocument(final CssPropertyValue value, final Document document)
    {
    }

    /*
     * Applies the value of the property to the specified shape.
     */
    void applyToShape(final CssPropertyValue value, final Shape shape) throws Exception
    {
    }

    /**
     * Does nothing by default; subclasses override it when they need it.
     */
    void applyToShapeLate(final CssPropertyValue value, final Shape shape) throws Exception
    {
    }

    /** Applies the value of the property to the section layout. */
    void applyToPageSetup(final CssPropertyValue value, final PageSetup pageSetup)
    {
    }

    /** Gets the name of the property. */
    final String getName()
    {
        return name;
    }

    /** Gets a value indicating whether this property should be inherited from the parent element into all child elements. */
    final boolean isInherited()
    {
        return inherited;
    }

    /** Gets the default value of the property. */
    CssPropertyValue getDefaultValue()
    {
        // Null means the property has no default value.
        return null;
    }

    private String name;
    private boolean inherited;
}
