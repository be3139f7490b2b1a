/*
 * Reads the attributes and child elements of an ODF style:chart-properties element from the
 * context's XML reader. Each recognised value is stored in the holder's chart properties under a
 * numeric id. Each attribute local name is looked up in ATTRIBUTE_NAMES, and the resulting index
 * picks a case that converts the text before adding it, using the reader's typed getters,
 * FieldUtils, LengthUnits or ChartAttributeValueParser. Names that are known but not imported, and
 * names with no case, produce warnings on the context instead of values. Child elements are walked
 * after the attributes, and only label-separator yields a value, read by parseLabelSeparator.
 */
package com.drarorel.tika.asp.words;

final class ChartPropertiesParser {
    /**
     * Expects the reader to sit on the chart-properties element. Attributes are consumed first,
     * then the child loop starts from the element itself. Nothing is returned; every result goes
     * either into holder.getChartProperties() or into a warning on the context.
     */
    static void parseChartProperties(OdfReaderContext context, ChartNode holder) {
        var reader = context.getXmlReader();
        // attributes of style:chart-properties; angles and percentages are 16.16 fixed-point values
        while (reader.moveToNextAttribute()) {
            // The case label is the attribute's position in ATTRIBUTE_NAMES, not the stored id.
            // Positions 0 to 8 keep their number. From deep onward the id is usually the position
            // plus one, because id 9 is filled only from the label-separator child. For example,
            // gap-width sits at position 20 and is stored under id 21.
            switch (ChartPropertiesParser.ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    // Angles are stored in degrees; "90" gives 90.0, the same as the default for
                    // id 0.
                    holder.getChartProperties().add(0, (double) FieldUtils.parseAngle(reader.getValue()));
                    break;
                case 1:
                    holder.getChartProperties().add(1, reader.getValueAsBoolean());
                    break;
                case 2:
                    holder.getChartProperties().add(2, reader.getValueAsBoolean());
                    break;
                case 3:
                    // Keyword-valued attributes such as this one go through a dedicated
                    // ChartAttributeValueParser method. Plain numbers use the reader's getIntValue
                    // or getDoubleValue, and flags use getValueAsBoolean.
                    holder.getChartProperties().add(3, ChartAttributeValueParser.parseTickPosition(reader.getValue()));
                    break;
                case 4:
                    holder.getChartProperties().add(4, ChartAttributeValueParser.parseDoubleValue(reader.getValue()));
                    break;
                case 5:
                    holder.getChartProperties().add(5, reader.getValueAsBoolean());
                    break;
                case 6:
                    holder.getChartProperties().add(6, ChartAttributeValueParser.parseDisplayMode(reader.getValue()));
                    break;
                case 7:
                    holder.getChartProperties().add(7, reader.getValueAsBoolean());
                    break;
                case 8:
                    holder.getChartProperties().add(8, reader.getValueAsBoolean());
                    break;
                case 9:
                    // deep is stored under id 10, the id DownBarStyle.isDeep reads.
                    holder.getChartProperties().add(10, reader.getValueAsBoolean());
                    break;
                case 10:
                    holder.getChartProperties().add(11, reader.getValueAsBoolean());
                    break;
                case 11:
                    holder.getChartProperties().add(12, ChartAttributeValueParser.parseErrorCategory(reader.getValue()));
                    break;
                case 12:
                    holder.getChartProperties().add(13, reader.getValueAsBoolean());
                    break;
                case 13:
                    holder.getChartProperties().add(14, reader.getDoubleValue());
                    break;
                case 14:
                    // error-lower-range is stored as the raw attribute text under id 15, with no
                    // parsing. error-upper-range at position 19 is handled the same way under id
                    // 20.
                    holder.getChartProperties().add(15, reader.getValue());
                    break;
                case 15:
                    holder.getChartProperties().add(16, reader.getDoubleValue());
                    break;
                case 16:
                    // parsePercent's result is divided by 65536 to get a plain number. A parsed
                    // value of 655360 is stored as 10.0 under id 17.
                    holder.getChartProperties().add(17, FieldUtils.parsePercent(reader.getValue()) / 65536.0);
                    break;
                case 17:
                    holder.getChartProperties().add(18, reader.getValueAsBoolean());
                    break;
                case 18:
                    holder.getChartProperties().add(19, reader.getDoubleValue());
                    break;
                case 19:
                    holder.getChartProperties().add(20, reader.getValue());
                    break;
                case 20:
                    holder.getChartProperties().add(21, reader.getIntValue());
                    break;
                case 21:
                    holder.getChartProperties().add(22, reader.getValueAsBoolean());
                    break;
                case 22:
                    // hole-size uses the same scaling as error-percentage and lands under id 23; a
                    // parsePercent result of 327680 becomes 5.0.
                    holder.getChartProperties().add(23, FieldUtils.parsePercent(reader.getValue()) / 65536.0);
                    break;
                case 23:
                    holder.getChartProperties().add(24, reader.getValueAsBoolean());
                    break;
                case 24:
                    // interpolation is stored under id 25, the id DownBarStyle.getInterpolation
                    // reads.
                    holder.getChartProperties().add(25, ChartAttributeValueParser.parseCurveType(reader.getValue()));
                    break;
                case 25:
                    holder.getChartProperties().add(26, reader.getDoubleValue());
                    break;
                case 26:
                    holder.getChartProperties().add(27, reader.getIntValue());
                    break;
                case 27:
                    holder.getChartProperties().add(28, reader.getValueAsBoolean());
                    break;
                case 28:
                    holder.getChartProperties().add(29, ChartAttributeValueParser.parseStaggerMode(reader.getValue()));
                    break;
                case 29:
                    // label-position and label-position-negative share one parser and differ only
                    // in target id, 30 and 31.
                    holder.getChartProperties().add(30, ChartAttributeValueParser.parseLabelPlacement(reader.getValue()));
                    break;
                case 30:
                    holder.getChartProperties().add(31, ChartAttributeValueParser.parseLabelPlacement(reader.getValue()));
                    break;
                case 31:
                    holder.getChartProperties().add(32, reader.getValueAsBoolean());
                    break;
                case 32:
                    holder.getChartProperties().add(33, reader.getValueAsBoolean());
                    break;
                case 33:
                    holder.getChartProperties().add(34, reader.getValueAsBoolean());
                    break;
                case 34:
                    holder.getChartProperties().add(35, reader.getDoubleValue());
                    break;
                case 35:
                    holder.getChartProperties().add(36, reader.getValueAsBoolean());
                    break;
                case 36:
                    holder.getChartProperties().add(37, reader.getDoubleValue());
                    break;
                case 37:
                    holder.getChartProperties().add(38, reader.getDoubleValue());
                    break;
                case 38:
                    holder.getChartProperties().add(39, reader.getIntValue());
                    break;
                case 39:
                    // percentage and pie-offset are not stored in list order. percentage goes to
                    // 41, which DownBarStyle.isPercentage reads, and pie-offset goes to 40.
                    holder.getChartProperties().add(41, reader.getValueAsBoolean());
                    break;
                case 40:
                    // pie-offset keeps its own position, 40, as its id and is read as an int, so
                    // it does not collide with percentage at 41.
                    holder.getChartProperties().add(40, reader.getIntValue());
                    break;
                case 41:
                    holder.getChartProperties().add(42, ChartAttributeValueParser.parseRegressionType(reader.getValue()));
                    break;
                case 42:
                    holder.getChartProperties().add(43, reader.getValueAsBoolean());
                    break;
                case 43:
                    holder.getChartProperties().add(44, reader.getValueAsBoolean());
                    break;
                case 44:
                    holder.getChartProperties().add(45, reader.getValueAsBoolean());
                    break;
                case 45:
                    holder.getChartProperties().add(46, ChartAttributeValueParser.parseSeriesSource(reader.getValue()));
                    break;
                case 46:
                    // solid-type (position 46) and sort-by-x-values (position 47) are swapped in
                    // id order: solid-type goes to 48 and sort-by-x-values to 47. After that,
                    // spline-order resumes the plus-one rule at 49.
                    holder.getChartProperties().add(48, ChartAttributeValueParser.parseSolidType(reader.getValue()));
                    break;
                case 47:
                    holder.getChartProperties().add(47, reader.getValueAsBoolean());
                    break;
                case 48:
                    holder.getChartProperties().add(49, reader.getIntValue());
                    break;
                case 49:
                    holder.getChartProperties().add(50, reader.getIntValue());
                    break;
                case 50:
                    holder.getChartProperties().add(51, reader.getValueAsBoolean());
                    break;
                case 51:
                    // symbol-height is converted with LengthUnits.toPoints and stored as a point
                    // value under id 52. symbol-width at position 54 is converted the same way
                    // under id 55.
                    holder.getChartProperties().add(52, LengthUnits.toPoints(reader.getValue()));
                    break;
                case 52:
                    holder.getChartProperties().add(53, ChartAttributeValueParser.parseSymbolType(reader.getValue()));
                    break;
                case 53:
                    holder.getChartProperties().add(54, ChartAttributeValueParser.parseMarkerStyle(reader.getValue()));
                    break;
                case 54:
                    holder.getChartProperties().add(55, LengthUnits.toPoints(reader.getValue()));
                    break;
                case 55:
                    holder.getChartProperties().add(56, reader.getValueAsBoolean());
                    break;
                case 56:
                    holder.getChartProperties().add(57, reader.getValueAsBoolean());
                    break;
                case 57:
                    // tick-mark-position (position 57) is stored under 62, while the four
                    // tick-marks-* flags at positions 58 to 61 keep ids 58 to 61.
                    // treat-empty-cells then resumes the plus-one rule at 63.
                    holder.getChartProperties().add(62, ChartAttributeValueParser.parseTickMarkPlacement(reader.getValue()));
                    break;
                case 58:
                    holder.getChartProperties().add(58, reader.getValueAsBoolean());
                    break;
                case 59:
                    holder.getChartProperties().add(59, reader.getValueAsBoolean());
                    break;
                case 60:
                    holder.getChartProperties().add(60, reader.getValueAsBoolean());
                    break;
                case 61:
                    holder.getChartProperties().add(61, reader.getValueAsBoolean());
                    break;
                case 62:
                    holder.getChartProperties().add(63, ChartAttributeValueParser.parseEmptyCellTreatment(reader.getValue()));
                    break;
                case 63:
                    holder.getChartProperties().add(64, reader.getValueAsBoolean());
                    break;
                case 64:
                    holder.getChartProperties().add(65, reader.getValueAsBoolean());
                    break;
                case 65:
                    // rotation-angle is parsed like angle-offset and stored as a double under 66,
                    // the highest id this method writes from attributes.
                    holder.getChartProperties().add(66, (double) FieldUtils.parseAngle(reader.getValue()));
                    break;
                case 66:
                // direction and line-break are recognised but not imported; each raises
                // warnImportCurrentTag with code 256 and stores nothing.
                case 67:
                    context.warnImportCurrentTag(256, false, "style:chart-properties");
                    break;
                default:
                    // Any name without a case here is reported as unexpected and nothing is stored
                    // for it. This includes the child-only names at positions 68 to 70 if they
                    // appear as attributes.
                    context.warnUnexpectedTag("style:chart-properties", reader.getLocalName());
                    break;
            }
        }
       /*
        region 子级
        */

        reader.moveToElement();
        // moveToElement above returns the reader from its last attribute to the element, so
        // moveToNextChild walks the element's children up to its chart-properties end tag. Only
        // label-separator produces a value, stored under id 9; symbol-image raises a warning with
        // code 1, and every other child is skipped whole.
        while (reader.moveToNextChild("chart-properties")) {
            switch (ChartPropertiesParser.ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 68:
                    holder.getChartProperties().add(9, ChartPropertiesParser.parseLabelSeparator(context));
                    break;
                case 69:
                    context.warnImportCurrentTag(1, true, "chart:chart-properties");
                    break;
                default:
                    // skipElement consumes the whole subtree, so the next moveToNextChild call
                    // lands on the following sibling.
                    reader.skipElement();
                    break;
            }
        }
        //endregion
    }

