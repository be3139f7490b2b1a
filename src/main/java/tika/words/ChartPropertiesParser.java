package tika.words;

/**
 * Reads the attributes and children of a style:chart-properties element into the holder's property
 * store, keyed by integer property id.
 */
final class ChartPropertiesParser {
    static void parse(OdtReader odtReader, ChartPropertiesHolder holder) {
        var reader = odtReader.getXmlReader();
        // attributes of style:chart-properties; angles and percentages are 16.16 fixed-point values
        while (reader.hasNext()) {
            // Case labels are positions in attributeNames, not property ids. The two match for the
            // first nine names. After that most ids run one higher, because id 9 holds the label
            // separator read from the child element. Inserting or reordering names in
            // attributeNames changes which case each attribute hits.
            switch (ChartPropertiesParser.attributeNames.indexOf(reader.getLocalName())) {
                case 0:
                    // Angle example: a raw 16.16 value of 5898240 gives 5898240 / 65536 = 90.0,
                    // the same as the default for id 0.
                    holder.getProperties().put(0, FieldUtils.parseAngle(reader.getValue()) / 65536.0);
                    break;
                case 1:
                    holder.getProperties().put(1, reader.getIntValue());
                    break;
                case 2:
                    holder.getProperties().put(2, reader.getIntValue());
                    break;
                case 3:
                    holder.getProperties().put(3, ValueParsers.parseLabelPlacement(reader.getValue()));
                    break;
                case 4:
                    holder.getProperties().put(4, ValueParsers.parseBoundedDouble(reader.getValue()));
                    break;
                case 5:
                    holder.getProperties().put(5, reader.getIntValue());
                    break;
                case 6:
                    holder.getProperties().put(6, ValueParsers.parseDataLabelType(reader.getValue()));
                    break;
                case 7:
                    holder.getProperties().put(7, reader.getIntValue());
                    break;
                case 8:
                    holder.getProperties().put(8, reader.getIntValue());
                    break;
                case 9:
                    // deep is stored under id 10, the id SeriesStyle2.isDeep reads.
                    holder.getProperties().put(10, reader.getIntValue());
                    break;
                case 10:
                    holder.getProperties().put(11, reader.getIntValue());
                    break;
                case 11:
                    holder.getProperties().put(12, ValueParsers.parseDataLabelFlags(reader.getValue()));
                    break;
                case 12:
                    holder.getProperties().put(13, reader.getIntValue());
                    break;
                case 13:
                    holder.getProperties().put(14, reader.getDoubleValue());
                    break;
                case 14:
                    holder.getProperties().put(15, reader.getValue());
                    break;
                case 15:
                    holder.getProperties().put(16, reader.getDoubleValue());
                    break;
                case 16:
                    holder.getProperties().put(14, FieldUtils.parsePercent(reader.getValue()) / 65536.0);
                    break;
                case 17:
                    holder.getProperties().put(18, reader.getIntValue());
                    break;
                case 18:
                    holder.getProperties().put(19, reader.getDoubleValue());
                    break;
                case 19:
                    holder.getProperties().put(20, reader.getValue());
                    break;
                case 20:
                    holder.getProperties().put(21, reader.getBooleanValue());
                    break;
                case 21:
                    holder.getProperties().put(22, reader.getIntValue());
                    break;
                case 22:
                    // Percent example: a raw value of 3276800 gives 3276800 / 65536 = 50.0.
                    holder.getProperties().put(23, FieldUtils.parsePercent(reader.getValue()) / 65536.0);
                    break;
                case 23:
                    holder.getProperties().put(24, reader.getIntValue());
                    break;
                case 24:
                    // interpolation is stored under id 25, the id SeriesStyle2.getInterpolation
                    // reads.
                    holder.getProperties().put(25, ValueParsers.parseSplineType(reader.getValue()));
                    break;
                case 25:
                    holder.getProperties().put(26, reader.getDoubleValue());
                    break;
                case 26:
                    holder.getProperties().put(27, reader.getBooleanValue());
                    break;
                case 27:
                    holder.getProperties().put(28, reader.getIntValue());
                    break;
                case 28:
                    holder.getProperties().put(29, ValueParsers.parseStaggering(reader.getValue()));
                    break;
                case 29:
                    holder.getProperties().put(30, ValueParsers.parseSymbolType(reader.getValue()));
                    break;
                case 30:
                    holder.getProperties().put(31, ValueParsers.parseSymbolType(reader.getValue()));
                    break;
                case 31:
                    holder.getProperties().put(32, reader.getIntValue());
                    break;
                case 32:
                    holder.getProperties().put(33, reader.getIntValue());
                    break;
                case 33:
                    holder.getProperties().put(34, reader.getIntValue());
                    break;
                case 34:
                    holder.getProperties().put(35, reader.getDoubleValue());
                    break;
                case 35:
                    holder.getProperties().put(36, reader.getIntValue());
                    break;
                case 36:
                    holder.getProperties().put(37, reader.getDoubleValue());
                    break;
                case 37:
                    holder.getProperties().put(38, reader.getDoubleValue());
                    break;
                case 38:
                    holder.getProperties().put(39, reader.getBooleanValue());
                    break;
                case 39:
                    // percentage and pie-offset are not stored in list order. percentage goes to
                    // 41, which SeriesStyle2.isPercentage reads, and pie-offset goes to 40.
                    holder.getProperties().put(41, reader.getIntValue());
                    break;
                case 40:
                    holder.getProperties().put(40, reader.getBooleanValue());
                    break;
                case 41:
                    holder.getProperties().put(42, ValueParsers.parseAxisType(reader.getValue()));
                    break;
                case 42:
                    holder.getProperties().put(43, reader.getIntValue());
                    break;
                case 43:
                    holder.getProperties().put(44, reader.getIntValue());
                    break;
                case 44:
                    holder.getProperties().put(45, reader.getIntValue());
                    break;
                case 45:
                    holder.getProperties().put(46, ValueParsers.parseGroupingType(reader.getValue()));
                    break;
                case 46:
                    // solid-type takes id 48 and sort-by-x-values keeps 47; the ids are not in
                    // list order here.
                    holder.getProperties().put(48, ValueParsers.parseAlignment(reader.getValue()));
                    break;
                case 47:
                    holder.getProperties().put(47, reader.getIntValue());
                    break;
                case 48:
                    holder.getProperties().put(49, reader.getBooleanValue());
                    break;
                case 49:
                    holder.getProperties().put(50, reader.getBooleanValue());
                    break;
                case 50:
                    holder.getProperties().put(51, reader.getIntValue());
                    break;
                case 51:
                    // symbol-height, and symbol-width below, are stored as points rather than as
                    // the raw length string.
                    holder.getProperties().put(52, LengthUnits.toPoints(reader.getValue()));
                    break;
                case 52:
                    holder.getProperties().put(53, ValueParsers.parseColorIndex(reader.getValue()));
                    break;
                case 53:
                    holder.getProperties().put(54, ValueParsers.parseLineStyle(reader.getValue()));
                    break;
                case 54:
                    holder.getProperties().put(55, LengthUnits.toPoints(reader.getValue()));
                    break;
                case 55:
                    holder.getProperties().put(56, reader.getIntValue());
                    break;
                case 56:
                    holder.getProperties().put(57, reader.getIntValue());
                    break;
                case 57:
                    // tick-mark-position is stored under id 62. The four tick-marks-* attributes
                    // that follow keep their list positions, 58 to 61, as ids.
                    holder.getProperties().put(62, ValueParsers.parseFillMode(reader.getValue()));
                    break;
                case 58:
                    holder.getProperties().put(58, reader.getIntValue());
                    break;
                case 59:
                    holder.getProperties().put(59, reader.getIntValue());
                    break;
                case 60:
                    holder.getProperties().put(60, reader.getIntValue());
                    break;
                case 61:
                    holder.getProperties().put(61, reader.getIntValue());
                    break;
                case 62:
                    holder.getProperties().put(63, ValueParsers.parseRotationMode(reader.getValue()));
                    break;
                case 63:
                    holder.getProperties().put(64, reader.getIntValue());
                    break;
                case 64:
                    holder.getProperties().put(65, reader.getIntValue());
                    break;
                case 65:
                    holder.getProperties().put(66, FieldUtils.parseAngle(reader.getValue()) / 65536.0);
                    break;
                case 66:
                case 67:
                    // direction and line-break are reported as an unsupported node rather than an
                    // unknown attribute, and nothing is stored for them.
                    odtReader.warnUnsupportedNode(256, false, "style:chart-properties");
                    break;
                default:
                    // Unknown attributes, including names meant for child elements such as
                    // label-separator, only produce a warning. The loop then goes on with the next
                    // attribute.
                    odtReader.warnUnsupportedAttribute("style:chart-properties", reader.getLocalName());
                    break;
            }
        }
       /*
        region 子级
        */

        reader.enterChildren();
        // In the child loop, label-separator fills id 9, symbol-image only warns, and any other
        // child is skipped.
        while (reader.isElement("chart-properties")) {
            switch (ChartPropertiesParser.attributeNames.indexOf(reader.getLocalName())) {
                case 68:
                    holder.getProperties().put(9, ChartPropertiesParser.parseLabelSeparator(odtReader));
                    break;
                case 69:
                    odtReader.warnUnsupportedNode(1, true, "chart:chart-properties");
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
        //endregion
    }

    /**
     * Returns the text of a p child. If there is none, the separator stays a single space; with
     * several p children the last one wins. Other children are skipped.
     */
    private static String parseLabelSeparator(OdtReader odtReader) {
        var label = " ";
        while (odtReader.getXmlReader().isElement("label-separator")) {
            switch (ChartPropertiesParser.attributeNames.indexOf(odtReader.getXmlReader().getLocalName())) {
                case 70:
                    label = odtReader.getXmlReader().getText();
                    break;
                default:
                    odtReader.getXmlReader().skipElement();
                    break;
            }
        }
        return label;
    }

    /**
     * Positions in this list are the case labels in parse and parseLabelSeparator. Indexes 0 to 67
     * are attribute names and 68 to 70 are child element names. Moving an entry sends it to a
     * different case and so a different property id.
     */
    private static final tika.words.internal.KeywordTable attributeNames = new tika.words.internal.KeywordTable(
            "angle-offset", "auto-position", "auto-size", "axis-label-position", "axis-position", "connect-bars", "data-label-number", "data-label-symbol", "data-label-text", "deep",
            "display-label", "error-category", "error-lower-indicator", "error-lower-limit", "error-lower-range", "error-margin", "error-percentage", "error-upper-indicator", "error-upper-limit"
            , "error-upper-range", "gap-width", "group-bars-per-axis", "hole-size", "include-hidden-cells", "interpolation", "interval-major", "interval-minor-divisor", "japanese-candle-stick",
            "label-arrangement", "label-position", "label-position-negative", "lines", "link-data-style-to-source", "logarithmic", "maximum", "mean-value", "minimum", "origin", "overlap",
            "percentage", "pie-offset", "regression-type", "reverse-direction", "right-angled-axes", "scale-text", "series-source", "solid-type", "sort-by-x-values", "spline-order", "spline-resolution",
            "stacked", "symbol-height", "symbol-name", "symbol-type", "symbol-width", "text-overlap", "three-dimensional", "tick-mark-position", "tick-marks-major-inner", "tick-marks-major-outer",
            "tick-marks-minor-inner", "tick-marks-minor-outer", "treat-empty-cells", "vertical", "visible", "rotation-angle", "direction", "line-break", "label-separator", "symbol-image", "p");
}
