/*
 * Applies a shade transform to a color. Red, green and blue are each changed on their own by
 * shadeComponent, and alpha is carried over unchanged. The transform reports level 26 and writes
 * its value as the "shade" attribute.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

/// <summary>
/// Specifies the shade color transform for a drawing element.
/// </summary>
final class ColorShade extends ScalarValue {
    public ColorShade() {
    }

    public ColorShade(double value) {
        this.setValue(value);
    }

    @Override
    public final com.drarorel.tika.asp.words.internal.Color2 convertText(com.drarorel.tika.asp.words.internal.Color2 color) {
        final int r = this.shadeComponent(color.getRed());
        final int g = this.shadeComponent(color.getGreen());
        final int b = this.shadeComponent(color.getBlue());

        return new com.drarorel.tika.asp.words.internal.Color2(color.getAlpha(), r, g, b);
    }

    @Override
    public final int getLevel() {
        return 26;
    }

    /**
     * Turns the byte into a fraction, multiplies it by the shade value, clamps the product to
     * 0.0–1.0 and converts it back. For example, a fraction of 0.8 with a shade of 0.5 gives 0.4.
     * A shade above 1 can push the product past 1, and the clamp caps it at 1.0.
     */
    private int shadeComponent(int value) {
        final double shade = this.getValue();
        double result = CommonUtil.byteToFraction(value);
        result *= shade;
        result = DoubleUtil.clamp(result, 0.0, 1.0);

        return CommonUtil.fractionToByte(result);
    }

    @Override
    protected final ScalarValue newInstance() {
        // Used by the base class to create a fresh instance, which starts with no value set.
        return new ColorShade();
    }

    @Override
    public final void writeAttribute(String prefix, XmlWriter writer) {
        writeValue("shade", prefix, this.getValue(), writer);
    }
}
