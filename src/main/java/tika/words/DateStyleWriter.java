/*
 * Turns number, date and time style elements into format strings and registers them in the
 * reader's style sheet. Each of the three entry points captures the element's name, reads its
 * attributes, walks its children, and finally passes the style to addStyle with the heading flag
 * and the automatic flag. While walking the children, each child appends one code to a
 * StringBuilder. The keyword table gives each attribute or element name an index that the switches
 * use. Names are warned about with one of two codes, one for names that are listed but not
 * converted and the other for anything else. Colors and literal text are read by helpers shared by
 * all three paths, and map elements by a helper shared by the date and time paths.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class DateStyleWriter {
    /**
     * Positions in this list are the case labels used below, so inserting or reordering a name
     * shifts every switch; for example 14 is language, 27 number and 40 text-content.
     */
    private static final KeywordTable elementNames = new KeywordTable(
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
            "text-content"
    );

    /**
     * The element name is captured first because the reader's local name changes once it moves
     * onto attributes and children, and that name is what the child loop is given. Attributes are
     * read before the children so the scan starts while the reader is still on the element. The
     * day, month, year and clock children become the format of a PlainNumberFormat.
     */
    static void writeNumberStyle(OdtReader odtReader, boolean isAutomatic) {
        ElementReader reader = odtReader.getXmlReader();
        String text = reader.getLocalName();
        PlainNumberFormat format = new PlainNumberFormat();
        readNumberAttributes(odtReader, format, text);
        appendNumberParts(odtReader, reader, text, format);
        odtReader.getStyleSheet().addStyle(format, odtReader.isInHeading(), isAutomatic);
    }

    /**
     * Same sequence as writeNumberStyle, but the children handled are number, scientific-number,
     * map, text and text-properties, stored on a FormulaFormatter.
     */
    static void writeDateStyle(OdtReader odtReader, boolean isAutomatic) {
        ElementReader reader = odtReader.getXmlReader();
        String text = reader.getLocalName();
        FormulaFormatter dateField = new FormulaFormatter();
        readDateAttributes(odtReader, dateField, text);
        appendDateParts(odtReader, reader, text, dateField);
        odtReader.getStyleSheet().addStyle(dateField, odtReader.isInHeading(), isAutomatic);
    }

    /**
     * Same sequence again for a FormatField, whose children handled are text, text-properties and
     * map.
     */
    static void writeTimeStyle(OdtReader odtReader, boolean isAutomatic) {
        ElementReader reader = odtReader.getXmlReader();
        String localName = reader.getLocalName();
        FormatField timeField = new FormatField();
        readTimeAttributes(odtReader, timeField, localName);
        appendTimeParts(odtReader, reader, localName, timeField);
        odtReader.getStyleSheet().addStyle(timeField, odtReader.isInHeading(), isAutomatic);
    }

    /**
     * Each child appends a code: day gives d, month M, year yy, era g, day-of-week ddd, hours H,
     * minutes m and seconds s, with the long style doubling the base. Example: a long year, the
     * text "/" and a short month build "yyyy'/'M".
     */
    private static void appendNumberParts(OdtReader odtReader, ElementReader reader, String parentNode, PlainNumberFormat numberField) {
        StringBuilder builder = new StringBuilder();
        boolean isAmPm = false;
        while (reader.readNextChild(parentNode)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                    CollectionUtil.append(builder, colorText(odtReader, numberField));
                    break;
                case 1:
                    CollectionUtil.append(builder, quoteText(reader.readText()));
                    break;
                case 2:
                    CollectionUtil.append(builder, repeatIfLong(reader, "d"));
                    break;
                case 3:
                    CollectionUtil.append(builder, repeatIfLong(reader, "M"));
                    // A textual month adds MM after the M or MM, so a short textual month gives
                    // MMM and a long one MMMM.
                    if (isTextual(reader)) {
                        CollectionUtil.append(builder, "MM");
                    }
                    break;
                case 4:
                    CollectionUtil.append(builder, repeatIfLong(reader, "yy"));
                    break;
                case 5:
                    CollectionUtil.append(builder, "g");
                    break;
                case 6:
                    // The base d or dd plus dd gives ddd for short and dddd for long.
                    CollectionUtil.append(builder, repeatIfLong(reader, "d") + "dd");
                    break;
                case 7:
                    CollectionUtil.append(builder, repeatIfLong(reader, "H"));
                    break;
                case 8:
                    CollectionUtil.append(builder, "am/pm");
                    // Remembered so that every H can be turned into h once all children are read,
                    // because the am-pm child may come after the hours.
                    isAmPm = true;
                    break;
                case 9:
                    CollectionUtil.append(builder, repeatIfLong(reader, "m"));
                    break;
                case 10:
                    CollectionUtil.append(builder, repeatIfLong(reader, "s"));
                    break;
                case 11:
                case 12:
                case 13:
                    // Week-of-year, quarter and map are warned about and add nothing to the
                    // format.
                    odtReader.warnUnsupportedNode(256, true, parentNode);
                    break;
                default:
                    reader.skip();
                    break;
            }
            // Runs after every child, whichever branch handled it.
            checkCalendarAttributes(odtReader, reader);
        }
        String formatCode = builder.toString();
        if (isAmPm) {
            // Example: long hours, the text ":", long minutes and am-pm give "HH':'mmam/pm", which
            // becomes "hh':'mmam/pm".
            formatCode = formatCode.replace("H", "h");
        }
        numberField.setFormat(formatCode);
    }

    /**
     * The element name is read before the loop because getLocalName reports the attribute's name
     * once the reader is on an attribute. One warning is raised per calendar, possessive-form or
     * decimal-places attribute.
     */
    private static void checkCalendarAttributes(OdtReader odtReader, ElementReader reader) {
        String localName = reader.getLocalName();
        while (reader.moveToNextAttribute()) {
            String attrName = reader.getLocalName();
            if ("calendar".equals(attrName) || "possessive-form".equals(attrName) || "decimal-places".equals(attrName)) {
                odtReader.warnUnsupportedNode(256, false, localName);
            }
        }
    }

    /**
     * Attributes that readCommonAttribute does not take are sorted by index: language and country
     * are kept for setNumberRange, names at 16 to 26 get code 256, and anything else gets
     * 16777216.
     */
    private static void readNumberAttributes(OdtReader odtReader, PlainNumberFormat numberField, String parentName) {
        String minValue = "";
        String maxValue = "";
        ElementReader reader = odtReader.getXmlReader();
        // Returns the reader to the element so the attribute walk starts from its first attribute.
        reader.moveToElement();
        while (reader.moveToNextAttribute()) {
            if (!OdtReader.readCommonAttribute(reader, numberField)) {
                switch (elementNames.indexOf(reader.getLocalName())) {
                    case 14:
                        minValue = reader.getValue();
                        break;
                    case 15:
                        maxValue = reader.getValue();
                        break;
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
                        odtReader.warnUnsupportedNode(256, false, parentName);
                        break;
                    default:
                        odtReader.warnUnsupportedNode(16777216, false, parentName);
                        break;
                }
            }
        }
        setNumberRange(numberField, minValue, maxValue);
    }

    /**
     * Does nothing when both values are empty. Otherwise the property collection is created on
     * first use, and entry 380 gets the toLocaleId result for the two values joined by a hyphen:
     * "en" and "US" give "en-US", and "en" alone gives "en-".
     */
    private static void setNumberRange(PlainNumberFormat targetStyle, String text5, String text8) {
        if (!StringUtil.hasText(text5) && !StringUtil.hasText(text8)) {
            return;
        }
        if (targetStyle.getBorders() == null) {
            targetStyle.setBorders(new PropertyCollection2());
        }
        targetStyle.getBorders().set(380, ValueParser.toLocaleId(MessageFormatter.format("{0}-{1}", text5, text8)));
    }

    /**
     * A missing style attribute counts as short, and the comparison ignores case, so "Long" also
     * matches.
     */
    private static boolean isLongStyle(ElementReader reader) {
        return "long".equals(reader.getAttribute("style", "short").toLowerCase());
    }

    /**
     * A missing textual attribute counts as false; "TRUE" matches as well.
     */
    private static boolean isTextual(ElementReader reader) {
        return "true".equals(reader.getAttribute("textual", "false").toLowerCase());
    }

    /**
     * Doubles the code for the long style: "yy" becomes "yyyy" and "d" becomes "dd".
     */
    private static String repeatIfLong(ElementReader reader, String baseFormat) {
        return isLongStyle(reader) ? MessageFormatter.format("{0}{0}", baseFormat) : baseFormat;
    }

    /**
     * Only attributes that readCommonAttribute leaves are looked at. Language, country and the
     * names at 18 to 24 and 26 get code 256, while any other name gets 16777216, including
     * automatic-order, format-source and truncate-on-overflow.
     */
    private static void readDateAttributes(OdtReader odtReader, FormulaFormatter dateField, String parentNode) {
        ElementReader reader = odtReader.getXmlReader();
        reader.moveToElement();
        while (reader.moveToNextAttribute()) {
            if (!OdtReader.readCommonAttribute(reader, dateField)) {
                switch (elementNames.indexOf(reader.getLocalName())) {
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
                        odtReader.warnUnsupportedNode(256, false, parentNode);
                        break;
                    default:
                        odtReader.warnUnsupportedNode(16777216, false, parentNode);
                        break;
                }
            }
        }
    }

    /**
     * Children here describe a numeric layout. Number and scientific-number append patterns from
     * NumberFormatBuilder, text and colors append as elsewhere, and map adds a conditional mapping
     * without touching the string. Fraction and unknown children are warned about and skipped.
     */
    private static void appendDateParts(OdtReader odtReader, ElementReader reader, String parentName, FormulaFormatter dateField) {
        StringBuilder builder = new StringBuilder();
        while (reader.readNextChild(parentName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                    CollectionUtil.append(builder, colorText(odtReader, dateField));
                    break;
                case 1:
                    CollectionUtil.append(builder, quoteText(reader.readText()));
                    break;
                case 13:
                    readMappingElement(odtReader, dateField);
                    break;
                case 27:
                    CollectionUtil.append(builder, readNumberBody(odtReader));
                    break;
                case 28:
                    CollectionUtil.append(builder, readScientificBody(odtReader));
                    break;
                case 29:
                    odtReader.warnUnsupportedNode(256, true, parentName);
                    reader.skip();
                    break;
                default:
                    odtReader.warnUnsupportedNode(16777216, false, parentName);
                    reader.skip();
                    break;
            }
        }
        dateField.setFormat(builder.toString());
    }

    /**
     * Applies the text-properties element to the style through TextStyleReader, then looks up
     * property 160 in its collection. Example: a value equal to ColorValue.RED yields "[Red]". No
     * collection or no value yields an empty string, and a color outside the eight named ones
     * yields an empty string plus a warning.
     */
    private static String colorText(OdtReader odtReader, ParagraphProperties3 styleProps) {
        TextStyleReader.applyTo(odtReader, styleProps);
        PropertyCollection2 borderProps = styleProps.getBorders();
        Object originalValue;
        if (borderProps != null && (originalValue = borderProps.get(160)) != null) {
            String basicColor = colorName((ColorValue) originalValue);
            if (basicColor == null) {
                odtReader.warnUnsupportedNode(256, true, odtReader.getXmlReader().getLocalName());
                return "";
            }
            return "[" + basicColor + "]";
        }
        return "";
    }

    /**
     * Only exact matches with the eight ColorValue constants are named; anything else returns
     * null, which colorText turns into a warning.
     */
    private static String colorName(ColorValue color) {
        if (ColorValue.areEqual(color, ColorValue.BLACK)) {
            return "Black";
        }
        if (ColorValue.areEqual(color, ColorValue.GREEN)) {
            return "Green";
        }
        if (ColorValue.areEqual(color, ColorValue.WHITE)) {
            return "White";
        }
        if (ColorValue.areEqual(color, ColorValue.BLUE)) {
            return "Blue";
        }
        if (ColorValue.areEqual(color, ColorValue.MAGENTA)) {
            return "Magenta";
        }
        if (ColorValue.areEqual(color, ColorValue.YELLOW)) {
            return "Yellow";
        }
        if (ColorValue.areEqual(color, ColorValue.CYAN)) {
            return "Cyan";
        }
        if (ColorValue.areEqual(color, ColorValue.RED)) {
            return "Red";
        }
        return null;
    }

    /**
     * The map element's apply-style-name and condition attributes are collected; a condition
     * absent from NumberFormatBuilder.CONDITIONS is warned about but still kept. Any children are
     * consumed next. The pair goes to addMapping, style name first and condition second, only when
     * both are non-empty; otherwise a warning is raised and nothing is added.
     */
    private static void readMappingElement(OdtReader odtReader, FormatStyle2 dateField) {
        ElementReader reader = odtReader.getXmlReader();
        reader.moveToElement();
        String baseText = reader.getLocalName();
        String targetText = "";
        String conditionText = "";
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 30:
                    targetText = reader.getValue();
                    break;
                case 31:
                    conditionText = reader.getValue();
                    if (!ArrayUtil.contains(NumberFormatBuilder.CONDITIONS, conditionText)) {
                        odtReader.warnUnsupportedNode(256, false, baseText);
                    }
                    break;
                case 32:
                    odtReader.warnUnsupportedNode(256, false, baseText);
                    break;
                default:
                    odtReader.warnUnsupportedNode(16777216, false, baseText);
                    break;
            }
        }
        skipUnknownElements(odtReader, baseText);
        if (!MessageFormatter.isNullOrEmpty(targetText) && !MessageFormatter.isNullOrEmpty(conditionText)) {
            dateField.addMapping(targetText, conditionText);
        } else {
            odtReader.warnUnsupportedNode(16777216, false, baseText);
        }
    }

    /**
     * Every child gets the same warning and is skipped, whatever its name, because all the case
     * labels share one branch; the loop runs until readNextChild reports no more children of
     * parentName.
     */
    private static void skipUnknownElements(OdtReader odtReader, String parentName) {
        ElementReader reader = odtReader.getXmlReader();
        while (reader.readNextChild(parentName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                case 13:
                case 27:
                case 28:
                case 29:
                default:
                    odtReader.warnUnsupportedNode(16777216, false, parentName);
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Reads decimal-places, grouping and min-integer-digits, which stay 0 or false when absent,
     * and hands them to NumberFormatBuilder.buildPattern. Decimal-replacement and display-factor
     * are warned about and ignored.
     */
    private static String readNumberBody(OdtReader odtReader) {
        int minInt = 0;
        int decimals = 0;
        boolean isGrouped = false;
        String parentName = "";
        ElementReader reader = odtReader.getXmlReader();
        reader.moveToElement();
        parentName = reader.getLocalName();
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 33:
                    decimals = reader.getIntValue();
                    break;
                case 34:
                    isGrouped = reader.getBoolValue();
                    break;
                case 35:
                    minInt = reader.getIntValue();
                    break;
                case 36:
                case 37:
                    odtReader.warnUnsupportedNode(256, false, parentName);
                    break;
                default:
                    odtReader.warnUnsupportedNode(16777216, false, parentName);
                    break;
            }
        }
        // Java matches case labels, not their position, so embedded-text reaches its own branch
        // even though it follows default; every other child takes the default warning.
        while (reader.readNextChild(parentName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                case 1:
                case 13:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                default:
                    odtReader.warnUnsupportedNode(16777216, false, parentName);
                    reader.skip();
                    break;
                case 38:
                    odtReader.warnUnsupportedNode(256, true, parentName);
                    reader.skip();
                    break;
            }
        }
        return NumberFormatBuilder.buildPattern(minInt, decimals, isGrouped);
    }

    /**
     * Decimals starts at -1 rather than 0, so buildScientificPattern receives -1 when
     * decimal-places is absent; min-exponent-digits is read only here. Any attribute outside these
     * four gets a warning, as does every child.
     */
    private static String readScientificBody(OdtReader odtReader) {
        String parentName = "";
        int minInt = 0;
        int expDigits = 0;
        int decimals = -1;
        boolean isGrouped = false;
        ElementReader reader = odtReader.getXmlReader();
        reader.moveToElement();
        parentName = reader.getLocalName();
        while (reader.moveToNextAttribute()) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 33:
                    decimals = reader.getIntValue();
                    break;
                case 34:
                    isGrouped = reader.getBoolValue();
                    break;
                case 35:
                    minInt = reader.getIntValue();
                    break;
                case 39:
                    expDigits = reader.getIntValue();
                    break;
                default:
                    odtReader.warnUnsupportedNode(16777216, false, parentName);
                    break;
            }
        }
        skipUnknownElements(odtReader, parentName);
        return NumberFormatBuilder.buildScientificPattern(minInt, expDigits, decimals, isGrouped);
    }

    /**
     * Same attribute sorting as readDateAttributes, with the warnings naming the time element.
     */
    private static void readTimeAttributes(OdtReader odtReader, FormatField timeField, String parentNode) {
        ElementReader reader = odtReader.getXmlReader();
        reader.moveToElement();
        while (reader.moveToNextAttribute()) {
            if (!OdtReader.readCommonAttribute(reader, timeField)) {
                switch (elementNames.indexOf(reader.getLocalName())) {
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
                        odtReader.warnUnsupportedNode(256, false, parentNode);
                        break;
                    default:
                        odtReader.warnUnsupportedNode(16777216, false, parentNode);
                        break;
                }
            }
        }
    }

    /**
     * Text, color and map children are handled as in appendDateParts. Text-content gets code 256
     * and is skipped, and numeric children such as number fall to the default warning.
     */
    private static void appendTimeParts(OdtReader odtReader, ElementReader reader, String localName, FormatField timeField) {
        StringBuilder builder = new StringBuilder();
        while (reader.readNextChild(localName)) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 0:
                    CollectionUtil.append(builder, colorText(odtReader, timeField));
                    break;
                case 1:
                    CollectionUtil.append(builder, quoteText(reader.readText()));
                    break;
                case 13:
                    readMappingElement(odtReader, timeField);
                    break;
                case 40:
                    odtReader.warnUnsupportedNode(256, true, localName);
                    reader.skip();
                    break;
                default:
                    odtReader.warnUnsupportedNode(16777216, false, localName);
                    reader.skip();
            }
        }
        timeField.setFormat(builder.toString());
    }

    /**
     * Wraps literal text in single quotes and doubles any quote inside, so "it's" becomes
     * "'it''s'" and the inner quote does not end the literal.
     */
    private static String quoteText(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
