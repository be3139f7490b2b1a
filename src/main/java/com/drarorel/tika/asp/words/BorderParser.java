/*
 * Parses a space-separated border value into a line width in centimetres, a line style code and a
 * colour, then turns those into a Border with an optional text distance. parseBorderValue fills an
 * existing parser or creates a new one, and toBorder reads its fields.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class BorderParser
{
    /**
     * Tokens are classified by content, not position: "0.5pt solid #000000" gives a width from
     * 0.5pt converted to centimetres, a style code for solid and a colour from #000000. A later
     * length or colour replaces an earlier one, while lineStyle is set only while it is still 0.
     */
    static BorderParser parseBorderValue(BorderParser parser, String value)
    {
        if (parser == null)
        {
            parser = new BorderParser();
        }

        // "none" only resets lineStyle; a reused parser keeps its earlier width and shading.
        if (("none".equals(value)))
        {
            parser.lineStyle = 0;
        }
        else
        {
            String[] vals = MessageFormatter.split(value, ' ');
            for (int i = 0; i < vals.length; i++)
            {
                String propVal = MessageFormatter.trim(vals[i]);

                // A length that converts to zero becomes 0.0034in, so a zero-width token still
                // yields a small nonzero width.
                if ((LengthUnits.isValidLength(propVal)) && (LengthUnits.toCentimeters(propVal) == 0))
                    propVal = "0.0034in";

                if (propVal.startsWith("#") || "transparent".equals(propVal))
                {
                    parser.shading = FieldUtils.parseColor(propVal);
                }
                else if (LengthUnits.isValidLength(propVal))
                {
                    parser.width = LengthUnits.toCentimeters(propVal);
                }
                else if (parser.lineStyle == 0)
                {
                    parser.lineStyle = OdfValueMapper.borderStyleCode(propVal);
                }
            }
        }
        return parser;
    }

    static Border toBorder(BorderParser parser, double paddingCm, boolean hasCustomPadding)
    {
        Border out = new Border();
        if (parser != null)
        {
            out.setLineStyleRaw(parser.lineStyle);
            out.setColorValue(parser.shading);
            out.setRawLineWidth(FieldUtils.computeBorderWidth(out, parser.width));
        }
        // The distance is set only when hasCustomPadding is false; the one-argument overload
        // passes 0 cm, giving a distance of 0.
        if (!hasCustomPadding)
        {
            // Centimetres to points.
            double distPt = paddingCm * 28.34645669291339D;
            // Capped at 31 points before rounding: 0.5 cm gives about 14.17 pt and a distance of
            // 14, while 1.2 cm gives about 34.02 pt and is capped to 31.
            double MAX_BORDER_TEXT_DISTANCE = 31.0D;
            out.setRawDistance(DoubleUtil.roundToInt(distPt > MAX_BORDER_TEXT_DISTANCE ? MAX_BORDER_TEXT_DISTANCE : distPt));
        }

        // Only a border equal to Border.defaultBorder is marked explicit; any other result is
        // returned unmarked.
        if (out.equals(Border.defaultBorder))
            out.markExplicit(true);

        return out;
    }

    static Border toBorder(BorderParser parser)
    {
        return toBorder(parser, 0.0D, false);
    }

    final double getWidth()
    {
        return this.width;
    }

    final int getLineStyle()
    {
        return this.lineStyle;
    }

    final Color2 getShading()
    {
        return this.shading;
    }

    private double width;
    private int lineStyle;
    /**
     * Stays Color2.EMPTY unless a colour token is parsed, and toBorder copies it as is.
     */
    private Color2 shading = Color2.EMPTY;
}
