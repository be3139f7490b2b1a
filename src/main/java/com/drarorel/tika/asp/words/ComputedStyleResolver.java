/*
 * Resolves a set of CSS declarations into computed values in two passes. resolveInternal sorts
 * StyleProperty entries into single-keyword ones and ones to resolve. It resolves font-size first
 * and hands that size, with the parent and font sets, to every other property through a
 * CascadeRule. It then drops the keyword entries and replaces each other entry with a
 * PropertyValue from its registry Property. fixBorderColor then copies 'color' into any missing
 * border side colour. The registry and the font-size switch are fixed at construction.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Turns declared values into resolved ones. Font-size is resolved first, and border colours are
 * then filled in from 'color'.
 */
final class ComputedStyleResolver {

    //region Fields

    private PropertyRegistry config;

    /**
     * When true, font-size is not resolved ahead of the rest, and every other property uses 12.0
     * as the font size.
     */
    private boolean skipFontSize;

    //endregion


    //region Construction

    ComputedStyleResolver(PropertyRegistry config, boolean skipFontSize)
    {
        this.config = config;
        this.skipFontSize = skipFontSize;
    }

    //endregion


    //region API

    final PropertySet resolve(PropertySet properties)
    {
        // Resolves with no parent set, no font set and rem off.
        return resolveWithParents(properties, null, null, false);
    }

    final PropertySet resolveWithParents(PropertySet properties, PropertySet parents, PropertySet font,
                                         boolean rem)
    {
        // An empty source comes back as PropertySet.EMPTY, which has no 'color', so fixBorderColor
        // returns it unchanged.
        properties = resolveInternal(properties, parents, font, rem);
        // Border colours are filled after resolution, so they take the resolved 'color' value.
        return fixBorderColor(properties);
    }

    //endregion


    //region Implementation

    private PropertySet resolveInternal(PropertySet source, PropertySet parent, PropertySet font, boolean rem)
    {
        // An empty input returns the shared EMPTY set, not a new one.
        if (source.getCount() == 0)
            return PropertySet.EMPTY;

        //Gather properties and handle 'inherit' property values.
        ArrayList<StyleProperty> properties = new ArrayList<StyleProperty>();
        ArrayList<CssDeclaration> inherited = new ArrayList<CssDeclaration>();
        for (CssDeclaration si : source)
        {
            // Entries that are not StyleProperty are neither resolved nor removed. They pass
            // through in the builder's copy of the source.
            StyleProperty ob = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(si, StyleProperty.class);
            if (ob != null)
            {
                // A value made of a single keyword goes to the inherited list; any other value is
                // resolved.
                if (ob.getValue().isSingleKeyword())
                {
                    //If the value is 'inherit', then the property is inherited from the parent.
                    com.drarorel.tika.asp.words.internal.NodeUtils.addToList(inherited, si);
                }
                else
                {
                    com.drarorel.tika.asp.words.internal.NodeUtils.addToList(properties, ob);
                }
            }
        }

        if (properties.size() == 0 && inherited.size() == 0)
        {
            // Nothing to resolve, so the source instance itself is returned.
            return source;
        }

        //Resolve the font size first, it is passed on to the resolution of the other properties.
        double fontSize = 12.0;
        CssDeclaration si;
        // The assignment inside the condition runs only when skipFontSize is false; otherwise si
        // stays unset and fontSize keeps 12.0.
        if (!skipFontSize && (si = source.get("font-size")) != null)
        {
            CssDeclaration value;
            StyleProperty ob = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(si, StyleProperty.class);
            // A font-size entry that is not a StyleProperty is read as it stands, without
            // resolution.
            if (ob != null)
            {
                // Font size 0.0 is passed because font-size is the value being computed.
                value = resolveProperty(ob, new CascadeRule(font, parent, 0.0, rem));
            }
            else
            {
                value = si;
            }

            // Only the first term is sized, so a font-size resolved to 16 gives 16 to every later
            // CascadeRule, while an undefined result falls back to 12.0.
            fontSize = StyleValueHelper.resolveSize(value.getValue().getFirstTerm());
            if (DoubleUtil.isUndefined(fontSize))
            {
                fontSize = 12.0;
            }
        }

        CascadeRule t = new CascadeRule(font, parent, fontSize, rem);
        PropertyMapBuilder values = new PropertyMapBuilder(source);

        //Remove the inherited properties.
        for (CssDeclaration i : inherited)
        {
            // 'inherit' declarations are dropped from the result, and no parent value is copied in
            // here.
            values.remove(i.getName());
        }
        for (StyleProperty ob : properties)
        {
            // set replaces the source entry with its resolved form.
            values.set(resolveProperty(ob, t));
        }

        return values.build();
    }

    private PropertyValue resolveProperty(StyleProperty ob, CascadeRule t)
    {
        // The registry supplies the Property that decides how the declared value resolves under
        // the rule.
        Property pd = config.getOrCreateProperty(ob.getName());
        CssPropertyValue value = pd.resolve(ob.getValue(), t);

        // The declared, unresolved value is stored as the default value next to the resolved one.
        return new PropertyValue(pd, value, ob.isImportant(), ob.getValue());
    }

    private PropertySet fixBorderColor(PropertySet properties)
    {
        // Checked on the resolved set, so 'color' is already computed, and a side dropped as a
        // single keyword counts as missing.
        CssDeclaration si = properties.get("color");
        boolean allBorderDefs = properties.get("border-top-color") != null
                && properties.get("border-right-color") != null
                && properties.get("border-bottom-color") != null
                && properties.get("border-left-color") != null;

        // Border colours are added only when 'color' exists and at least one side is missing.
        // Sides already set keep their own values.
        if (si != null && !allBorderDefs)
        {
            PropertyMapBuilder b = new PropertyMapBuilder(properties);
            addBorderColor(b, si.getValue(), "border-top-color");
            addBorderColor(b, si.getValue(), "border-right-color");
            addBorderColor(b, si.getValue(), "border-bottom-color");
            addBorderColor(b, si.getValue(), "border-left-color");
            return b.build();
        }
        else
        {
            return properties;
        }
    }

    private void addBorderColor(PropertyMapBuilder builder, CssPropertyValue value, String name)
    {
        // Checked on the builder, so each of the four calls adds at most one entry and never
        // replaces one.
        if (builder.get(name) != null)
            return;

        Property pd = config.getOrCreateProperty(name);
        // Derived border colours are never important and are flagged, so they can be told apart
        // from declared ones.
        builder.add(new PropertyValue(pd, value, false, value));
        builder.setFlagged(name);
    }

    //endregion
}
