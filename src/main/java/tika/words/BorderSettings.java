/*
 * Turns an ODT border value such as a width, color and style into a BorderSettings object, and
 * then into a Border. parse reads space-separated tokens. Each token is sorted into shading, width
 * in centimeters, or line style. toBorder copies those fields onto a new Border. Unless fixedWidth
 * is set, it also sets the border's distance from a margin.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;

/// <summary>
/// The container for the ODT style border.
/// </summary>
final class BorderSettings
{
    /// <summary>
    /// Parses the border value into the specified settings, creating them when null, and returns them.
    /// </summary>
    static BorderSettings parse(BorderSettings settings, String value)
    {
        // Passing existing settings lets several values build up in one object. A fresh object
        // starts with black shading, zero width and line style 0.
        if (settings == null) settings = new BorderSettings();
        if ("none".equals(value))
            settings.lineStyle = 0;
        else
        {
            String[] items = MessageFormatter.split(value, ' ');
            for (int i = 0; i < items.length; i++)
            {
                String item = MessageFormatter.stripQuotes(items[i]);
                //A zero length is replaced by a minimal visible width.
                if (LengthUnits.isValidLength(item) && LengthUnits.toIntLength(item) == 0)
                    item = "0.0034in";
                // The color check comes first, then the length check. Any other token is read as
                // the line style, but only while lineStyle is still 0, so later style tokens are
                // ignored once a nonzero style is set.
                if (item.startsWith("#") || "transparent".equals(item))
                    settings.shading = FieldUtils.parseColor(item);
                else if (LengthUnits.isValidLength(item))
                    settings.width = LengthUnits.toCentimeters(item);
                else if (settings.lineStyle == 0)
                {
                    settings.lineStyle = ValueParser.parseInt(item);
                }
            }
        }

        return settings;
    }

    static Border toBorder(BorderSettings settings, double margin, boolean fixedWidth)
    {
        Border border = new Border();
        // With null settings, only the distance may be changed.
        if (settings != null)
        {
            border.assignLineStyle(settings.lineStyle);
            border.setColorValue(settings.shading);
            border.setLineWidthRaw(FieldUtils.getBorderWidth(border, settings.width));
        }

        if (!fixedWidth)
        {
            //Centimeters to points, capped at 31.
            double scaled = margin * 28.34645669291339;
            // For example, a margin of 2 cm gives about 56.7 points, which is capped to 31.
            if (scaled > 31.0) scaled = 31.0;
            border.setDistanceRaw(MathUtil.roundToInt(scaled));
        }

        if (border.equals(Border.defaultBorder)) border.setNil(true);
        return border;
    }

    static Border toBorderDefault(BorderSettings settings)
    {
        // fixedWidth is false here, so the distance is still set, from a margin of 0.
        return BorderSettings.toBorder(settings, 0.0, false);
    }

    final double getWidth()
    {
        return width;
    }

    final int getLineStyle()
    {
        return lineStyle;
    }

    final ColorValue getShading()
    {
        return shading;
    }
    private ColorValue shading = ColorValue.BLACK_KEY;
    private double width;
    private int    lineStyle;
}
