/*
 * Reads the property elements of table, row, cell and column styles into their target objects.
 * Each reader walks the current element's attributes with nextAttribute and dispatches on the
 * position of the name in one shared styleAttributeNames table. For tables, rows and cells it then
 * walks the child elements, warning about background-image and skipping everything else. Unknown
 * or unsupported attributes produce warnings rather than failures. Row and cell readers gather
 * into fresh property collections and leave the target without one when nothing was recorded.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;

/**
 * table-*-properties conversion logic
 */
final class TableStyleReader {

    /**
     * Attributes are read first; readTableBackground then consumes the child elements of the same
     * properties element.
     */
    static void readTableStyle(OdtReader reader, TableProperties props) {
        // Read all style attributes
        readTableAttributes(reader, props);
        readTableBackground(reader);
    }

    /**
     * Loops until the table-properties element closes; only background-image gets a warning, and
     * any other child is skipped.
     */
    private static void readTableBackground(OdtReader reader) {
        ElementReader xml = reader.getXmlReader();

        while (xml.isElement("table-properties")) {
            if ("background-image".equals(xml.getLocalName())) {
                // background-image is not supported.
                reader.warnUnsupportedNode(1,
                    true, "style:table-properties");
            } else {
                xml.skip();
            }
        }
    }

    /**
     * Fills props from style:table-properties attributes; margin attributes are handed to
     * parseMarginAll, which writes into props.getBorders().
     */
    private static void readTableAttributes(OdtReader reader,
                                            TableProperties props) {
        ElementReader xml = reader.getXmlReader();
        String value;

        while (xml.nextAttribute()) {
            // A true result from parseMarginAll means the attribute is done and the switch is not
            // consulted.
            if (OdtReader.parseMarginAll(xml, props.getBorders()))
                continue;

            value = xml.getValue();

            switch (styleAttributeNames.indexOf(xml.getLocalName())) {
                case 0: // break-before
                    // Break values are kept as raw strings; TableConverter.appendBreak later acts
                    // only on page or column.
                    props.breakBefore = value;
                    break;

                case 1: // break-after
                    props.breakAfter = value;
                    break;

                case 2: // align
                    // Only align="margins" turns auto-fit on; the same value is also parsed as the
                    // alignment.
                    props.setAllowAutoFit("margins".equals(value));
                    props.setAlignment(ValueParser.parseAlignment(value));
                    break;

                case 3: // width
                    // An absolute width is taken only while zzYDr is false for the current
                    // preferred width, whereas rel-width below replaces the width unconditionally.
                    if (!props.getPreferredWidth().zzYDr()) {
                        props.setPreferredWidth(PreferredWidth.zzsi(LengthUnits
                            .toIntLength(value)));
                    }
                    break;

                case 4: // rel-width
                    props.setPreferredWidth(PreferredWidth.fromPercent(LengthUnits
                        .parsePercent(value)));
                    break;

                case 5: // writing-mode
                    // The mode is stored even when unsupported; buildTable sets bidi only for
                    // rl-tb and lr-tb and leaves other modes alone.
                    props.setWritingMode(value);
                    if (!"rl-tb".equals(value) && !"lr-tb".equals(value)) {
                        reader.warnUnsupportedValue(
                            256, "style:table-properties",
                            "style:writing-mode", props.getWritingMode());
                    }
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // Indices 6 to 12, background-color included, are known table properties that
                    // only raise a warning.
                    reader.warnUnsupportedNode(256,
                        false, "style:table-properties");
                    break;

                default:
                    reader.warnUnexpectedTag("style:table-properties",
                        xml.getLocalName());
                    break;
            }
        }
    }

    /**
     * Starts from an empty PropertyCollection and resets it to null when the row style set
     * nothing, so rowProps carries a collection only when it has entries.
     */
    static void readRowStyle(OdtReader reader, RowProperties2 rowProps) {
        rowProps.setProperties(new PropertyCollection());
        readRowAttributes(reader, rowProps);
        readRowBackground(reader);

        if (rowProps.getProperties().getCount() == 0) {
            rowProps.setProperties(null);
        }
    }

    /**
     * Loops until table-row-properties closes, warning on background-image and skipping other
     * children.
     */
    private static void readRowBackground(OdtReader reader) {
        ElementReader xml = reader.getXmlReader();

        while (xml.isElement("table-row-properties")) {
            if ("background-image".equals(xml.getLocalName())) {
                // background-image is not supported.
                reader.warnUnsupportedNode(1,
                    true, "style:table-row-properties");
            } else {
                xml.skip();
            }
        }
    }

