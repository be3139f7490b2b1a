package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.StringUtil;

import java.util.Iterator;

/**
 *Used for creating/managing CSS style attributes
 */
final class PropertySet3 implements Iterable<Segment2D> {
    /**
     * Properties are kept by name; every add call below replaces any property with the same name,
     * so the last value set for a name wins.
     */
    private CopyOnWritePropertyMap properties = new CopyOnWritePropertyMap();
    
    /**
     *Adds a property whose value is stored as an expression value.
     *@param name The name of the property to add
     *@param value The string content to store
     */
    final void addLiteral(String name, String value) {
        StringUtil.isNotEmpty(value);
        properties.replace(new Property(name, new ExpressionValue(value)));
    }
    
    /**
     *Adds a property whose value is stored as a quoted string.
     *@param name The name of the property to add
     *@param value The text to store
     */
    final void addKeyword(String name, String value) {
        // Keywords go through addQuoted, so they are stored as a QuotedString and print between
        // single quotes.
        addQuoted(name, value, false);
    }
    
    /**
     *Adds a property whose value is stored as a quoted string.
     *@param name The name of the property to add
     *@param value The text to store
     *@param preserveUrl Not used
     */
    final void addQuoted(String name, String value, boolean preserveUrl) {
        StringUtil.isNotEmpty(value);
        properties.replace(new Property(name, new QuotedString(value)));
    }
    
    /**
     *Adds a number to the property set.
     *@param name The name of the property to add
     *@param value The number of the property to add
     */
    final void addNumber(String name, double value) {
        properties.replace(new Property(name, new NumberValue(value)));
    }
    
    /**
     *Adds a percent value to the property set.
     *@param name The name of the property to add
     *@param value The numeric value of the percentage
     */
    final void addLength(String name, double value) {
        properties.replace(new Property(name, new PercentValue(value)));
    }
    
    /**
     * The value is stored as a LengthValue2 in the given unit family; the margin, padding and size
     * setters below always pass family 4.
     */
    final void addScaled(String name, double value, int unitFamily) {
        properties.replace(new Property(name, new LengthValue2(value, unitFamily)));
    }
    
    /**
     *Adds a color to the property set.
     *@param name The name of the property to add
     *@param value The color to store
     */
    final void addColor(String name, ColorValue value) {
        properties.replace(new Property(name, new ColorValue3(value)));
    }
    
    /**
     *Adds a url value to the property set.
     *@param name The name of the property to add
     *@param value The url text
     */
    final void addIdentifier(String name, String value) {
        StringUtil.isNotEmpty(value);
        properties.replace(new Property(name, new UrlValue(value)));
    }
    
    /**
     *Adds a function value (a function name with its argument terms) to the
     *property set.
     *@param name The name of the property to add
     *@param value The name of the function
     *@param fn The argument terms of the function
     */
    final void addTerms(String name, String value, RenderContext3 fn) {
        StringUtil.isNotEmpty(value);
        fn.getCount();
        properties.replace(new Property(name, new FunctionValue(value, fn)));
    }
    
    /**
     *Adds a property whose value is the given sequence of terms.
     *@param name The name of the property to add
     *@param items The terms of the property value
     */
    final void addList(String name, RenderContext3 items) {
        items.getCount();
        properties.replace(new Property(name, new PropertyValue(items)));
    }
    
    /**
     *Sets the font-family property from the given font names.  Nothing is set
     *when no names are given.
     *@param fonts A number of fonts to set for this family
     */
    final void setFontFamily(String... fonts) {
        // With no names the method returns early, and any font-family already set stays as it was.
        if(fonts.length == 0) {
            return;
        }
        // Each font name becomes one term, in the order given.
        RenderContext3 nd = new RenderContext3();
        for(String name : fonts) {
            nd.add(CssValueParser.keywordOrString(name));
        }
        properties.replace(new Property("font-family", new FontFamilyList(nd)));
    }
    
    /**
     *Sets the background property.  Only the image part is used.
     *@param image The image part of the background
     *@param repeat Not used
     *@param clip Not used
     *@param origin Not used
     *@param gradient Not used
     */
    final void setBackgroundImage(ItemSink image, ItemSink repeat, ItemSink clip,
                                         ItemSink origin, BackgroundPositionPair gradient) {
        // Only the image term is stored; the repeat, clip, origin and gradient arguments are
        // dropped.
        properties.replace(new Property("background", 
                new LinearGradient(image, null, null, null, null)));
    }
    
    /**
     *Sets the margin of all sides of the box.
     *@param top The css token of the top margin
     *@param right The css token of the right margin
     *@param bottom The css token of the bottom margin
     *@param left The css token of the left margin
     */
    final void setMargins(ItemSink top, ItemSink right, 
            ItemSink bottom, ItemSink left) {
        // Four longhand properties are written, never one "margin" shorthand.
        properties.replace(new Property("margin-top", top));
        properties.replace(new Property("margin-right", right));
        properties.replace(new Property("margin-bottom", bottom));
        properties.replace(new Property("margin-left", left)); 
    }
    
    /**
     *Sets the margins of the 4 sides of the page
     *@param top The length to set the top margin to
     *@param right The length to set the right margin to
     *@param bottom The length to set the bottom margin to
     *@param left The length to set the left margin to
     */
    final void setMarginsNumeric(double top, double right, double bottom, double left) {
        // All four sides use unit family 4, the same family as setPaddings and setSize.
        setMargins(
                new LengthValue2(top, 4),
                new LengthValue2(right, 4),
                new LengthValue2(bottom, 4),
                new LengthValue2(left, 4)
            );
    }
    
