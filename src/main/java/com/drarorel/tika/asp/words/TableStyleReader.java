/*
 * Reads style:style elements for tables, table rows, table cells and table columns into their
 * target objects. Each reader walks the attributes of the current element and hands border and
 * padding attributes to the shared parsers on OdfReaderContext. The rest are dispatched by their
 * position in STYLE_ATTRIBUTES: recognised but unconverted names raise an import warning, unknown
 * names an unexpected-tag warning. Child elements are then scanned only to report a
 * background-image. For cells, the borders and padding gathered on the TableCellStyle are folded
 * into the CellProperties once all attributes are read.
 */
package com.drarorel.tika.asp.words;

/**
 * <p/>
 * Reading of style:style element properties for direct formatting
 */
final class TableStyleReader {

    /**
     * Style table-properties element
     */
    static void readTableStyle(OdfReaderContext context, TableStyleInfo tableStyle) {
        // Attributes are read first, then children, in the order the cursor visits them.
        readTableStyleAttributes(context, tableStyle);

        // Try to read the style:style style:table-properties element
        readTableProperties(context);
    }

    /**
     * <p/>
     * style:table-properties element
     */
    private static void readTableProperties(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();

        // Only a background-image child is reported; other children are skipped without
        // conversion.
        while (reader.moveToNextChild("table-properties")) {
            if ("background-image".equals(reader.getLocalName())) {
                context.warnImportCurrentTag(1, true,
                        "style:table-properties");
            } else {
                reader.skip();
            }
        }
    }

    /**
     * <p/>
     * Default table style attribute parsing
     */
    private static void readTableStyleAttributes(OdfReaderContext context, TableStyleInfo tableStyle) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            String localName = reader.getLocalName();

