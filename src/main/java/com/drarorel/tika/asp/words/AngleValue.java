/*
 * Holds a CSS angle in degrees, writes it back as the formatted number followed by "deg", and
 * compares it with other angles using a tolerance instead of exact equality.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;

final class AngleValue extends CssValue {

    private double degrees;

    AngleValue(double degrees) {
        super(10, degrees);
        
        this.degrees = degrees;
    }

    
    @Override
    final void appendTo(StringBuilder sb) {
        NodeUtils.appendFormat(sb, "{0}deg",
            new Object[]{IntParser.formatDouble(degrees)});
    }

    @Override
    protected final boolean equalsValue(CssValue value) {
        if (!(value instanceof AngleValue)) {
            return false;
        }

        AngleValue asVal = (AngleValue) value;
        // Degrees go through DoubleUtil.areEqual with a 0.005 tolerance rather than ==, and any
        // value that is not an angle is unequal.
        return DoubleUtil.areEqual(degrees, asVal.degrees, 0.005);
    }

    final double getDegrees() {
        return degrees;
    }
}
