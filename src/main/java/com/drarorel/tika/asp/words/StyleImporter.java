/*
 * Imports one style or default-style element into the style registry. It chooses a style subclass
 * from the family attribute, reads the element's attributes, and then reads its property children.
 * After that it registers the style in the master or automatic collection, following the context
 * flag. A single keyword table serves all three lookups by index range: property elements at 0 to
 * 11, family values at 12 to 23 and attribute names at 24 to 34. A presentation or drawing-page
 * family gives a warning and no style, and any other family outside the known set throws.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class StyleImporter {
    /**
     * The element's name is kept before the children are read, because moveToNextChild needs it to
     * know where the element ends. The style is added only after its attributes and children are
     * read, so the registry receives it complete.
     */
    static void importStyleElement(OdfReaderContext h, boolean updateAltStyle) {
        ReaderCursor reader = h.getXmlReader();
        String elementName = reader.getLocalName();

        FamilyStyle style = createStyleForFamily(h, reader.getAttribute("family", null));
        if (style == null)
            return;

        readStyleAttributes(h, elementName, style);
        readStyleChildren(h, elementName, style);

        OdfStyleRegistry styleTable = h.getStyleTable();
        styleTable.add(style, h.isUseAltStyles(), updateAltStyle);
    }

    /**
     * A property element reaches its reader only when the style's class matches it. For example, a
     * "table" family style is a TableStyleInfo, so it gets table-properties (index 3) but not
     * paragraph-properties, whose cast returns null.
     */
    private static void readStyleChildren(OdfReaderContext h, String elementName, FamilyStyle style) {
        ReaderCursor reader = h.getXmlReader();

        while (reader.moveToNextChild(elementName))
        {
            BreakStyleTarget breakStyle;
            SectionState sectionProps;
            TableStyleInfo tableStyle;

            // Case numbers are indexes into STYLE_PROPERTY_NAMES.
            switch (STYLE_PROPERTY_NAMES.indexOf(reader.getLocalName()))
            {
                case 0:
                    TextBoxProperties textProps = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, TextBoxProperties.class);
                    TextStyleReader.readTextProperties(h,
                        textProps);
                    break;

                case 1:
                    breakStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, BreakStyleTarget.class);
                    if (breakStyle != null) {
                        ParagraphStyleParser.parse(h, breakStyle);
                    }
                    break;

                case 2:
                    sectionProps = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, SectionState.class);
                    if (sectionProps != null) {
                        OdfSectionPropertiesReader.readSection(h, sectionProps);
                    }
                    break;

                case 3:
                    tableStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, TableStyleInfo.class);
                    if (tableStyle != null) {
                        TableStyleReader.readTableStyle(h, tableStyle);
                    }
                    break;

                case 4:
                    TableColumnProperties column = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, TableColumnProperties.class);
                    if (column != null) {
                        TableStyleReader.readColumnStyle(h, column);
                    }
                    break;

                case 5:
                    TableRowStyle row = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, TableRowStyle.class);
                    if (row != null) {
                        TableStyleReader.readRowStyle(h, row);
                    }
                    break;

                case 6:
                    TableCellStyle cell = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, TableCellStyle.class);
                    if (cell != null) {
                        TableStyleReader.readCellStyle(h, cell);
                    }
                    break;

                case 7:
                    MarginStyle graphicProps = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, MarginStyle.class);
                    if (graphicProps != null) {
                        GraphicPropertiesReader.readGraphicProperties(h, graphicProps);
                    }
                    break;

                case 8:
                    ChartNode chart = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, ChartNode.class);
                    if (chart != null) {
                        ChartPropertiesParser.parseChartProperties(h, chart);
                    }
                    break;

                case 9:
                    CounterNode rubyProps = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, CounterNode.class);
                    if (rubyProps != null)
                    {
                        // ruby-align is turned into an alignment code and stored as the counter.
                        rubyProps.setCounter(OdfValueMapper.alignmentCode(h.getXmlReader().getAttribute("ruby-align", null)));

                        // The ruby position is read but not applied.
                        h.getXmlReader().getAttribute("ruby-position", null);
                    }
                    // This warning is issued for every ruby-properties element, whatever the
                    // style's class.
                    h.warnImportElementOrAttribute(256, false, "style:ruby-properties", "style:ruby-position");
                    break;

                case 10:
                case 11:
                    // drawing-page-properties and map are recognised but not imported, and only a
                    // warning records them.
                    h.warnImportCurrentTag(256, true, elementName);
                    break;

                default:
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Family indexes 12 to 21 map, in order, to the same classes that property indexes 0 to 9 cast
     * to. For example, "table-row" (17) creates a TableRowStyle, which later accepts
     * table-row-properties (5). A family that matches a property or attribute name, such as
     * "text-properties" at index 0, falls to default and throws.
     */
    private static FamilyStyle createStyleForFamily(OdfReaderContext h, String family) {
        FamilyStyle style;

        switch (STYLE_PROPERTY_NAMES.indexOf(family))
        {
            case 12: style = new TextBoxProperties(); break;
            case 13: style = new BreakStyleTarget(); break;
            case 14: style = new SectionState(); break;
            case 15: style = new TableStyleInfo(); break;
            case 16: style = new TableColumnProperties(); break;
            case 17: style = new TableRowStyle(); break;
            case 18: style = new TableCellStyle(); break;
            case 19: style = new MarginStyle(); break;
            case 20: style = new ChartNode(); break;
            case 21: style = new CounterNode(); break;
            case 22:
            case 23:
                h.addWarning(1,
                    MessageFormatter.format(
                        "'style:style' and 'style:default-style' elements are not imported when their " +
                        "'style:family' attribute is equal to: '{0}'.", family));
                return null;

            default:
                throw new IllegalStateException(
                    MessageFormatter.format("Unknown style family '{0}'.", family));
        }

        return style;
    }

    private static void readStyleAttributes(OdfReaderContext h, String elementName, FamilyStyle style) {
        ReaderCursor reader = h.getXmlReader();

        // The cursor is moved back to the element first, so that the attribute walk starts from
        // the element itself.
        for (reader.moveToElement(); reader.moveToNextAttribute();)
        {
            // Attributes that this call handles are not checked again against the table.
            if (OdfReaderContext.parseStyleNameAttributes(reader, style))
                continue;

            String value = reader.getValue();

            switch (STYLE_PROPERTY_NAMES.indexOf(reader.getLocalName()))
            {
                case 24: style.setFamily(value); break;
                case 25: style.setMasterPageName(FieldUtils.decodeEscapedChars(value)); break;
                // default-outline-level "3" stores 2. An empty value, or a style that is not a
                // BreakStyleTarget, leaves the outline level unchanged.
                case 26:
                    if (style instanceof BreakStyleTarget && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value))
                        // Stored zero-based.
                        ((BreakStyleTarget)style).setOutlineLevel(reader.getIntValue() - 1);
                    break;

                case 27: style.setParentStyleName(FieldUtils.decodeEscapedChars(value)); break;
                case 28: style.setDataStyleName(FieldUtils.decodeEscapedChars(value)); break;
                // auto-update, class, list-level, list-style-name, next-style-name and
                // percentage-data-style-name are recognised but not imported, and each gives a
                // warning.
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                    h.warnImportCurrentTag(256, false, elementName);
                    break;

                // This case also catches names from the property and family ranges when they
                // appear as attributes.
                default:
                    h.warnUnexpectedTag(elementName, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * The order of these names fixes the case numbers in all three switches. Inserting a name
     * shifts every later index, and each switch must then be renumbered.
     */
    private static final KeywordTable STYLE_PROPERTY_NAMES = new KeywordTable(
        "text-properties", "paragraph-properties", "section-properties", "table-properties",
        "table-column-properties", "table-row-properties", "table-cell-properties", "graphic-properties",
        "chart-properties", "ruby-properties", "drawing-page-properties", "map",

        "text", "paragraph", "section", "table", "table-column", "table-row", "table-cell", "graphic",
        "chart", "ruby", "presentation", "drawing-page",

        "family", "master-page-name", "default-outline-level", "parent-style-name", "data-style-name",
        "auto-update", "class", "list-level", "list-style-name", "next-style-name", "percentage-data-style-name");
}