            // parseBorderAttributes consumes border attributes into the style's border settings;
            // only the remaining attributes reach the switch.
            if (!OdfReaderContext.parseBorderAttributes(reader, tableStyle.getBorderSettings())) {
                String value = reader.getValue();

                switch (STYLE_ATTRIBUTES.indexOf(localName)) {
                    case 0: // break-before
                        // tableName receives the break-before value; TableConverter.appendTable
                        // passes it to insertBreak before the table.
                        tableStyle.tableName = value;
                        break;
                    case 1: // break-after
                        // columnName receives break-after, which appendTable uses for the break
                        // after the table.
                        tableStyle.columnName = value;
                        break;
                    case 2: // align
                    {
                        // Auto-fit is on only for margins, e.g. center turns it off. The mapped
                        // alignment code goes to setIndex, and createTable reads it back.
                        tableStyle.setAutoFit("margins".equals(value));
                        tableStyle.setIndex(OdfValueMapper.paragraphAlignCode(value));
                    }
                    break;
                    case 3: // width
                    {
                        // An absolute width never replaces a percent width. rel-width="50%"
                        // followed by width="10cm" keeps 50 percent, while a width read before
                        // rel-width is overwritten by it.
                        if (!tableStyle.getPreferredWidth().isPercent())
                            tableStyle.setPreferredWidth(PreferredWidth.fromRawPoints(LengthUnits.parseIntLength(value)));
                    }
                    break;
                    case 4: // rel-width
                        // Relative length is used when the table width is expressed in percents, for example: rel-width="50.1%"
                        tableStyle.setPreferredWidth(PreferredWidth.fromPercent(LengthUnits.parsePercent(value)));
                        break;
                    case 5: // writing-mode
                    {
                        // The writing mode is kept through setStyleName, and createTable reads it
                        // back to set bidi; unsupported values are still stored after the warning.
                        tableStyle.setStyleName(value);

                        if ("rl-tb".equals(value) || "lr-tb".equals(value)) {
                            // These are fine.
                        } else {
                            context.warnImportAttributeValue(256,
                                    "style:table-properties", "style:writing-mode", tableStyle.getStyleName());
                        }
                    }
                    break;
                    case 6: // background-color
                    case 7: // may-break-between-rows
                    case 8: // keep-with-next
                    case 9: // page-number
                    case 10: // shadow
                    case 11: // border-model
                    case 12: // display
                        // Recognised table properties without a conversion only raise an import
                        // warning.
                        context.warnImportCurrentTag(256, false,
                                "style:table-properties");
                        break;
                    default:
                        context.warnUnexpectedTag("style:table-properties", reader.getLocalName());
                        break;
                }
            }
        }
    }

    /**
     * Reads a style:style element with style:family = "table-row" and the corresponding style:table-row-properties
     * Reads current element (style:style)
     */
    static void readRowStyle(OdfReaderContext context, TableRowStyle rowStyle) {
        // A fresh collection is set first because readRowAttributes fills the one returned by
        // getProperties.
        rowStyle.setProperties(new PropertyCollection());

        readRowAttributes(context, rowStyle);

        // Try to read the style:style style:table-row-properties element
        readRowProperties(context);

        // An empty collection becomes null, so a style without row properties carries none.
        if (rowStyle.getProperties().getCount() == 0)
            rowStyle.setProperties(null);
    }

    /**
     * Read style:table-row-properties
     */
    private static void readRowProperties(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextChild("table-row-properties")) {
            if ("background-image".equals(reader.getLocalName())) {
                context.warnImportCurrentTag(1, true,
                        "style:table-row-properties");
            } else {
                reader.skip();
            }
        }
    }

    /**
     * Reads all style:table-row-properties attributes.
     */
    private static void readRowAttributes(OdfReaderContext context, TableRowStyle rowStyle) {
        ReaderCursor reader = context.getXmlReader();
        PropertyCollection props = rowStyle.getProperties();

        while (reader.moveToNextAttribute()) {
            switch (STYLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 13: // min-row-height
                    // min-row-height makes the height a minimum and row-height an exact one; when
                    // both appear, the attribute read last decides both height and rule.
                    props.setHeight(LengthUnits.parseIntLength(reader.getValue()));
                    props.setHeightRule(HeightRule.AT_LEAST);
                    break;
                case 14: // row-height
                    props.setHeight(LengthUnits.parseIntLength(reader.getValue()));
                    props.setHeightRule(HeightRule.EXACTLY);
                    break;
                case 15: // keep-together
                    // Only the value always writes this property; any other value leaves it unset.
                    if ("always".equals(reader.getValue()))
                        props.set(4360, Boolean.FALSE);
                    break;
                case 16: // use-optimal-row-height
                    // Stored through setRepeatCount as 2 for true and 1 for false.
                    rowStyle.setRepeatCount(reader.getValueAsBoolean() ? 2 : 1);
                    break;
                case 0: // break-before
                case 1: // break-after
                case 6: // background-color
                    // break-before, break-after and background-color are recognised for rows but
                    // not converted.
                    context.warnImportCurrentTag(256, false,
                            "style:table-row-properties");
                    break;
                default:
                    context.warnUnexpectedTag("style:table-row-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads a style:style element with style:family = "table-cell" and the corresponding style:table-cell-properties
     * Reads current element (style:style)
     */
    static void readCellStyle(OdfReaderContext context, TableCellStyle cellStyle) {
        // Non-border attributes go into this local collection; border and padding attributes are
        // held on cellStyle until applyCellSpacing.
        CellProperties cellProperties = new CellProperties();

        readCellAttributes(context, cellStyle, cellProperties);

        readCellProperties(context);

        // Must follow readCellAttributes, which fills the borders and margins that
        // applyCellSpacing turns into properties.
        applyCellSpacing(cellProperties, cellStyle);

        // An empty collection is not stored, so the style keeps its earlier properties, which are
        // null for a new TableCellStyle.
        if (cellProperties.getCount() > 0)
            cellStyle.setProperties(cellProperties);
    }

    /**
     * <p/>
     * Reads the style:table-cell-properties child elements
     */
    private static void readCellProperties(OdfReaderContext context) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextChild("table-cell-properties")) {
            if ("background-image".equals(reader.getLocalName())) {
                context.warnImportCurrentTag(1, true,
                        "style:table-cell-properties");
            } else {
                reader.skip();
            }
        }
    }

    private static void readCellAttributes(OdfReaderContext context, TableCellStyle cellStyle,
            CellProperties cellProperties) {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute()) {
            // The cell style keeps one border set (BreakStyleTarget.getBorders).
            if (!OdfReaderContext.parseBorderAttributes(reader, cellStyle.getBorders())) {
                // The value is read before the padding check because the padding branch also needs
                // it.
                String value = reader.getValue();

                // Padding attributes go to the style's margins and never reach the switch; for
                // padding-left, MswVersion is only ever raised to 15, never lowered.
                if (!OdfReaderContext.parsePaddingAttributes(reader, cellStyle.getMargins())) {
                    switch (STYLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                        case 5: // writing-mode
                            readCellWritingMode(context, cellProperties);
                            break;
                        case 6: // background-color
                            // The new fill is merged through applyShadingFill with any shading
                            // already stored under this id.
                            cellProperties.setLocal(3170, FieldUtils.applyShadingFill(value,
                                (Shading)cellProperties.get(3170)));
                            break;
                        case 17: // glyph-orientation-vertical
                        {
                            // Supported for glyph-orientation-vertical=0 only
                            if ("0".equals(value))
                                cellProperties.setLocal(3050, Integer.valueOf(3));
                        }
                        break;
                        case 18: // vertical-align
                            cellProperties.setLocal(3060, Integer.valueOf(OdfValueMapper.cellVerticalCode(value)));
                            break;
                        case 19: // wrap-option
                            // Wrapping is true only for the value wrap; e.g. no-wrap stores false.
                            cellProperties.setLocal(3180, Boolean.valueOf("wrap".equals(value)));
                            break;
                        case 10: // shadow
                        case 20: // border-line-width
                        case 21: // border-line-width-bottom
                        case 22: // border-line-width-left
                        case 23: // border-line-width-right
                        case 24: // border-line-width-top
                        case 25: // cell-protect
                        case 26: // decimal-places
                        case 27: // diagonal-bl-tr
                        case 28: // diagonal-bl-tr-widths
                        case 29: // diagonal-tl-br
                        case 30: // diagonal-tl-br-widths
                        case 31: // direction
                        case 32: // print-content
                        case 33: // repeat-content
                        case 34: // rotation-align
                        case 35: // rotation-angle
                        case 36: // shrink-to-fit
                        case 37: // text-align-source
                            // Recognised cell attributes without a conversion only raise an import
                            // warning.
                            context.warnImportCurrentTag(256, false,
                                    "style:table-cell-properties");
                            break;
                        default:
                            context.warnUnexpectedTag("style:table-cell-properties", reader.getLocalName());
                            break;
                    }
                }
                else {
                    // A non-zero left padding raises the compatibility version.
                    if ("padding-left".equals(reader.getLocalName()))
                        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(LengthUnits.toCentimeters(value))
                                && context.getDocument().getCompatibilityOptions().getMswVersion() < 15)
                            context.getDocument().getCompatibilityOptions().setMswVersion(15);
                }
            }
        }
    }

    /**
     * Read style:writing-mode attribute
     */
    private static void readCellWritingMode(OdfReaderContext context, CellProperties cellProperties) {
        ReaderCursor reader = context.getXmlReader();
        // writing-mode and glyph-orientation-vertical both write property 3050, so whichever
        // attribute is read later decides its value.
        String value = reader.getValue();

        // Values other than tb-rl and lr are reported but still mapped below.
        if ("tb-rl".equals(value) || "lr".equals(value))
            // These are fine.
            ;
        else
            context.warnImportAttributeValue(256, "style:table-cell-properties",
                    "style:writing-mode", value);

        int textOrientation = OdfValueMapper.writingModeCode(value);

        // A mapped code of 0 writes nothing, leaving any earlier value of the property in place.
        if (textOrientation != 0)
            cellProperties.setLocal(3050, Integer.valueOf(textOrientation));
    }

    /**
     * Creates new spacing properties applying border properties known at the cell style level
     */
    private static void applyCellSpacing(CellProperties props, TableCellStyle cellStyle) {
        CellBorderSet borders = cellStyle.getBorders();
        PageMargins margins = cellStyle.getMargins();

        // The four calls differ only in side; the borders and margins parsed onto cellStyle become
        // local properties here, each side with its own border id and spacing id.
        setSpacingProperty(props, borders.getTop(), 3110, margins.getTopMargin(), 3070);
        setSpacingProperty(props, borders.getBottom(), 3130, margins.getBottomMargin(),
            3080);
        setSpacingProperty(props, borders.getLeft(), 3120, margins.getLeftMargin(),
            3090);
        setSpacingProperty(props, borders.getRight(), 3140, margins.getRightMargin(),
            3100);
    }

    /**
     * Sets corresponding border/spacing properties
     */
    private static void setSpacingProperty(CellProperties pc, BorderParser border, int borderId, double margin,
            int spacingId) {
        // A side without a parsed border writes no border property.
        if (border != null)
            pc.setLocal(borderId, BorderParser.toBorder(border));

        // A zero margin writes no spacing; any other margin is rounded to an int by
        // NodeUtils.roundToInt.
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(margin))
            pc.setLocal(spacingId, Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils.roundToInt(margin)));
    }

    /**
     * Reads the table column style attributes.
     * Current element (style:style)
     */
    static void readColumnStyle(OdfReaderContext context, TableColumnProperties columnProperties) {
        ReaderCursor reader = context.getXmlReader();

        // When an attribute is absent, the matching width keeps its Integer.MIN_VALUE default from
        // TableColumnProperties.
        while (reader.moveToNextAttribute()) {
            switch (STYLE_ATTRIBUTES.indexOf(reader.getLocalName())) {
                case 38: // column-width
                    // column-width is parsed as an absolute length, while rel-column-width goes
                    // through parseRelativeWidth.
                    columnProperties.setWidth(LengthUnits.parseIntLength(reader.getValue()));
                    break;
                case 39: // rel-column-width
                    columnProperties.setRelWidth(LengthUnits.parseRelativeWidth(reader.getValue()));
                    break;
                case 40: // use-optimal-column-width
                    columnProperties.setUseOptimalWidth(reader.getValueAsBoolean() ? 2 : 1);
                    break;
                case 0: // break-before
                case 1: // break-after
                    context.warnImportCurrentTag(256, false,
                            "style:table-column-properties");
                    break;
                default:
                    context.warnUnexpectedTag("style:table-column-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Shared by all four readers: the row and column readers reuse indexes 0, 1 and 6, and every
     * switch depends on these positions, so inserting a name shifts the cases after it.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable STYLE_ATTRIBUTES = new com.drarorel.tika.asp.words.internal.KeywordTable("break-before", // 0
            "break-after", // 1
            "align", // 2
            "width", // 3
            "rel-width", // 4
            "writing-mode", // 5
            "background-color", // 6
            "may-break-between-rows", // 7
            "keep-with-next", // 8
            "page-number", // 9
            "shadow", // 10
            "border-model", // 11
            "display", // 12
            "min-row-height", // 13
            "row-height", // 14
            "keep-together", // 15
            "use-optimal-row-height", // 16
            "glyph-orientation-vertical", // 17
            "vertical-align", // 18
            "wrap-option", // 19
            "border-line-width", // 20
            "border-line-width-bottom", // 21
            "border-line-width-left", // 22
            "border-line-width-right", // 23
            "border-line-width-top", // 24
            "cell-protect", // 25
            "decimal-places", // 26
            "diagonal-bl-tr", // 27
            "diagonal-bl-tr-widths", // 28
            "diagonal-tl-br", // 29
            "diagonal-tl-br-widths", // 30
            "direction", // 31
            "print-content", // 32
            "repeat-content", // 33
            "rotation-align", // 34
            "rotation-angle", // 35
            "shrink-to-fit", // 36
            "text-align-source", // 37
            "column-width", // 38
            "rel-column-width", // 39
            "use-optimal-column-width"); // 40
}
