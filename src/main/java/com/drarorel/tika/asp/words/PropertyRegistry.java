/*
 * Holds the known CSS properties keyed by name, plus a separate list of the shorthand properties
 * in the order they were registered. The constructor fills both through registerDefaults and
 * register, so the set is complete once construction returns. Typed getters fetch a property by
 * its CSS name and cast it to the class expected for that name. getOrCreateProperty serves
 * arbitrary names and falls back to a GenericProperty for unknown ones. Four border width
 * instances, built apart from the map, back the getDefault...Width getters.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

final class PropertyRegistry
{
    /**
     * Only a major version of exactly 2 turns the flag on; every other value, including 0 or
     * negatives, passes false to the properties that take it.
     */
    PropertyRegistry(final int docMajorVersion)
    {
        // Shorthands registered here receive this registry before the four default width fields
        // below are assigned, so calling getDefault...Width on it during registration returns
        // null.
        registerDefaults(docMajorVersion == 2);

        // These four are always built with false and are not put in the map, so they are separate
        // instances from the ones registered under border-*-width, which get the version flag.
        defaultBorderTopWidth = new BorderTopWidth(false);
        defaultBorderRightWidth = new BorderRightWidth(false);
        defaultBorderBottomWidth = new BottomBorderWidth(false);
        defaultBorderLeftWidth = new LeftBorderWidth(false);
    }

    /**
     * Rejects an empty name through checkNotEmpty, then reads the same map that lookup uses.
     */
    final Property getOrCreateProperty(final String name)
    {
        NodeUtils.checkNotEmpty(name, "name");

        Property result = com.drarorel.tika.asp.words.internal.NodeUtils.getValueOrNull(properties, name);
        // An unknown name gets a fresh GenericProperty that is not stored, so two calls with the
        // same unknown name return different objects and the registry is left unchanged.
        if (result == null)
            result = new GenericProperty(name);
        
        return result;
    }

    /**
     * Shorthand properties receive this registry while it is still being filled. A lookup made
     * from their constructors returns null for anything registered later; for example,
     * border-top-width is not yet present when BorderTop is created.
     */
    private void registerDefaults(final boolean honorParentBackgroundProperties)
    {
        register(new BackgroundAttachmentProperty());
        register(new BackgroundColorProperty());
        register(new BackgroundImageProperty());
        register(new BackgroundPositionProperty());
        register(new BackgroundRepeatProperty());
        // The five background longhands above are already registered here, so a lookup from this
        // constructor finds them.
        register(new BackgroundShorthandProperty(this));
        register(new MarginLeftRule(honorParentBackgroundProperties));
        register(new MarginRightRule(honorParentBackgroundProperties));
        register(new MarginTopRule(honorParentBackgroundProperties));
        register(new MarginBottomRule(honorParentBackgroundProperties));
        register(new PaddingLeftProperty(honorParentBackgroundProperties));
        register(new PaddingRightProperty(honorParentBackgroundProperties));
        register(new PaddingTopProperty(honorParentBackgroundProperties));
        register(new PaddingBottomProperty(honorParentBackgroundProperties));
        register(new ListStyleTypeRule());
        register(new ListStylePositionRule());
        register(new ListStyleImageRule());
        // Type, position and image are registered just above, so they are available to the
        // list-style shorthand when it is built.
        register(new ListStyleShorthandRule(this));
        register(new TextAlignHandler());
        register(new TextIndentProperty(honorParentBackgroundProperties));
        register(new VerticalAlignProperty());
        register(new PageBreakBeforeProperty());
        register(new PageBreakAfterProperty());
        register(new PageBreakInsideProperty());
        register(new WhiteSpaceProperty());
        register(new WidthProperty(honorParentBackgroundProperties));
        register(new VisibilityProperty());
        register(new DisplayPropertyHandler());
        // Registered after all four margin sides, and the padding shorthand below after all four
        // padding sides, so their parts are already in the map.
        register(new MarginShorthandRule(this));
        register(new PaddingShorthandProperty(this));
        register(new ZIndexProperty());
        register(new DirectionPropertyHandler());
        register(new FloatPropertyHandler());
        register(new HeightProperty(honorParentBackgroundProperties));
        register(new MinWidthProperty(honorParentBackgroundProperties));
        register(new MinHeightProperty(honorParentBackgroundProperties));
        register(new TextTransformProperty());
        register(new TableLayoutProperty());
        register(new BorderCollapseProperty());
        register(new LetterSpacingRule(honorParentBackgroundProperties));
        register(new MaxWidthRule(honorParentBackgroundProperties));
        register(new MaxHeightRule(honorParentBackgroundProperties));
        register(new BorderSpacing(honorParentBackgroundProperties));
        register(new ColorRule());
        register(new WordSpacingProperty());
        register(new TextShadowProperty());
        register(new TextDecorationProperty());
        register(new FontStretchProperty());
        register(new LineSpacingProperty(honorParentBackgroundProperties));
        register(new UnderlineStyleProperty());
        register(new CaptionSideProperty());
        register(new ClearProperty());
        register(new PositionProperty());
        register(new OverflowProperty());
        register(new FontSizeProperty(honorParentBackgroundProperties));
        register(new FontFamilyProperty());
        register(new FontWeightProperty());
        register(new FontStyleProperty());
        register(new FontVariantProperty());
        register(new LineHeightRule());
        // Font size, family, weight, style, variant and line height are all registered before this
        // shorthand.
        register(new FontShorthandProperty(this));
        register(new BorderTop(this));
        register(new BorderRight(this));
        register(new BottomBorderShorthand(this));
        register(new LeftBorderShorthand(this));
        register(new BorderShorthand(this));
        // Like the side shorthands above, this comes before the four border style longhands, which
        // are registered only further down.
        register(new BorderStyleShorthand(this));
        register(new BorderTopWidth(honorParentBackgroundProperties));
        register(new BorderRightWidth(honorParentBackgroundProperties));
        register(new BottomBorderWidth(honorParentBackgroundProperties));
        register(new LeftBorderWidth(honorParentBackgroundProperties));
        // Comes after the four width longhands, and the colour shorthand below after the four
        // colour longhands, so both can find their parts while being built.
        register(new BorderWidthShorthand(this));
        register(new BorderTopColor());
        register(new BorderRightColor());
        register(new BottomBorderColor());
        register(new LeftBorderColor());
        register(new BorderColorShorthand(this));
        register(new BorderTopStyle());
        register(new BorderRightStyle());
        register(new BottomBorderStyle());
        register(new LeftBorderStyle());
        // The four -aw- border side shorthands come before the -aw- width and style longhands they
        // relate to. BorderWidthProperty is the one registered after its four width parts.
        register(new BorderTopProperty(this));
        register(new BorderRightProperty(this));
        register(new BorderBottomProperty(this));
        register(new BorderLeftProperty(this));
        register(new AwBorderShorthand(this));
        register(new AwBorderStyleShorthand(this));
        register(new BorderTopWidthProperty());
        register(new BorderRightWidthProperty());
        register(new BorderBottomWidthProperty());
        register(new BorderLeftWidthProperty());
        register(new BorderWidthProperty(this));
        register(new BorderTopStyleProperty());
        register(new BorderRightStyleProperty());
        register(new BorderBottomStyleProperty());
        register(new BorderLeftStyleProperty());
        register(new ContentRule());
        register(new StrokeProperty());
        register(new StrokeWidthProperty());
        register(new StrokeDashArrayProperty());
        register(new StrokeOpacityProperty());
        register(new StrokeLineCapProperty());
        register(new StrokeLineJoinProperty());
        register(new FillProperty());
        register(new FillOpacityPropertyHandler());
        register(new FillRuleProperty());
        register(new OpacityProperty());
        register(new TransformProperty());
        register(new StrokeMiterLimitProperty());
        register(new BoxSizingProperty());
        register(new FontKerningProperty());
    }

    /**
     * Every property is keyed by its own getName. safeCast yields null for anything that is not an
     * AbstractShorthandProperty, so only shorthands are also appended to entries, in registration
     * order.
     */
    private void register(final Property property)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.putValue(properties, property.getName(), property);
        final AbstractShorthandProperty shorthand = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(property, AbstractShorthandProperty.class);
        if (shorthand != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(entries, shorthand);
    }

    /**
     * A plain HashMap get with no fallback, so an unregistered name gives null to the typed
     * getters below.
     */
    private Property lookup(final String name)
    {
        return properties.get(name);
    }

    /**
     * Both collections are field initializers, which run before the constructor body, so they
     * exist when registerDefaults starts filling them.
     */
    private HashMap<String, Property> properties = new HashMap<String, Property>();
    private ArrayList<AbstractShorthandProperty> entries = new ArrayList<AbstractShorthandProperty>();

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes the registry.
     */
    final Collection<AbstractShorthandProperty> getEntries()
    {
        return entries;
    }

    /**
     * Each typed getter assumes the property registered under its name has the class it casts to.
     * A mismatch would throw ClassCastException, and an absent name yields null.
     */
    final BackgroundColorProperty getBackgroundColor()
    {
        return (BackgroundColorProperty)lookup("background-color");
    }

    final BackgroundImageProperty getBackgroundImage()
    {
        return (BackgroundImageProperty)lookup("background-image");
    }

    final BackgroundRepeatProperty getBackgroundRepeat()
    {
        return (BackgroundRepeatProperty)lookup("background-repeat");
    }

    final BackgroundAttachmentProperty getBackgroundAttachment()
    {
        return (BackgroundAttachmentProperty)lookup("background-attachment");
    }

    final BackgroundPositionProperty getBackgroundPosition()
    {
        return (BackgroundPositionProperty)lookup("background-position");
    }

    final FontSizeProperty getFontSize()
    {
        return (FontSizeProperty)lookup("font-size");
    }

    final FontFamilyProperty getFontFamily()
    {
        return (FontFamilyProperty)lookup("font-family");
    }

    final FontWeightProperty getFontWeight()
    {
        return (FontWeightProperty)lookup("font-weight");
    }

    final FontStyleProperty getFontStyle()
    {
        return (FontStyleProperty)lookup("font-style");
    }

    final FontVariantProperty getFontVariant()
    {
        return (FontVariantProperty)lookup("font-variant");
    }

    final LineHeightRule getLineHeight()
    {
        return (LineHeightRule)lookup("line-height");
    }

    final BorderTopWidth getBorderTopWidth()
    {
        return (BorderTopWidth)lookup("border-top-width");
    }

    /**
     * Gives the instance built with false in the constructor, not the registered border-top-width;
     * the other three getDefault... getters follow the same pattern for their sides.
     */
    final BorderTopWidth getDefaultBorderTopWidth()
    {
        return defaultBorderTopWidth;
    }

    private BorderTopWidth defaultBorderTopWidth;

    final BorderTopStyle getBorderTopStyle()
    {
        return (BorderTopStyle)lookup("border-top-style");
    }

    final BorderTopColor getBorderTopColor()
    {
        return (BorderTopColor)lookup("border-top-color");
    }

    final BorderRightWidth getBorderRightWidth()
    {
        return (BorderRightWidth)lookup("border-right-width");
    }

    final BorderRightWidth getDefaultBorderRightWidth()
    {
        return defaultBorderRightWidth;
    }

    private BorderRightWidth  defaultBorderRightWidth;

    final BorderRightStyle getBorderRightStyle()
    {
        return (BorderRightStyle)lookup("border-right-style");
    }

    final BorderRightColor getBorderRightColor()
    {
        return (BorderRightColor)lookup("border-right-color");
    }

    final BottomBorderWidth getBorderBottomWidth()
    {
        return (BottomBorderWidth)lookup("border-bottom-width");
    }

    final BottomBorderWidth getDefaultBorderBottomWidth()
    {
        return defaultBorderBottomWidth;
    }

    private BottomBorderWidth defaultBorderBottomWidth;

    final BottomBorderStyle getBorderBottomStyle()
    {
        return (BottomBorderStyle)lookup("border-bottom-style");
    }

    final BottomBorderColor getBorderBottomColor()
    {
        return (BottomBorderColor)lookup("border-bottom-color");
    }

    final LeftBorderWidth getBorderLeftWidth()
    {
        return (LeftBorderWidth)lookup("border-left-width");
    }

    final LeftBorderWidth getDefaultBorderLeftWidth()
    {
        return defaultBorderLeftWidth;
    }

    private LeftBorderWidth  defaultBorderLeftWidth;

    final LeftBorderStyle getBorderLeftStyle()
    {
        return (LeftBorderStyle)lookup("border-left-style");
    }

    final LeftBorderColor getBorderLeftColor()
    {
        return (LeftBorderColor)lookup("border-left-color");
    }

    final MarginLeftRule getMarginLeft()
    {
        return (MarginLeftRule)lookup("margin-left");
    }

    final MarginRightRule getMarginRight()
    {
        return (MarginRightRule)lookup("margin-right");
    }

    final MarginTopRule getMarginTop()
    {
        return (MarginTopRule)lookup("margin-top");
    }

    final MarginBottomRule getMarginBottom()
    {
        return (MarginBottomRule)lookup("margin-bottom");
    }

    final PaddingLeftProperty getPaddingLeft()
    {
        return (PaddingLeftProperty)lookup("padding-left");
    }

    final PaddingRightProperty getPaddingRight()
    {
        return (PaddingRightProperty)lookup("padding-right");
    }

    final PaddingTopProperty getPaddingTop()
    {
        return (PaddingTopProperty)lookup("padding-top");
    }

    final PaddingBottomProperty getPaddingBottom()
    {
        return (PaddingBottomProperty)lookup("padding-bottom");
    }

    final LeftBorderShorthand getBorderLeft()
    {
        return (LeftBorderShorthand)lookup("border-left");
    }

    final BorderRight getBorderRight()
    {
        return (BorderRight)lookup("border-right");
    }

    final BorderTop getBorderTop()
    {
        return (BorderTop)lookup("border-top");
    }

    final BottomBorderShorthand getBorderBottom()
    {
        return (BottomBorderShorthand)lookup("border-bottom");
    }

    final ListStyleTypeRule getListStyleType()
    {
        return (ListStyleTypeRule)lookup("list-style-type");
    }

    final ListStyleImageRule getListStyleImage()
    {
        return (ListStyleImageRule)lookup("list-style-image");
    }

    final ListStylePositionRule getListStylePosition()
    {
        return (ListStylePositionRule)lookup("list-style-position");
    }

    final TextDecorationProperty getTextDecoration()
    {
        return (TextDecorationProperty)lookup("text-decoration");
    }

    /**
     * The name is the hyphenated CSS form, stroke-dasharray, while the getter name is written in
     * camel case.
     */
    final StrokeDashArrayProperty getStrokeDasharray()
    {
        return (StrokeDashArrayProperty)lookup("stroke-dasharray");
    }

    /**
     * The -aw- prefixed names are separate map entries from the plain border-* names. For example,
     * -aw-border-top-width casts to BorderTopWidthProperty, whereas border-top-width casts to
     * BorderTopWidth.
     */
    final BorderTopWidthProperty getAwBorderTopWidth()
    {
        return (BorderTopWidthProperty)lookup("-aw-border-top-width");
    }

    final BorderTopStyleProperty getAwBorderTopStyle()
    {
        return (BorderTopStyleProperty)lookup("-aw-border-top-style");
    }

    final BorderRightWidthProperty getAwBorderRightWidth()
    {
        return (BorderRightWidthProperty)lookup("-aw-border-right-width");
    }

    final BorderRightStyleProperty getAwBorderRightStyle()
    {
        return (BorderRightStyleProperty)lookup("-aw-border-right-style");
    }

    final BorderBottomWidthProperty getAwBorderBottomWidth()
    {
        return (BorderBottomWidthProperty)lookup("-aw-border-bottom-width");
    }

    final BorderBottomStyleProperty getAwBorderBottomStyle()
    {
        return (BorderBottomStyleProperty)lookup("-aw-border-bottom-style");
    }

    final BorderLeftWidthProperty getAwBorderLeftWidth()
    {
        return (BorderLeftWidthProperty)lookup("-aw-border-left-width");
    }

    final BorderLeftStyleProperty getAwBorderLeftStyle()
    {
        return (BorderLeftStyleProperty)lookup("-aw-border-left-style");
    }

    /**
     * -aw-border-left resolves to BorderLeftProperty, while the plain border-left above resolves
     * to LeftBorderShorthand.
     */
    final BorderLeftProperty getAwBorderLeft()
    {
        return (BorderLeftProperty)lookup("-aw-border-left");
    }

    final BorderRightProperty getAwBorderRight()
    {
        return (BorderRightProperty)lookup("-aw-border-right");
    }

    final BorderTopProperty getAwBorderTop()
    {
        return (BorderTopProperty)lookup("-aw-border-top");
    }

    /**
     * Like the other -aw- side getters, this returns null if nothing was registered under
     * -aw-border-bottom.
     */
    final BorderBottomProperty getAwBorderBottom()
    {
        return (BorderBottomProperty)lookup("-aw-border-bottom");
    }
}