    /**
     * Starts from a single space, which is returned when the element has no p child. Each p
     * child's text replaces the previous one, so with p children reading ";" then "," the result
     * is ",". Other children are skipped, and the label-separator end tag ends the loop.
     */
    private static String parseLabelSeparator(OdfReaderContext context) {
        var label = " ";
        while (context.getXmlReader().moveToNextChild("label-separator")) {
            switch (ChartPropertiesParser.ATTRIBUTE_NAMES.indexOf(context.getXmlReader().getLocalName())) {
                case 70:
                    label = context.getXmlReader().readElementText();
                    break;
                default:
                    context.getXmlReader().skipElement();
                    break;
            }
        }
        return label;
    }

    /**
     * Positions in this table are the case labels used above: 0 to 67 are attribute names and 68
     * to 70 are child element names. Inserting or removing a name shifts every later position and
     * rewires all the switch cases after it.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable ATTRIBUTE_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "angle-offset", "auto-position", "auto-size", "axis-label-position", "axis-position", "connect-bars", "data-label-number", "data-label-symbol", "data-label-text", "deep",
            "display-label", "error-category", "error-lower-indicator", "error-lower-limit", "error-lower-range", "error-margin", "error-percentage", "error-upper-indicator", "error-upper-limit"
            , "error-upper-range", "gap-width", "group-bars-per-axis", "hole-size", "include-hidden-cells", "interpolation", "interval-major", "interval-minor-divisor", "japanese-candle-stick",
            "label-arrangement", "label-position", "label-position-negative", "lines", "link-data-style-to-source", "logarithmic", "maximum", "mean-value", "minimum", "origin", "overlap",
            "percentage", "pie-offset", "regression-type", "reverse-direction", "right-angled-axes", "scale-text", "series-source", "solid-type", "sort-by-x-values", "spline-order", "spline-resolution",
            "stacked", "symbol-height", "symbol-name", "symbol-type", "symbol-width", "text-overlap", "three-dimensional", "tick-mark-position", "tick-marks-major-inner", "tick-marks-major-outer",
            "tick-marks-minor-inner", "tick-marks-minor-outer", "treat-empty-cells", "vertical", "visible", "rotation-angle", "direction", "line-break", "label-separator", "symbol-image", "p");
}
