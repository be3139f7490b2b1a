/*
 * Holds the parsed parts of a diagram layout definition as a plain bag of values. A reader fills
 * it through the setters after construction, and later code reads the parts back. Nothing here is
 * derived, checked or defaulted. Each getter returns its field as last set, or null if it was
 * never set. Extension elements are kept through the ExtensionsHolder accessors.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * A diagram layout definition (dgm:layoutDef): its unique id, minimum version and default style,
 * its titles and descriptions, its categories, the sample, style and color data it shows in
 * previews, and the root layout node that the layout algorithm runs on. Every field starts null and
 * changes only through its setter.
 */
final class SeriesDefinition implements ExtensionsHolder
{
    /**
     * The relationship id the definition was read from is not kept; the unique id is set from the
     * element's attribute.
     */
    SeriesDefinition(String relationshipId)
    {
    }

    /**
     * The unique id (uniqueId), a URN naming a built-in layout such as
     * "urn:microsoft.com/office/officeart/2005/8/layout/default".
     */
    final String getLabel()
    {
        return label;
    }

    final void setLabel(String value)
    {
        label = value;
    }

    /**
     * The minimum version (minVer).
     */
    final String getFormat()
    {
        return format;
    }

    final void setFormat(String value)
    {
        format = value;
    }

    /**
     * The default style (defStyle).
     */
    final String getColor()
    {
        return color;
    }

    final void setColor(String value)
    {
        color = value;
    }

    /**
     * The categories (catLst).
     */
    final NamedPriority[] getCategories()
    {
        return categories;
    }

    final void setCategories(NamedPriority[] value)
    {
        // The array is stored as given, not copied, so later changes the caller makes to it also
        // show here.
        categories = value;
    }

    /**
     * The titles.
     */
    final LocalizedText[] getXValues()
    {
        return xValues;
    }

    final void setXValues(LocalizedText[] value)
    {
        // The same holds for the title and description arrays: each is kept by reference.
        xValues = value;
    }

    /**
     * The descriptions.
     */
    final LocalizedText[] getYValues()
    {
        return yValues;
    }

    final void setYValues(LocalizedText[] value)
    {
        yValues = value;
    }

    /**
     * The sample data (sampData).
     */
    final DataModelContainer getPrimaryAxis()
    {
        return primaryAxis;
    }

    final void setPrimaryAxis(DataModelContainer value)
    {
        // The three DataModelContainer parts are held apart, and each setter replaces only its
        // own.
        primaryAxis = value;
    }

    /**
     * The style data (styleData).
     */
    final DataModelContainer getSecondaryAxis()
    {
        return secondaryAxis;
    }

    final void setSecondaryAxis(DataModelContainer value)
    {
        secondaryAxis = value;
    }

    /**
     * The color data (clrData).
     */
    final DataModelContainer getTertiaryAxis()
    {
        return tertiaryAxis;
    }

    final void setTertiaryAxis(DataModelContainer value)
    {
        tertiaryAxis = value;
    }

    /**
     * The root layout node (layoutNode).
     */
    final DiagramLayoutNode getRootNode()
    {
        return rootNode;
    }

    final void setRootNode(DiagramLayoutNode value)
    {
        rootNode = value;
    }

    @Override
    public final EndMarkerMap<DrawingElement> getExtensions()
    {
        return extensions;
    }

    @Override
    public final void setExtensions(EndMarkerMap<DrawingElement> value)
    {
        // The map is stored by reference, so entries added later through any other holder of the
        // same map show here too.
        extensions = value;
    }

    /**
     * The fields are written only by the setters and nothing clears them, so a value stays until
     * it is replaced.
     */
    private String label;
    private String format;
    private String color;
    private NamedPriority[] categories;
    private LocalizedText[] xValues;
    private LocalizedText[] yValues;
    private DataModelContainer primaryAxis;
    private DataModelContainer secondaryAxis;
    private DataModelContainer tertiaryAxis;
    private DiagramLayoutNode rootNode;
    private EndMarkerMap<DrawingElement> extensions;
}
