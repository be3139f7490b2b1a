/*
 * Copies the attributes of one graphic-properties element into a margin style. Borders and padding
 * go to the style's own borders and margins, and the clip sets its four sizes. Fill, stroke, wrap
 * and shadow values are gathered as keyed entries in one PropertySource. Attributes are handled
 * one at a time, child elements are skipped afterwards, and the gathered properties are attached
 * last.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the style:graphic-properties element of an ODF graphic style: the borders and padding
 * of the frame, the image clip (kept as the style's four sizes) and the fill, stroke, wrap and
 * shadow attributes, kept as shape attributes that frames and shapes of the style copy. Child
 * elements are skipped.
 */
final class GraphicPropertiesReader
{
    private GraphicPropertiesReader()
    {
    }

    static void readGraphicProperties(OdfReaderContext context, MarginStyle style)
    {
        ReaderCursor reader = context.getXmlReader();
        // The properties are collected locally and attached only at the end if there are any, so
        // an element with none of these attributes never calls setProperties.
        PropertySource props = new PropertySource();

        while (reader.moveToNextAttribute())
        {
            // Border and padding attributes are tried first; when one of them consumes the
            // attribute, the table lookup is skipped.
            if (OdfReaderContext.parseBorderAttributes(reader, style.getBorders())
                    || OdfReaderContext.parsePaddingAttributes(reader, style.getMargins()))
                continue;

            String value = reader.getValue();
            // The case numbers follow the order of ATTRIBUTES, so reordering that table changes
            // which key each name sets; any index outside 0 to 12 is ignored.
            switch (ATTRIBUTES.indexOf(reader.getLocalName()))
            {
                case 0: // clip
                    readClip(style, value);
                    break;
                case 1: // fill
                    // Any value other than "none", such as "solid" or "gradient", turns the fill
                    // on; stroke follows the same rule.
                    props.set(443, !"none".equals(value));
                    break;
                case 2: // fill-color
                    props.set(385, FieldUtils.parseColor(value));
                    break;
                case 3: // opacity
                    props.set(386, FieldUtils.parseOpacity(value));
                    break;
                case 4: // stroke
                    props.set(508, !"none".equals(value));
                    break;
                case 5: // stroke-color
                    props.set(448, FieldUtils.parseColor(value));
                    break;
                case 6: // stroke-width
                    // The length is converted to points first and then to EMU, so "2pt" is stored
                    // as the EMU value of 2 points.
                    props.set(459, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToEmu(LengthUnits.toPoints(value)));
                    break;
                case 7: // stroke-opacity
                    props.set(449, FieldUtils.parseOpacity(value));
                    break;
                case 8: // wrap
                    readWrap(props, value);
                    break;
                case 9: // run-through
                    // Only "background" gives true, and "foreground" gives false; likewise only
                    // "visible" turns the shadow on.
                    props.set(954, "background".equals(value));
                    break;
                case 10: // shadow
                    props.set(574, "visible".equals(value));
                    break;
                case 11: // shadow-color
                    props.set(513, FieldUtils.parseColor(value));
                    break;
                case 12: // shadow-opacity
                    props.set(516, FieldUtils.parseOpacity(value));
                    break;
                default:
                    break;
            }
        }

        while (reader.moveToNextChild("graphic-properties"))
            reader.skip();

        if (props.getCount() > 0)
            style.setProperties(props);
    }

    /**
     * style:wrap gives the wrap type (4097, as OdfValueMapper.wrapRunCode maps it) and, for the
     * one-sided and biggest kinds, the side the text flows on (4098: 1 left, 2 right, 3 largest).
     */
    private static void readWrap(PropertySource props, String value)
    {
        // The wrap code is stored for every value, so "parallel" sets only key 4097.
        props.set(4097, OdfValueMapper.wrapRunCode(value));
        if ("left".equals(value))
            props.set(4098, 1);
        else if ("right".equals(value))
            props.set(4098, 2);
        else if ("biggest".equals(value))
            props.set(4098, 3);
    }

    /**
     * fo:clip is "rect(top right bottom left)" in lengths, commas allowed between them. The
     * sizes are kept in points in the order the crop is applied: right, top, left, bottom. "auto"
     * leaves a side uncropped.
     */
    private static void readClip(MarginStyle style, String value)
    {
        String text = value.trim();
        // A value not in rect(...) form, such as "auto", leaves all four sizes unchanged.
        if (!text.startsWith("rect(") || !text.endsWith(")"))
            return;

        // For "rect(1cm, 2cm, 3cm, auto)" the parts are 1cm, 2cm, 3cm and auto. That gives top 1cm
        // as the second size, right 2cm as the first, bottom 3cm as the fourth and left 0 as the
        // third.
        String[] parts = text.substring(5, text.length() - 1).trim().split("[\\s,]+");
        // A count other than four, such as "rect(1cm 2cm)", changes nothing.
        if (parts.length != 4)
            return;

        style.setSecondSize(clipSize(parts[0]));
        style.setFirstSize(clipSize(parts[1]));
        style.setFourthSize(clipSize(parts[2]));
        style.setThirdSize(clipSize(parts[3]));
    }

    private static double clipSize(String length)
    {
        // Only the exact lowercase word "auto" maps to 0; every other text goes to LengthUnits.
        return "auto".equals(length) ? 0.0D : LengthUnits.toPoints(length);
    }

    private static final KeywordTable ATTRIBUTES = new KeywordTable("clip", "fill", "fill-color", "opacity", "stroke",
            "stroke-color", "stroke-width", "stroke-opacity", "wrap", "run-through", "shadow", "shadow-color",
            "shadow-opacity");
}
