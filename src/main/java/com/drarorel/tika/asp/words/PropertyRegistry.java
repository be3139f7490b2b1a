package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArgumentValidator;
import com.drarorel.tika.asp.words.internal.JavaPortUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Holds one instance of each known CSS property, keyed by its name. Shorthand properties are also
 * collected in registration order so callers can iterate them.
 */
final class PropertyRegistry
{
    /**
     * Parent-dependent properties honour parent values only when docMajorVersion is exactly 2. The
     * four default border widths are always built with false, whatever the version.
     */
    PropertyRegistry(final int docMajorVersion)
    {
        registerDefaults(docMajorVersion == 2);

        // These default border width instances are never registered, so lookups such as
        // "border-top-width" return the instances registered in registerDefaults instead.
        defaultBorderTopWidth = new BorderTopWidthProperty(false);
        defaultBorderRightWidth = new BorderRightWidthProperty(false);
        defaultBorderBottomWidth = new BorderBottomWidthProperty(false);
        defaultBorderLeftWidth = new BorderLeftWidthProperty(false);
    }

    /**
     * Unknown names get a new GenericProperty on every call. It is not stored, so two calls with
     * the same unknown name return different objects.
     */
    final Property getOrCreateProperty(final String name)
    {
        // The name is validated before it is used as a map key.
        ArgumentValidator.checkArgument(name, ArgumentValidator.argumentName(name));

        Property result = JavaPortUtil.getValueOrNull(properties, name);
        if (result == null)
            result = new GenericProperty(name);
        
        return result;
    }

    /**
     * Shorthand properties receive this registry while it is still being filled. A lookup made
     * from their constructors returns null for anything registered later; for example,
     * border-top-width is not yet present when BorderTopProperty is created.
     */
    private void registerDefaults(final boolean honorParentBackgroundProperties)
    {
        register(new BackgroundAttachmentProperty());
        register(new BackgroundColorProperty());
        register(new BackgroundImageProperty());
        register(new BackgroundPositionProperty());
        register(new BackgroundRepeatProperty());
        register(new BackgroundProperty(this));
        register(new MarginLeftProperty(honorParentBackgroundProperties));
        register(new MarginRightProperty(honorParentBackgroundProperties));
        register(new MarginTopProperty(honorParentBackgroundProperties));
        register(new MarginBottomProperty(honorParentBackgroundProperties));
        register(new PaddingLeftProperty(honorParentBackgroundProperties));
        register(new PaddingRightProperty(honorParentBackgroundProperties));
        register(new PaddingTopProperty(honorParentBackgroundProperties));
        register(new PaddingBottomProperty(honorParentBackgroundProperties));
        register(new ListStyleTypeProperty());
        register(new ListStylePositionProperty());
        register(new ListStyleImageProperty());
        register(new ListStyleProperty(this));
        register(new TextAlignProperty());
        register(new TextIndentProperty(true));
        register(new VerticalAlignProperty());
        register(new PageBreakBeforeProperty());
        register(new PageBreakAfterProperty());
        register(new PageBreakInsideProperty());
        register(new WhiteSpaceProperty());
        register(new WidthProperty(honorParentBackgroundProperties));
        register(new VisibilityProperty());
        register(new DisplayProperty());
        register(new MarginProperty(this));
        register(new PaddingProperty(this));
        register(new ZIndexProperty());
        register(new DirectionProperty());
        register(new FloatProperty());
        register(new HeightProperty(honorParentBackgroundProperties));
        register(new MinWidthProperty(honorParentBackgroundProperties));
        register(new MinHeightProperty(honorParentBackgroundProperties));
        register(new TextTransformProperty());
        register(new TableLayoutProperty());
        register(new BorderCollapseProperty());
        register(new LetterSpacingProperty(honorParentBackgroundProperties));
        register(new MaxWidthProperty(honorParentBackgroundProperties));
        register(new MaxHeightProperty(honorParentBackgroundProperties));
        register(new BorderSpacingProperty(honorParentBackgroundProperties));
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
        register(new LineHeightProperty());
        register(new FontProperty(this));
        register(new BorderTopProperty(this));
        register(new BorderRightProperty(this));
        register(new BorderBottomProperty(this));
        register(new BorderLeftProperty(this));
        register(new BorderProperty(this));
        register(new BorderStyleProperty(this));
        register(new BorderTopWidthProperty(honorParentBackgroundProperties));
        register(new BorderRightWidthProperty(honorParentBackgroundProperties));
        register(new BorderBottomWidthProperty(honorParentBackgroundProperties));
        register(new BorderLeftWidthProperty(honorParentBackgroundProperties));
        register(new BorderWidthProperty(this));
        register(new BorderTopColorProperty());
        register(new BorderRightColorProperty());
        register(new BorderBottomColorProperty());
        register(new BorderLeftColorProperty());
        register(new BorderColorProperty(this));
        register(new BorderTopStyleProperty());
        register(new BorderRightStyleProperty());
        register(new BorderBottomStyleProperty());
        register(new BorderLeftStyleProperty());
        register(new AwBorderTopProperty(this));
        register(new AwBorderRightProperty(this));
        register(new AwBorderBottomProperty(this));
        register(new AwBorderLeftProperty(this));
        register(new AwBorderProperty(this));
        register(new AwBorderStyleProperty(this));
        register(new AwBorderTopWidthProperty());
        register(new AwBorderRightWidthProperty());
        register(new AwBorderBottomWidthProperty());
        register(new AwBorderLeftWidthProperty());
        register(new AwBorderWidthProperty(this));
        register(new AwBorderTopStyleProperty());
        register(new AwBorderRightStyleProperty());
        register(new AwBorderBottomStyleProperty());
        register(new AwBorderLeftStyleProperty());
        register(new ContentProperty());
        register(new StrokeProperty());
        register(new StrokeWidthProperty());
        register(new StrokeDashArrayProperty());
        register(new StrokeOpacityProperty());
        register(new StrokeLineCapProperty());
        register(new StrokeLineJoinProperty());
        register(new FillProperty());
        register(new FillOpacityProperty());
        register(new FillRuleProperty());
        register(new OpacityProperty());
        register(new TransformProperty());
        register(new StrokeMiterLimitProperty());
        register(new BoxSizingProperty());
        register(new FontKerningProperty());
    }