    private static void readRowAttributes(OdtReader reader,
                                          RowProperties2 rowProps) {
        ElementReader xml = reader.getXmlReader();

        PropertyCollection properties = rowProps.getProperties();
        String value;

        while (xml.nextAttribute()) {
            switch (styleAttributeNames.indexOf(xml.getLocalName())) {
                case 13: // min-row-height
                    // min-row-height stores the height with rule 0 and row-height with rule 1;
                    // whichever attribute comes later wins.
                    properties.setHeight(LengthUnits.toIntLength(xml.getValue()));
                    properties.setHeightRule(0);
                    break;

                case 14: // row-height
                    properties.setHeight(LengthUnits.toIntLength(xml.getValue()));
                    properties.setHeightRule(1);
                    break;

                case 15: // keep-together
                    // only "always" forbids splitting the row across pages
                    value = xml.getValue();
                    if ("always".equals(value)) {
                        // Any other keep-together value adds nothing, so the key stays absent.
                        properties.put(4360,
                            Boolean.FALSE);
                    }
                    break;

                case 16: // use-optimal-row-height
                    // Stored as 2 for true and 1 for false.
                    rowProps.setUseOptimalHeight(xml.getBooleanValue() ? 2 //
                        : 1);
                    break;

                case 0: // break-before
                case 1: // break-after
                case 6: // background-color
                    // Row breaks and background colour are recognised names but only raise a
                    // warning here.
                    reader.warnUnsupportedNode(256,
                        false, "style:table-row-properties");
                    break;

                default:
                    reader.warnUnexpectedTag("style:table-row-properties",
                        xml.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reads attributes and children, then adds the collected borders and padding to properties;
     * the collection is attached only when it holds at least one entry.
     */
    static void readCellStyle(OdtReader reader, CellStyle cellStyle) {
        CellProperties properties = new CellProperties();
        readCellAttributes(reader, cellStyle, properties);
        readCellBackground(reader);
        // Must run after readCellAttributes, because parseBorders and parsePadding fill
        // cellStyle's borders and spacing during that pass.
        applyCellSpacing(properties, cellStyle);

        if (properties.getCount() > 0) {
            cellStyle.setProperties(properties);
        }
    }

    private static void readCellBackground(OdtReader reader) {
        ElementReader xml = reader.getXmlReader();

        while (xml.isElement("table-cell-properties")) {
            if ("background-image".equals(xml.getLocalName())) {
                // background-image is not supported.
                reader.warnUnsupportedNode(1,
                    true, "style:table-cell-properties");
            } else {
                xml.skip();
            }
        }
    }

    private static void readCellAttributes(OdtReader reader,
                                           CellStyle cellStyle, CellProperties properties) {

        ElementReader xml = reader.getXmlReader();
        String value;

        while (xml.nextAttribute()) {
            // Margin, border and padding attributes are claimed in that order by OdtReader parsers
            // before the keyword switch is reached.
            if (OdtReader.parseMarginAll(xml, cellStyle.getMargins()))
                continue;
            if (OdtReader.parseBorders(xml, cellStyle.getBorders2()))
                continue;

            value = xml.getValue();

            // The value is fetched before this call because the padding-left check below needs the
            // raw string.
            if (OdtReader.parsePadding(xml, cellStyle.getSpacing())) {
                // A non-zero left padding raises the compatibility version to 15.
                if ("padding-left".equals(xml.getLocalName())
                        && !MathUtil.isZero(LengthUnits.toCentimeters(value))
                        && reader.getDocument().getCompatibilityOptions().getMswVersion() < 15) {
                    // This only ever raises the version; a document already at 15 or above is left
                    // as is.
                    reader.getDocument().getCompatibilityOptions().setMswVersion(15);
                }

                continue;
            }

            switch (styleAttributeNames.indexOf(xml.getLocalName())) {
                case 6: // background-color
                    // Whatever is stored under key 3170, possibly nothing, is passed to
                    // applyShadingColor along with the new colour.
                    properties.put(3170,
                        FieldUtils.applyShadingColor(value, (Shading) properties.get(3170)));

                    break;

                case 5: // writing-mode
                    // readWritingMode rereads the value from xml itself.
                    readWritingMode(reader, properties);
                    break;

                // Only "0" sets key 3050 to 3; readWritingMode writes the same key, so the
                // attribute read last decides the value.
                case 17: // glyph-orientation-vertical
                    if ("0".equals(value))
                        properties.put(3050, Integer.valueOf(3));
                    break;

                case 18: // vertical-align
                    properties.put(3060, Integer.valueOf(ValueParser.parseVerticalAlign(value)));
                    break;

                case 19: // wrap-option
                    // Stores true only for "wrap"; every other value stores false.
                    properties.put(3180, Boolean.valueOf("wrap".equals(value)));
                    break;

                // Padding is handled by OdtReader.parsePadding and applied
                // in applyCellSpacing
                case 10:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    // Shadow and the border-line, diagonal, protection and rotation names only
                    // raise a warning.
                    reader.warnUnsupportedNode(256,
                        false, "style:table-cell-properties");
                    break;

                default:
                    reader.warnUnexpectedTag("style:table-cell-properties",
                        xml.getLocalName());
                    break;
            }
        }
    }

    // style:writing-mode of a table cell
    private static void readWritingMode(OdtReader reader,
                                        CellProperties properties) {
        ElementReader xml = reader.getXmlReader();
        String value = xml.getValue();

        // Modes other than tb-rl and lr are warned about but are still parsed below.
        if (!"tb-rl".equals(value) && !"lr".equals(value)) {
            reader.warnUnsupportedValue(256,
                "style:table-cell-properties", "style:writing-mode", value);
        }

        int direction = ValueParser.parseWritingMode(value);

        // A parsed direction of 0 writes nothing, so a value already stored under 3050 by
        // glyph-orientation-vertical survives.
        if (direction != 0)
            properties.put(3050, Integer.valueOf(direction));
    }

    // Adds the parsed borders and paddings to the cell properties
    private static void applyCellSpacing(CellProperties properties,
                                         CellStyle cellStyle) {
        // Both objects were filled by parseBorders and parsePadding during readCellAttributes.
        BorderSet2 borders = cellStyle.getBorders2();
        PageMargins2 spacing = cellStyle.getSpacing();

        // Each call pairs one border and one spacing distance with the two keys putBorderSpacing
        // writes them under.
        putBorderSpacing(properties, borders.getTop(),
            3110, spacing.getLeftDistance(),
            3070);
        putBorderSpacing(properties, borders.getLeft(),
            3130, spacing.getRightDistance(),
            3080);
        putBorderSpacing(properties, borders.getBottom(),
            3120, spacing.getTopDistance(),
            3090);
        putBorderSpacing(properties, borders.getRight(),
            3140, spacing.getBottomDistance(),
            3100);
    }

    // OdtReader.parsePadding has stored the padding in the spacing object
    private static void putBorderSpacing(CellProperties properties,
        BorderSettings border, int margin, double spacing, int cellSpacing) {
        // A null border writes no border key, and a zero spacing writes no spacing key, so
        // properties stays empty when no border or padding was given.
        if (border != null)
            properties.put(margin, BorderSettings.toBorderDefault(border));

        // Non-zero spacing is stored as an Integer rounded by CollectionUtil.roundToInt.
        if (!MathUtil.isZero(spacing))
            properties.put(cellSpacing, Integer.valueOf(CollectionUtil.roundToInt(spacing)));
    }

    /**
     * Fills a ColumnStyle from style:table-column-properties; width and rel-column-width are
     * stored in separate fields, so one column may carry both.
     */
    static void readColumnAttributes(OdtReader reader, ColumnStyle columnStyle) {
        ElementReader xml = reader.getXmlReader();

        while (xml.nextAttribute()) {
            switch (styleAttributeNames.indexOf(xml.getLocalName())) {
                case 38: // column-width
                    // The absolute width replaces the Integer.MIN_VALUE default.
                    columnStyle.setWidth(LengthUnits.toIntLength(xml.getValue()));
                    break;

                case 39: // rel-column-width
                    // parseStarValue converts the relative width; the result replaces the
                    // Integer.MIN_VALUE default.
                    columnStyle.setRelWidth(LengthUnits.parseStarValue(xml.getValue()));
                    break;

                case 40: // use-optimal-column-width
                    // 2 means true and 1 false, leaving ColumnStyle's 0 for an absent attribute.
                    columnStyle.setUseOptimalWidth(xml.getBooleanValue()
                        ? 2
                        : 1);
                    break;

                case 0: // break-before
                case 1: // break-after
                    // Column breaks are recognised but only raise a warning.
                    reader.warnUnsupportedNode(256,
                        false, "style:table-column-properties");
                    break;

                default:
                    reader.warnUnexpectedTag("style:table-column-properties",
                        xml.getLocalName());
                    break;
            }
        }
    }

    /**
     * Positions are shared by every reader here: 0 to 12 mainly table, 13 to 16 row, 17 to 37 cell
     * and 38 to 40 column, with break-before, break-after, writing-mode, background-color and
     * shadow reused across readers. The switches depend on these indices, so the order must not
     * change.
     */
    private static final KeywordTable styleAttributeNames = new KeywordTable(
        "break-before",
        "break-after",
        "align",
        "width",
        "rel-width",
        "writing-mode",
        "background-color",
        "may-break-between-rows",
        "keep-with-next",
        "page-number",
        "shadow",
        "border-model",
        "display",
        "min-row-height",
        "row-height",
        "keep-together",
        "use-optimal-row-height",
        "glyph-orientation-vertical",
        "vertical-align",
        "wrap-option",
        "border-line-width",
        "border-line-width-bottom",
        "border-line-width-left",
        "border-line-width-right",
        "border-line-width-top",
        "cell-protect",
        "decimal-places",
        "diagonal-bl-tr",
        "diagonal-bl-tr-widths",
        "diagonal-tl-br",
        "diagonal-tl-br-widths",
        "direction",
        "print-content",
        "repeat-content",
        "rotation-align",
        "rotation-angle",
        "shrink-to-fit",
        "text-align-source",
        "column-width",
        "rel-column-width",
        "use-optimal-column-width");
}
