/*
 * Splits a VML value into a number and a trailing unit once, in the constructor, then answers kind
 * questions (angle, distance, fixed, percent) from the stored valid flag and unit. The conversion
 * methods switch on the unit's position in UNITS and return 0 for units they do not handle. toEmu
 * builds on toPoints. setUnit replaces the unit after parsing, which changes every later check and
 * conversion.
 */
package com.drarorel.tika.asp.words;

/**
 * Parsed length such as "12.5pt": a numeric prefix followed by a unit suffix. Helpers convert it
 * to points, EMUs, angles, percents or fixed values.
 */
final class VmlLengthValue
{
    VmlLengthValue(String source)
    {
    	// The raw source is kept only to fill the message templates in the conversion methods.
    	text = source;
    	
        // An empty source leaves number 0, valid false and unit "", so every check that needs
        // valid fails while isUnitless still holds.
        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(source, ""))
        {
            // Scan back to the last digit. Everything up to it is the number and the rest is the
            // unit, e.g. "12.5pt" gives i = 3, number 12.5, unit "pt". With no digit at all, i
            // ends at -1 and the whole string becomes the unit.
            int i = source.length() - 1;
            while (i >= 0)
            {
                if (source.charAt(i) >= '0' && source.charAt(i) <= '9')
                    break;

                i -= 1;
            }

            int numberLength = 0 + (i + 1);
            number = com.drarorel.tika.asp.words.internal.IntParser.parseDouble(source.substring(0, numberLength));
            // valid depends only on the number part, so an unknown unit such as "12xy" still
            // leaves valid true, and the kind checks reject it by its unit.
            valid = !Double.isNaN(number);

            int unitStart = i + 1;
            int unitLength = source.length() - i - 1;
            // The unit is normalized before it is stored, so the equality checks below compare
            // against the normalized form.
            unit = com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(source.substring(unitStart, unitStart + unitLength));
        }
    }

    /**
     * Used only by getFixedValue, to tell a unitless number (scaled) from an "f"-suffixed one
     * (rounded).
     */
    private boolean isPlainNumber()
    {
        if (valid && isUnitless())
            return true;

        return false;
    }

    final boolean isAngle()
    {
        // For example, "30fd", "30f" and "30" pass, while "30pt" fails.
        if (valid && ("fd".equals(unit) || "f".equals(unit) || isUnitless()))
            return true;

        return false;
    }

    final boolean isDistance()
    {
        // For example, "2cm" and "5" pass, while "5%" and "3em" fail.
        if (valid && (isAbsoluteUnit() || isUnitless() || isZero()))
            return true;

        return false;
    }

    private boolean isAbsoluteUnit()
    {
        // Only these five count as absolute; toPoints has a conversion case for each of them.
        if ("in".equals(unit)
            || "px".equals(unit)
            || "pt".equals(unit)
            || "mm".equals(unit)
            || "cm".equals(unit)) {
            return true;
        }

        return false;
    }

    final boolean isFixed()
    {
        if (valid && ("f".equals(unit) || isUnitless()))
            return true;

        return false;
    }

    final boolean isPercent()
    {
        // For example, "5%" and "0" pass, but "5" fails because it is neither a percent nor zero.
        if (valid && ("%".equals(unit) || isZero()))
            return true;

        return false;
    }

    private boolean isZero()
    {
        // This requires no unit, so "0pt" is not zero here, although it still passes isDistance by
        // its unit.
        if (number == 0 && isUnitless())
            return true;

        return false;
    }

    final boolean isUnitless()
    {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(unit, "");
    }

    final int toEmu()
    {
        // One point is 12700 EMU, so "1in" (72 pt) gives 914400.
        return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(toPoints() * 12700.0);
    }

    final String getUnit()
    {
        return unit;
    }

    final void setUnit(String value)
    {
        unit = value;
    }

    final double toPoints()
    {
        isDistance();
        com.drarorel.tika.asp.words.internal.MessageFormatter.format(IMPOSSIBLE_DISTANCE, text);

        // Cases follow the UNITS indexes. "fd", "f" and unknown units fall to default and yield 0.
        switch (UNITS.indexOf(unit))
        {
            case 0:
                // No suffix means points by default.
                return number ;
            case 1:
                return com.drarorel.tika.asp.words.internal.NodeUtils.pixelToPoint(number );
            case 2:
                // Already in points.
                return number ;
            case 3:
                // An inch is 72 points, so "2in" gives 144.
                return number  * 72;
            case 4:
                // There are 25.4 mm per inch, so "25.4mm" converts to 72 points.
                return number  * (72 / 25.4);
            case 5:
                // There are 2.54 cm per inch, so "2.54cm" gives 72 points.
                return number  * (72 / 2.54);
            default:
                return 0;
        }
    }

    final FlaggedInt toPointLength()
    {
        // Goes through toPoints, so a unit that toPoints does not handle yields convertPoints(0).
        // The flag passed is always false.
        return new FlaggedInt(com.drarorel.tika.asp.words.internal.NodeUtils.convertPoints(toPoints()), false);
    }

    final int getAngle()
    {
        isAngle();
        com.drarorel.tika.asp.words.internal.MessageFormatter.format(IMPOSSIBLE_ANGLE, text);

        switch (UNITS.indexOf(unit))
        {
            case 0:
                // Unitless angles are scaled by 65536, e.g. "45" gives 2949120. "fd" and "f"
                // values are only rounded.
                return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(number * 65536.0);
            case 6:
            case 7:
                // For example, "30fd" returns 30, with no scaling.
                return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(number );
            default:
                // Absolute units such as "pt" land here and return 0 even though they are valid
                // lengths.
                return 0;
        }
    }

    final int getPercent()
    {
        isPercent();
        com.drarorel.tika.asp.words.internal.MessageFormatter.format(IMPOSSIBLE_PERCENT, text);

        // A unitless 0 also counts as a percent and returns 0.
        if (isPercent())
            return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(number );

        return 0;
    }

    final int getFixedValue()
    {
        isFixed();
        com.drarorel.tika.asp.words.internal.MessageFormatter.format(IMPOSSIBLE_FIXED, text);

        // Checked again so that a non-fixed value, such as "5pt", returns 0 instead of its number.
        if (isFixed())
        {
            // Plain numbers are scaled by 65536 ("0.5" gives 32768). With an "f" suffix the number
            // is only rounded ("32768f" gives 32768).
            if (isPlainNumber())
                return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(number  * 65536.0);
            else
                return com.drarorel.tika.asp.words.internal.DoubleUtil.roundToInt(number );
        }

        return 0;
    }

    private static final String IMPOSSIBLE_DISTANCE = "'{0}' is not a valid distance value.";
    private static final String IMPOSSIBLE_ANGLE = "'{0}' is not a valid degrees value.";
    private static final String IMPOSSIBLE_PERCENT = "'{0}' is not a valid percent value.";
    private static final String IMPOSSIBLE_FIXED = "'{0}' is not a valid fixed value.";    
    
    /**
     * Order matters: toPoints and getAngle switch on these indexes ("" is 0, "fd" is 6, "f" is 7).
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable UNITS = new com.drarorel.tika.asp.words.internal.KeywordTable("",
    			"px", // UNIT_PIXEL
                "pt", // UNIT_POINT
                "in", // UNIT_INCH
                "mm", // UNIT_MILLIMETER
                "cm", // UNIT_CENTIMETER
                "fd", // UNIT_DEGREE
                "f"); // UNIT_FIXED
    
    private String text;
    private double number;
    /**
     * Stays false for an empty source and for a number part that parses to NaN.
     */
    private boolean valid;
    /**
     * Defaults to "" so a value built from an empty string reports itself unitless.
     */
    private String unit = "";
}