    /**
     * A property is stored under its own getName, which must equal the literal used by the typed
     * getters below, or those getters return null.
     */
    private void register(final Property property)
    {
        JavaPortUtil.putValue(properties, property.getName(), property);
        // safeCast yields null for non-shorthand properties, so only shorthands reach the entries
        // list.
        final ShorthandProperty shorthand = JavaPortUtil.safeCast(property, ShorthandProperty.class);
        if (shorthand != null)
            JavaPortUtil.addItem(entries, shorthand);
    }

    /**
     * Returns null for unregistered names. The typed getters pass that null through, because
     * casting null does not throw. A name registered under a different class would make their cast
     * throw ClassCastException.
     */
    private Property lookup(final String name)
    {
        return properties.get(name);
    }

    private HashMap<String, Property> properties = new HashMap<String, Property>();
    private ArrayList<ShorthandProperty> entries = new ArrayList<ShorthandProperty>();

    /**
     * Returns the live list, not a copy, so changes made by callers affect this registry.
     */
    final Collection<ShorthandProperty> getEntries()
    {
        return entries;
    }

    /**
     * Each typed getter relies on the property registered under the given literal name being of
     * the cast type.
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

    final LineHeightProperty getLineHeight()
    {
        return (LineHeightProperty)lookup("line-height");
    }

    final BorderTopWidthProperty getBorderTopWidth()
    {
        return (BorderTopWidthProperty)lookup("border-top-width");
    }

    /**
     * Unlike getBorderTopWidth, this returns the unregistered instance built with false,
     * independent of the document version.
     */
    final BorderTopWidthProperty getDefaultBorderTopWidth()
    {
        return defaultBorderTopWidth;
    }

    private BorderTopWidthProperty defaultBorderTopWidth;

    final BorderTopStyleProperty getBorderTopStyle()
    {
        return (BorderTopStyleProperty)lookup("border-top-style");
    }

    final BorderTopColorProperty getBorderTopColor()
    {
        return (BorderTopColorProperty)lookup("border-top-color");
    }

    final BorderRightWidthProperty getBorderRightWidth()
    {
        return (BorderRightWidthProperty)lookup("border-right-width");
    }

    /**
     * Same as the top default: built with false and not registered.
     */
    final BorderRightWidthProperty getDefaultBorderRightWidth()
    {
        return defaultBorderRightWidth;
    }

    private BorderRightWidthProperty  defaultBorderRightWidth;

    final BorderRightStyleProperty getBorderRightStyle()
    {
        return (BorderRightStyleProperty)lookup("border-right-style");
    }

    final BorderRightColorProperty getBorderRightColor()
    {
        return (BorderRightColorProperty)lookup("border-right-color");
    }

    final BorderBottomWidthProperty getBorderBottomWidth()
    {
        return (BorderBottomWidthProperty)lookup("border-bottom-width");
    }

    /**
     * Same as the top default: built with false and not registered.
     */
    final BorderBottomWidthProperty getDefaultBorderBottomWidth()
    {
        return defaultBorderBottomWidth;
    }

