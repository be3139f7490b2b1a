/*
 * Turns ODF data-style elements into descriptors that carry a format pattern, optional text style
 * and conditional mappings, then registers each descriptor with the context's style table. Each
 * entry point creates one descriptor, reads the style element's own attributes, walks its children
 * appending one pattern fragment per child, stores the pattern with setFormat and only then adds
 * the descriptor. Every reader works on the context's single ReaderCursor, so calls must follow
 * document order: attributes through moveToElement and moveToNextAttribute, children through
 * moveToNextChild. Element and attribute names share one keyword table whose positions are the
 * case labels of every switch, so inserting or reordering a name changes what all the switches
 * match. Input that is not converted is reported through warnImportCurrentTag and the read
 * continues.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DataStyleFormatter {

    /**
     * Reads the current element's attributes and its date and time children into a
     * new descriptor and registers the descriptor with the style table.
     */
    static void writeDateStyle(OdfReaderContext ctx, boolean isDefault) {
        ReaderCursor reader = ctx.getXmlReader();
        // The style element's local name is kept because it is both the parent name that
        // moveToNextChild stops at and the tag named in warnings.
        String styleName = reader.getLocalName();

        ShapeParserAdapter descriptor = new ShapeParserAdapter();
        // Attributes come first: readDateAttributes rewinds to the element and walks its
        // attributes, and buildDatePattern then advances through the children. The descriptor is
        // added only after both, once its pattern and language are set.
        readDateAttributes(ctx, descriptor, styleName);
        buildDatePattern(ctx, reader, styleName, descriptor);
        ctx.getStyleTable().add(descriptor, ctx.isUseAltStyles(), isDefault);
    }

    /**
     * Reads the current element's attributes and its number, scientific-number and
     * map children into a new descriptor and registers the descriptor with the style table.
     */
    static void writeTimeStyle(OdfReaderContext ctx, boolean isDefault) {
        ReaderCursor reader = ctx.getXmlReader();
        String styleName = reader.getLocalName();

        // The children accepted by buildTimePattern are text, text-properties, number,
        // scientific-number, fraction and map, so the pattern holds number tokens rather than date
        // or time tokens.
        OdfFieldFormatter descriptor = new OdfFieldFormatter();
        readTimeAttributes(ctx, descriptor, styleName);
        buildTimePattern(ctx, reader, styleName, descriptor);
        ctx.getStyleTable().add(descriptor, ctx.isUseAltStyles(), isDefault);
    }

    /**
     * Reads the current element's attributes and its text and map children into a
     * new descriptor and registers the descriptor with the style table.
     */
    static void writeBooleanStyle(OdfReaderContext ctx, boolean isDefault) {
        ReaderCursor reader = ctx.getXmlReader();
        String styleName = reader.getLocalName();

        // Same sequence for the boolean descriptor; its pattern comes only from text and colour
        // children, with map children stored as mappings.
        FormattedField descriptor = new FormattedField();
        readBooleanAttributes(ctx, descriptor, styleName);
        buildBooleanPattern(ctx, reader, styleName, descriptor);
        ctx.getStyleTable().add(descriptor, ctx.isUseAltStyles(), isDefault);
    }

    /**
     * Builds the date format pattern from the children of the style element. A
     * {@code long} style doubles a token, and an am-pm element switches the hour
     * token to its twelve-hour form. Week-of-year, quarter and map elements warn.
     */
    private static void buildDatePattern(OdfReaderContext ctx, ReaderCursor reader, String styleName,
            ShapeParserAdapter descriptor) {
        StringBuilder result = new StringBuilder();
        // Set by an am-pm child, not by an hours child; it decides the final switch to twelve-hour
        // tokens.
        boolean hasHour = false;

        while (reader.moveToNextChild(styleName)) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    NodeUtils.append(result, readTextColor(ctx, descriptor));
                    break;
                case 1:
                    NodeUtils.append(result, quoteText(reader.readElementText()));
                    break;
                case 2:
                    NodeUtils.append(result, repeatIfLong(reader, "d"));
                    break;
                case 3:
                    // Month gives "M" or "MM"; a textual month adds "MM" more, so short textual is
                    // "MMM" and long textual is "MMMM".
                    NodeUtils.append(result, repeatIfLong(reader, "M"));
                    if (isTextual(reader)) {
                        NodeUtils.append(result, "MM");
                    }
                    break;
                case 4:
                    // Year gives "yy" short and "yyyy" long, because repeatIfLong doubles the
                    // whole token.
                    NodeUtils.append(result, repeatIfLong(reader, "yy"));
                    break;
                case 5:
                    // Era always gives "g"; its style attribute is not consulted.
                    NodeUtils.append(result, "g");
                    break;
                case 6:
                    // Day-of-week is the day token plus "dd": "ddd" for short, "dddd" for long.
                    NodeUtils.append(result, repeatIfLong(reader, "d") + "dd");
                    break;
                case 7:
                    NodeUtils.append(result, repeatIfLong(reader, "H"));
                    break;
                case 8:
                    // The replacement runs after the loop, so am-pm switches the hour token
                    // whether it comes before or after the hours element.
                    NodeUtils.append(result, "am/pm");
                    hasHour = true;
                    break;
                case 9:
                    NodeUtils.append(result, repeatIfLong(reader, "m"));
                    break;
                case 10:
                    NodeUtils.append(result, repeatIfLong(reader, "s"));
                    break;
                case 11:
                case 12:
                case 13:
                    // Week-of-year, quarter and map only warn here; unlike the default branch they
                    // are not skipped in this switch.
                    ctx.warnImportCurrentTag(256, true, styleName);
                    break;
                default:
                    // Other elements are skipped.
                    reader.skipElement();
                    break;
            }

            // Runs after every child, whichever branch handled it, and walks the attributes of
            // whatever element the cursor then reports.
            checkCalendarAttributes(ctx, reader);
        }

        String pattern = result.toString();
        if (hasHour) {
            // Example: long hours, text ":", long minutes, text " " and am-pm build "HH':'mm'
            // 'am/pm", which becomes "hh':'mm' 'am/pm". The replacement applies to every
            // upper-case H in the string.
            pattern = pattern.replace("H", "h");
        }
        descriptor.setFormat(pattern);
    }

    /**
     * Walks the attributes of the current element and warns about calendar,
     * possessive-form and decimal-places attributes.
     */
    private static void checkCalendarAttributes(OdfReaderContext ctx, ReaderCursor reader) {
        // Captured before the loop because moveToNextAttribute moves the cursor onto attributes,
        // after which getLocalName returns the attribute name, while the warning needs the element
        // name.
        String name = reader.getLocalName();
        while (reader.moveToNextAttribute()) {
            String attr = reader.getLocalName();
            // Only these three attribute names warn; every other attribute passes without a
            // warning.
            if ("calendar".equals(attr) || "possessive-form".equals(attr)
                    || "decimal-places".equals(attr)) {
                ctx.warnImportCurrentTag(256, false, name);
            }
        }
    }

    /**
     * Reads the attributes of the style element. Language and country are collected
     * and applied at the end; unsupported attributes warn.
     */
    private static void readDateAttributes(OdfReaderContext ctx, ShapeParserAdapter descriptor,
            String styleName) {
        ReaderCursor reader = ctx.getXmlReader();
        // Moves the cursor back from any attribute to the element so the walk starts at its first
        // attribute.
        reader.moveToElement();

        String language = "";
        String country = "";

        while (reader.moveToNextAttribute()) {
            // Attributes that parseStyleNameAttributes takes into the descriptor skip the switch.
            if (OdfReaderContext.parseStyleNameAttributes(reader, descriptor)) {
                continue;
            }

            String attributeName = reader.getLocalName();
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 14:
                    // Language and country are only stored here and combined after the loop, so
                    // their order on the element does not matter.
                    language = reader.getValue();
                    break;
                case 15:
                    country = reader.getValue();
                    break;
                // Indices 16 to 26, automatic-order through volatile, warn with 256; any name
                // outside the listed indices gets 16777216 instead.
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    ctx.warnImportCurrentTag(256, false, styleName);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, styleName);
                    break;
            }
        }

        applyConditionRange(descriptor, language, country);
    }

    /**
     * Sets the language property from {@code language-country} when at least one of
     * the two values is given.
     */
    private static void applyConditionRange(ShapeParserAdapter descriptor, String language,
            String country) {
        // Example: language "de" with no country formats to "de-" before languageCode; when both
        // are empty nothing is written and the style is left as it is.
        if (StringUtil2.isNotEmpty(language) || StringUtil2.isNotEmpty(country)) {
            if (descriptor.getStyle() == null) {
                // The style collection can still be null here, so it is created only when there is
                // a language value to store.
                descriptor.setStyle(new RunAttrCollection());
            }

            descriptor.getStyle().set(380,
                    OdfValueMapper.languageCode(
                            MessageFormatter.format("{0}-{1}", language, country)));
        }
    }

    /**
     * A missing style attribute means the short form; only an explicit
     * {@code long} switches to the repeated token. The value is compared in
     * lower case.
     */
    private static boolean isLongStyle(ReaderCursor reader) {
        // Example: style="LONG" lowers to "long" and returns true; an absent attribute yields
        // "short" and false.
        return "long".equals(reader.getAttribute("style", "short").toLowerCase());
    }

    private static boolean isTextual(ReaderCursor reader) {
        // Absent means "false"; only "true", in any letter case, makes the month textual.
        return "true".equals(reader.getAttribute("textual", "false").toLowerCase());
    }

    /** A long style doubles the token: d becomes dd, M becomes MM. */
    private static String repeatIfLong(ReaderCursor reader, String token) {
        // Example: "yy" formats to "yyyy"; the short style returns the token unchanged.
        return isLongStyle(reader) ? MessageFormatter.format("{0}{0}", token) : token;
    }

    /** Reads the attributes of the style element; unsupported attributes warn. */
    private static void readTimeAttributes(OdfReaderContext ctx, OdfFieldFormatter descriptor,
            String styleName) {
        ReaderCursor reader = ctx.getXmlReader();
        reader.moveToElement();

        while (reader.moveToNextAttribute()) {
            if (OdfReaderContext.parseStyleNameAttributes(reader, descriptor)) {
                continue;
            }

            String attributeName = reader.getLocalName();
            // No language is captured here: language and country warn with 256 alongside indices
            // 18 to 24 and 26, while automatic-order, format-source and truncate-on-overflow (16,
            // 17, 25) fall to the default and get 16777216.
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 26:
                    ctx.warnImportCurrentTag(256, false, styleName);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, styleName);
                    break;
            }
        }
    }

    /**
     * Builds the format pattern from text, colour, number and scientific-number
     * children; map children become conditional mappings and fractions warn.
     */
    private static void buildTimePattern(OdfReaderContext ctx, ReaderCursor reader, String styleName,
            OdfFieldFormatter descriptor) {
        StringBuilder result = new StringBuilder();

        while (reader.moveToNextChild(styleName)) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    NodeUtils.append(result, readTextColor(ctx, descriptor));
                    break;
                case 1:
                    NodeUtils.append(result, quoteText(reader.readElementText()));
                    break;
                case 27:
                    // A number child contributes the pattern built by readNumberFormat from its
                    // digit counts and grouping.
                    NodeUtils.append(result, readNumberFormat(ctx));
                    break;
                case 28:
                    NodeUtils.append(result, readScientificFormat(ctx));
                    break;
                case 29:
                    ctx.warnImportCurrentTag(256, true, styleName);
                    // Skipping after the warning lets the loop continue at the next sibling.
                    reader.skipElement();
                    break;
                case 13:
                    // A map adds nothing to the pattern; readConditionElement stores a mapping on
                    // the descriptor and consumes the map's children itself, so no skipElement
                    // follows.
                    readConditionElement(ctx, descriptor);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, styleName);
                    reader.skipElement();
                    break;
            }
        }

        // A style with no usable children gets an empty pattern rather than null.
        descriptor.setFormat(result.toString());
    }

    /**
     * Reads the text properties into the descriptor and returns the colour as a
     * {@code [Name]} section; a colour without a name warns and gives an empty string.
     */
    private static String readTextColor(OdfReaderContext ctx, TextBoxProperties descriptor) {
        // readTextProperties fills the descriptor's style; the colour is then read back from
        // property 160 of that style.
        TextStyleReader.readTextProperties(ctx, descriptor);

        if (descriptor.getStyle() != null) {
            Object colorObj;

            if ((colorObj = descriptor.getStyle().get(160)) != null) {
                String colorName = colorName((Color2) colorObj);
                if (colorName == null) {
                    // Only a colour without a name warns; other text properties stay on the
                    // descriptor but add nothing to the pattern.
                    ctx.warnImportCurrentTag(256, true, ctx.getXmlReader().getLocalName());
                    return "";
                }

                // Example: a red text colour adds "[Red]" to the pattern.
                return "[" + colorName + "]";
            }
        }

        return "";
    }

    /** Only these eight colours have a name; anything else gives null. */
    private static String colorName(Color2 color) {
        // Matches exactly through Color2.areEqual; there is no nearest-colour fallback, so any
        // other shade gives null.
        if (Color2.areEqual(color, Color2.BLACK)) return "Black";
        if (Color2.areEqual(color, Color2.GREEN)) return "Green";
        if (Color2.areEqual(color, Color2.WHITE)) return "White";
        if (Color2.areEqual(color, Color2.BLUE)) return "Blue";
        if (Color2.areEqual(color, Color2.MAGENTA)) return "Magenta";
        if (Color2.areEqual(color, Color2.YELLOW)) return "Yellow";
        if (Color2.areEqual(color, Color2.CYAN)) return "Cyan";
        if (Color2.areEqual(color, Color2.RED)) return "Red";
        return null;
    }

    /**
     * Reads a map element and adds its style and condition as a mapping; when
     * either is missing a warning is issued instead.
     */
    private static void readConditionElement(OdfReaderContext ctx, StyledFormatNode descriptor) {
        ReaderCursor reader = ctx.getXmlReader();
        reader.moveToElement();

        // Empty defaults let the check after the loop tell whether each attribute was given.
        String style = "";
        String condition = "";
        String tagName = reader.getLocalName();

        while (reader.moveToNextAttribute()) {
            String attributeName = reader.getLocalName();
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 30:
                    style = reader.getValue();
                    break;
                case 31:
                    condition = reader.getValue();
                    // A condition outside NumberFormatBuilder.CONDITION_KEYS only warns; it is
                    // still kept and can become a mapping.
                    if (!ArrayUtils.contains(NumberFormatBuilder.CONDITION_KEYS, condition)) {
                        ctx.warnImportCurrentTag(256, false, tagName);
                    }
                    break;
                case 32:
                    // base-cell-address warns and its value is not used.
                    ctx.warnImportCurrentTag(256, false, tagName);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, tagName);
                    break;
            }
        }

        // Children of map elements are not supported.
        skipChildren(ctx, tagName);

        // Both values must be non-empty: a condition without apply-style-name, or the reverse,
        // warns and adds no mapping.
        if (MessageFormatter.isNullOrEmpty(style) || MessageFormatter.isNullOrEmpty(condition)) {
            ctx.warnImportCurrentTag(16777216, false, tagName);
            return;
        }

        // Mappings are stored in the order the map elements appear.
        descriptor.addMapping(style, condition);
    }

    /** Consumes (and reports) stray children of a childless element. */
    private static void skipChildren(OdfReaderContext ctx, String tagName) {
        ReaderCursor reader = ctx.getXmlReader();
        // Every child of the given element warns with 16777216 and is skipped; the element itself
        // is left for the caller.
        while (reader.moveToNextChild(tagName)) {
            ELEMENT_NAMES.indexOf(reader.getLocalName());
            ctx.warnImportCurrentTag(16777216, false, tagName);
            reader.skipElement();
        }
    }

    /**
     * Reads a number element and returns its pattern built from the digit counts
     * and grouping; embedded-text children warn.
     */
    private static String readNumberFormat(OdfReaderContext ctx) {
        ReaderCursor reader = ctx.getXmlReader();
        reader.moveToElement();

        boolean hasGrouping = false;
        // Absent attributes leave zero integer and zero decimal digits and no grouping.
        int decimalPlaces = 0;
        int integerPlaces = 0;
        String tagName = reader.getLocalName();

        while (reader.moveToNextAttribute()) {
            String attributeName = reader.getLocalName();
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 34:
                    hasGrouping = reader.getValueAsBoolean();
                    break;
                case 35:
                    integerPlaces = reader.getIntValue();
                    break;
                case 33:
                    decimalPlaces = reader.getIntValue();
                    break;
                case 36:
                case 37:
                    ctx.warnImportCurrentTag(256, false, tagName);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, tagName);
                    break;
            }
        }

        // Children are read after the attributes; embedded-text warns with 256, anything else with
        // 16777216, and both are skipped.
        while (reader.moveToNextChild(tagName)) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 38:
                    ctx.warnImportCurrentTag(256, true, tagName);
                    reader.skipElement();
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, tagName);
                    reader.skipElement();
                    break;
            }
        }

        // Arguments are integer digits, decimal places, grouping.
        return NumberFormatBuilder.buildDecimalPattern(integerPlaces, decimalPlaces, hasGrouping);
    }

    /** Reads a scientific-number element; an absent decimal-places count defaults to -1. */
    private static String readScientificFormat(OdfReaderContext ctx) {
        ReaderCursor reader = ctx.getXmlReader();
        reader.moveToElement();

        boolean hasGrouping = false;
        // Starts at -1 rather than 0, unlike readNumberFormat, so an absent decimal-places
        // attribute reaches buildScientificPattern as -1.
        int decimalPlaces = -1;
        int integerPlaces = 0;
        int exponentPlaces = 0;
        String tagName = reader.getLocalName();

        while (reader.moveToNextAttribute()) {
            String attributeName = reader.getLocalName();
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 34:
                    hasGrouping = reader.getValueAsBoolean();
                    break;
                case 35:
                    integerPlaces = reader.getIntValue();
                    break;
                case 33:
                    decimalPlaces = reader.getIntValue();
                    break;
                case 39:
                    exponentPlaces = reader.getIntValue();
                    break;
                default:
                    // No attribute here gets the 256 warning; every name outside the four read
                    // above gets 16777216.
                    ctx.warnImportCurrentTag(16777216, false, tagName);
                    break;
            }
        }

        skipChildren(ctx, tagName);

        // Exponent digits are passed before decimal places in this call.
        return NumberFormatBuilder.buildScientificPattern(integerPlaces, exponentPlaces,
                decimalPlaces, hasGrouping);
    }

    /** Reads the attributes of the style element; unsupported attributes warn. */
    private static void readBooleanAttributes(OdfReaderContext ctx, FormattedField descriptor,
            String styleName) {
        ReaderCursor reader = ctx.getXmlReader();
        reader.moveToElement();

        while (reader.moveToNextAttribute()) {
            if (OdfReaderContext.parseStyleNameAttributes(reader, descriptor)) {
                continue;
            }

            String attributeName = reader.getLocalName();
            // Same warning split as readTimeAttributes: language, country, indices 18 to 24 and 26
            // warn with 256, everything else with 16777216.
            switch (ELEMENT_NAMES.indexOf(attributeName)) {
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 26:
                    ctx.warnImportCurrentTag(256, false, styleName);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, styleName);
                    break;
            }
        }
    }

    /**
     * Builds the format pattern from text and colour children; map children become
     * conditional mappings and text-content elements warn.
     */
    private static void buildBooleanPattern(OdfReaderContext ctx, ReaderCursor reader, String styleName,
            FormattedField descriptor) {
        StringBuilder result = new StringBuilder();

        while (reader.moveToNextChild(styleName)) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    NodeUtils.append(result, readTextColor(ctx, descriptor));
                    break;
                case 1:
                    NodeUtils.append(result, quoteText(reader.readElementText()));
                    break;
                case 40:
                    // text-content warns and is skipped, so it adds nothing to the pattern.
                    ctx.warnImportCurrentTag(256, true, styleName);
                    reader.skipElement();
                    break;
                case 13:
                    readConditionElement(ctx, descriptor);
                    break;
                default:
                    ctx.warnImportCurrentTag(16777216, false, styleName);
                    reader.skipElement();
                    break;
            }
        }

        descriptor.setFormat(result.toString());
    }

    /** Wraps the text in single quotes; a single quote inside the text doubles up. */
    private static String quoteText(String text) {
        // Example: "it's" becomes "'it''s'", and an empty text becomes "''".
        return "'" + text.replace("'", "''") + "'";
    }

    /** Element and attribute names; the switches above dispatch on their indices. */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            "text-properties",
            "text",
            "day",
            "month",
            "year",
            "era",
            "day-of-week",
            "hours",
            "am-pm",
            "minutes",
            "seconds",
            "week-of-year",
            "quarter",
            "map",
            "language",
            "country",
            "automatic-order",
            "format-source",
            "rfc-language-tag",
            "script",
            "title",
            "transliteration-country",
            "transliteration-format",
            "transliteration-language",
            "transliteration-style",
            "truncate-on-overflow",
            "volatile",
            "number",
            "scientific-number",
            "fraction",
            "apply-style-name",
            "condition",
            "base-cell-address",
            "decimal-places",
            "grouping",
            "min-integer-digits",
            "decimal-replacement",
            "display-factor",
            "embedded-text",
            "min-exponent-digits",
            "text-content");
}
