/*
 * Collects the declarations of one style in a PropertyMapBuilder through typed setters. The
 * setters wrap numbers, strings, colors, URLs and term lists in the matching value objects. Every
 * write goes through replace or replaceAll on the shared builder, so for a given name the last
 * write wins. The border setters run a shorthand's computeValue and store the longhands it yields,
 * not the shorthand. build, iterator and getPropertyValue read the result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.Iterator;

final class StyleBlock implements Iterable<CssDeclaration>  {
    /**
     * The only state, keyed by property name; merge, remove and build all work on it.
     */
    private PropertyMapBuilder declarations = new PropertyMapBuilder();

    final void setStringValue(String name, String value) {
        StringUtil2.isNotEmpty(value);
        this.declarations.replace(new StyleProperty(name, new StringValue(value)));
    }

    /**
     * Stores the keyword through setQuotedString as a QuotedStringTerm, so it is written back
     * inside single quotes.
     */
    final void setKeyword(String name, String keyword) {
        this.setQuotedString(name, keyword, false);
    }

    final void setQuotedString(String name, String text, boolean flag) {
        StringUtil2.isNotEmpty(text);
        this.declarations.replace(new StyleProperty(name, new QuotedStringTerm(text)));
    }

    final void setNumber(String name, double value) {
        this.declarations.replace(new StyleProperty(name, new CssNumberValue(value)));
    }

    final void setPercent(String name, double value) {
        this.declarations.replace(new StyleProperty(name, new PercentValue(value)));
    }

    /**
     * The unit code is passed to CssLength unchanged.
     */
    final void setLength(String name, double value, int unit) {
        this.declarations.replace(new StyleProperty(name, new CssLength(value, unit)));
    }

    final void setColor(String name, Color2 color) {
        this.declarations.replace(new StyleProperty(name, new ColorValue(color)));
    }

    final void setUrl(String name, String url) {
        StringUtil2.isNotEmpty(url);
        this.declarations.replace(new StyleProperty(name, new UrlValue(url)));
    }

    final void setFunction(String name, String functionName, ValueList arguments) {
        StringUtil2.isNotEmpty(functionName);
        // The arguments list is stored in the FunctionNode as given.
        arguments.getCount();
        this.declarations.replace(new StyleProperty(name, new FunctionNode(functionName, arguments)));
    }

    final void setValueList(String name, ValueList values) {
        values.getCount();
        this.declarations.replace(new StyleProperty(name, new CssPropertyValue(values)));
    }

    /**
     * An empty argument list is a no-op and leaves any existing font-family untouched. Each name
     * becomes a term through CssValueReader.fromKeywordOrString.
     */
    final void setFontFamily(String... families) {
        if (families.length != 0) {
            ValueList list = new ValueList();
            String[] names = families;
            int count = families.length;

            for(int i = 0; i < count; ++i) {
                String family = names[i];
                list.add(CssValueReader.fromKeywordOrString(family));
            }

            this.declarations.replace(new StyleProperty("font-family", new FontValueList(list)));
        }
    }

    final void setGradientBackground(CssValue first, CssValue second, CssValue third, CssValue fourth, BackgroundPositionValue position) {
        this.declarations.replace(new StyleProperty("background", new LinearGradientValue(first, null, null, null, null)));
    }

    /**
     * Writes four separate longhands rather than one margin declaration, replacing any earlier
     * side values.
     */
    final void setMargins(CssValue top, CssValue right, CssValue bottom, CssValue left) {
        this.declarations.replace(new StyleProperty("margin-top", top));
        this.declarations.replace(new StyleProperty("margin-right", right));
        this.declarations.replace(new StyleProperty("margin-bottom", bottom));
        this.declarations.replace(new StyleProperty("margin-left", left));
    }

    final void setMarginValues(double top, double right, double bottom, double left) {
        // All four sides get unit code 4; setPadding uses the same unit for its sides.
        this.setMargins(new CssLength(top, 4), new CssLength(right, 4), new CssLength(bottom, 4), new CssLength(left, 4));
    }

    final void setPadding(double top, double right, double bottom, double left) {
        this.declarations.replace(new StyleProperty("padding-top", new CssLength(top, 4)));
        this.declarations.replace(new StyleProperty("padding-right", new CssLength(right, 4)));
        this.declarations.replace(new StyleProperty("padding-bottom", new CssLength(bottom, 4)));
        this.declarations.replace(new StyleProperty("padding-left", new CssLength(left, 4)));
    }

    /**
     * Both lengths share one unit and are combined by PageSizeValue.fromSizes into a single size
     * declaration.
     */
    final void setSize(double width, double height, int unit) {
        this.declarations.replace(new StyleProperty("size", PageSizeValue.fromSizes(new CssLength(width, unit), new CssLength(height, unit))));
    }

    final void setBorder(CssValue first, CssValue second, CssValue third) {
        // The shorthand parses the one to three terms and yields longhands, each of which replaces
        // any existing declaration of the same name.
        this.applyShorthand(new BorderShorthand(StylesheetFactory.getInstance().getConfig()), first, second, third);
    }

    final void setBorderRight(CssValue first, CssValue second, CssValue third) {
        this.applyShorthand(new BorderRight(StylesheetFactory.getInstance().getConfig()), first, second, (CssValue)null);
    }

    final void setBorderLeft(CssValue first, CssValue second, CssValue third) {
        this.applyShorthand(new LeftBorderShorthand(StylesheetFactory.getInstance().getConfig()), first, second, (CssValue)null);
    }

    final void setTextDecorations(ValueList values) {
        this.declarations.replace(new StyleProperty("text-decoration", new NoneValueList(values)));
    }

    final void setFont(CssValue first, CssValue second) {
        this.declarations.replace(new StyleProperty("font", new FontShorthandValue(first, second)));
    }

    /**
     * Text that StringUtil2.isNotEmpty rejects leaves any existing text-decoration as it was.
     */
    final void setTextDecoration(String value) {
        if (StringUtil2.isNotEmpty(value)) {
            this.declarations.replace(new StyleProperty("text-decoration", new NoneValueList(new StringValue(value))));
        }

    }

    /**
     * Puts a CommaSeparator between layers but not before the first one. For example, three layers
     * give five items: a, comma, b, comma, c. An empty list gives an empty background value.
     */
    final void setBackgroundList(ValueList layers) {
        ValueList separated = new ValueList();
        Iterator iterator = layers.iterator();

        while(iterator.hasNext()) {
            CssValue layer = (CssValue)iterator.next();
            if (separated.getCount() > 0) {
                separated.add(new CommaSeparator());
            }

            separated.add(layer);
        }

        this.declarations.replace(new StyleProperty("background", new LinearGradientValue(separated)));
    }

    /**
     * Declarations from other override same-named ones here, and a null block is ignored.
     */
    final void merge(StyleBlock other) {
        if (other != null) {
            this.declarations.replaceAll(other.declarations);
        }

    }

    final void addProperty(CssDeclaration property) {
        this.declarations.replace(property);
    }

    @Override
    public final Iterator<CssDeclaration> iterator() {
        return this.declarations.iterator();
    }

    final void remove(String key) {
        this.declarations.remove(key);
    }

    final PropertySet build() {
        return this.declarations.build();
    }

    /**
     * Builds the value list from first plus whichever of second and third are non-null. It then
     * expands the list as a non-important shorthand and folds the result into the declarations.
     */
    private void applyShorthand(Property shorthand, CssValue first, CssValue second, CssValue third) {
        ValueList values = new ValueList(first);
        if (second != null) {
            values.add(second);
        }

        if (third != null) {
            values.add(third);
        }

        PropertySet expanded = shorthand.computeValue(values, false);
        this.declarations.replaceAll(expanded);
    }

    final CssPropertyValue getPropertyValue(String name) {
        CssDeclaration property;
        // Returns null when no declaration has that name.
        return (property = this.declarations.get(name)) == null ? null : property.getValue();
    }

    final void setComputedValue(String name, CssPropertyValue value) {
        // Wraps the value in a non-important declaration and replaces any existing one with the
        // same name.
        this.declarations.replace(new StyleProperty(name, value));
    }

    final int getCount() {
        return this.declarations.getCount();
    }
}