    private BorderBottomWidthProperty defaultBorderBottomWidth;

    final BorderBottomStyleProperty getBorderBottomStyle()
    {
        return (BorderBottomStyleProperty)lookup("border-bottom-style");
    }

    final BorderBottomColorProperty getBorderBottomColor()
    {
        return (BorderBottomColorProperty)lookup("border-bottom-color");
    }

    final BorderLeftWidthProperty getBorderLeftWidth()
    {
        return (BorderLeftWidthProperty)lookup("border-left-width");
    }

    /**
     * Same as the top default: built with false and not registered.
     */
    final BorderLeftWidthProperty getDefaultBorderLeftWidth()
    {
        return defaultBorderLeftWidth;
    }

    private BorderLeftWidthProperty  defaultBorderLeftWidth;

    final BorderLeftStyleProperty getBorderLeftStyle()
    {
        return (BorderLeftStyleProperty)lookup("border-left-style");
    }

    final BorderLeftColorProperty getBorderLeftColor()
    {
        return (BorderLeftColorProperty)lookup("border-left-color");
    }

    final MarginLeftProperty getMarginLeft()
    {
        return (MarginLeftProperty)lookup("margin-left");
    }

    final MarginRightProperty getMarginRight()
    {
        return (MarginRightProperty)lookup("margin-right");
    }

    final MarginTopProperty getMarginTop()
    {
        return (MarginTopProperty)lookup("margin-top");
    }

    final MarginBottomProperty getMarginBottom()
    {
        return (MarginBottomProperty)lookup("margin-bottom");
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

    final BorderLeftProperty getBorderLeft()
    {
        return (BorderLeftProperty)lookup("border-left");
    }

    final BorderRightProperty getBorderRight()
    {
        return (BorderRightProperty)lookup("border-right");
    }

    final BorderTopProperty getBorderTop()
    {
        return (BorderTopProperty)lookup("border-top");
    }

    final BorderBottomProperty getBorderBottom()
    {
        return (BorderBottomProperty)lookup("border-bottom");
    }

    final ListStyleTypeProperty getListStyleType()
    {
        return (ListStyleTypeProperty)lookup("list-style-type");
    }

    final ListStyleImageProperty getListStyleImage()
    {
        return (ListStyleImageProperty)lookup("list-style-image");
    }

    final ListStylePositionProperty getListStylePosition()
    {
        return (ListStylePositionProperty)lookup("list-style-position");
    }

    final TextDecorationProperty getTextDecoration()
    {
        return (TextDecorationProperty)lookup("text-decoration");
    }

    final StrokeDashArrayProperty getStrokeDasharray()
    {
        return (StrokeDashArrayProperty)lookup("stroke-dasharray");
    }

    final AwBorderTopWidthProperty getAwBorderTopWidth()
    {
        return (AwBorderTopWidthProperty)lookup("-aw-border-top-width");
    }

    final AwBorderTopStyleProperty getAwBorderTopStyle()
    {
        return (AwBorderTopStyleProperty)lookup("-aw-border-top-style");
    }

    final AwBorderRightWidthProperty getAwBorderRightWidth()
    {
        return (AwBorderRightWidthProperty)lookup("-aw-border-right-width");
    }

    final AwBorderRightStyleProperty getAwBorderRightStyle()
    {
        return (AwBorderRightStyleProperty)lookup("-aw-border-right-style");
    }

    final AwBorderBottomWidthProperty getAwBorderBottomWidth()
    {
        return (AwBorderBottomWidthProperty)lookup("-aw-border-bottom-width");
    }

    final AwBorderBottomStyleProperty getAwBorderBottomStyle()
    {
        return (AwBorderBottomStyleProperty)lookup("-aw-border-bottom-style");
    }

    final AwBorderLeftWidthProperty getAwBorderLeftWidth()
    {
        return (AwBorderLeftWidthProperty)lookup("-aw-border-left-width");
    }

    final AwBorderLeftStyleProperty getAwBorderLeftStyle()
    {
        return (AwBorderLeftStyleProperty)lookup("-aw-border-left-style");
    }

    final AwBorderLeftProperty getAwBorderLeft()
    {
        return (AwBorderLeftProperty)lookup("-aw-border-left");
    }

    final AwBorderRightProperty getAwBorderRight()
    {
        return (AwBorderRightProperty)lookup("-aw-border-right");
    }

    final AwBorderTopProperty getAwBorderTop()
    {
        return (AwBorderTopProperty)lookup("-aw-border-top");
    }

    final AwBorderBottomProperty getAwBorderBottom()
    {
        return (AwBorderBottomProperty)lookup("-aw-border-bottom");
    }
}