    /**
     *Sets the padding of all sides of the box.
     *@param top The length of the top padding
     *@param right The length of the right padding
     *@param bottom The length of the bottom padding
     *@param left The length of the left padding
     */
    final void setPaddings(double top, double right, double bottom, double left) {
        properties.replace(new Property("padding-top", new LengthValue2(top, 4)));
        properties.replace(new Property("padding-right", new LengthValue2(right, 4)));
        properties.replace(new Property("padding-bottom", new LengthValue2(bottom, 4)));
        properties.replace(new Property("padding-left", new LengthValue2(left, 4)));
    }
    
    final void setSize(double width, double height, int borderType) {
        // One "size" property is built from width and height, both in unit family 4; borderType
        // does not affect it.
        properties.replace(new Property("size",
                PageSize.fromLengths(new LengthValue2(width, 4),
                new LengthValue2(height, 4))));
    }
    
    /**
     *Expands the given terms through a BorderAttr shorthand and adds the
     *resulting properties.
     */
    final void setTranslate(ItemSink size, ItemSink clip,
            ItemSink repeat) {
        // The declarations the shorthand expands to replace same-named properties already in this
        // set.
        addWithShorthand(new BorderAttr(ParserFactory.getInstance().getCounter()), size, clip, repeat);
    }
    
    /**
     *Expands the first two terms through a RightBorderAttr shorthand and adds the
     *resulting properties.  The third term is not used.
     */
    final void setScale(ItemSink clip, ItemSink origin, ItemSink size) {
        // The third slot is passed as null, so size never reaches the shorthand.
        addWithShorthand(new RightBorderAttr(ParserFactory.getInstance().getCounter()), clip, origin, null);
    }
    
    /**
     *Expands the first two terms through a BorderBottomShorthand and adds the
     *resulting properties.  The third term is not used.
     */
    final void setRotate(ItemSink position, ItemSink repeatFamily, ItemSink kerningAndLigatures) {
        // The third slot is passed as null, so kerningAndLigatures never reaches the shorthand.
        addWithShorthand(new BorderBottomShorthand(ParserFactory.getInstance().getCounter()), position, repeatFamily, null);
    }
    
    final void setTextDecoration(RenderContext3 nd) {
        properties.replace(new Property("text-decoration", new KeywordValueList(nd)));
    }
    
    
    final void setFont(ItemSink style, ItemSink variant) {
        properties.replace(new Property("font", new FontShorthand(style, variant)));
    }
    
    final void setTextDecorationName(String textDecoration) {
        // An empty name leaves any existing text-decoration untouched.
        if(StringUtil.isNotEmpty(textDecoration)) {
            properties.replace(new Property("text-decoration",
                    new KeywordValueList(new ExpressionValue(textDecoration))));
        }
    }
    
    final void setBackgroundList(RenderContext3 nd) {
        // A comma goes before every term except the first. For example, terms a, b, c become the
        // five terms a , b , c.
        RenderContext3 mb = new RenderContext3();
        for(ItemSink s : nd) {
            if(mb.getCount() > 0) {
                mb.add(new CommaToken());
            }
            mb.add(s);
        }
        properties.replace(new Property("background", new LinearGradient(mb)));
    }
    
    /**
     *Merges a PropertySet into this property set.  Properties from <i>other</i>
     *replace equivalent properties already in this property set.
     *@param other The other PropertySet to merge, may be null
     */
    final void merge(PropertySet3 other) {
        // Merging null is a no-op.
        if(other == null) {
            return;
        }
        // Properties from other win over same-named properties here.
        properties.replaceAll(other.properties);
    }
    
    /**
     *Adds a Property to this property set, replacing any Property with the same name.
     *@param prop The property to add
     */
    final void add(Segment2D prop) {
        properties.replace(prop);
    }
    
    @Override
    public final Iterator<Segment2D> iterator() {
        return properties.iterator();
    }
    
    /**
     *Removes a certain Property with the given property name
     *@param name The name of the property to remove
     */
    final void remove(String name) {
        properties.remove(name);
    }
    
    /**
     *Converts this PropertySet to an immutable set of declarations
     *@return The declarations generated from this PropertySet
     */
    final CssDeclarations toSheet() {
        return properties.toImmutable();
    }
    
    private void addWithShorthand(AbstractStyle shorthand,
            ItemSink value1, ItemSink value2, ItemSink value3) {
        // value1 always comes first; null value2 and value3 are skipped, so the shorthand sees one
        // to three terms in argument order.
        RenderContext3 nd = new RenderContext3(value1);
        if(value2 != null) {
            nd.add(value2);
        }
        if(value3 != null) {
            nd.add(value3);
        }
        // Expansion runs with allowStar set to false.
        CssDeclarations sheet = shorthand.resolveValue(nd, false);
        properties.replaceAll(sheet);
    }
    
    /**
     *Returns the value of the property with the given name.
     *@param name The name of the property
     *@return The PropertyValue if the property is found, otherwise null
     */
    final PropertyValue getValueBox(String name) {
        Segment2D prop = properties.getProperty(name);
        // A missing property gives null rather than an empty value.
        if(prop == null) {
            return null;
        }
        return prop.getValue();
    }
    
    final void addValue(String name, PropertyValue value) {
        // Like the other add calls, this replaces any property with the same name.
        properties.replace(new Property(name, value));
    }
    
    final int getCount() {
        return properties.getCount();
    }
}
