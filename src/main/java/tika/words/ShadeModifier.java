/*
 * Color modifier that multiplies the red, green and blue components by its value and leaves alpha
 * unchanged. It reports level 26 and is written as a "shade" guide.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class ShadeModifier extends GuideValue {
    
    public ShadeModifier() {
    }
    
    public ShadeModifier(double value) {
        setValue(value);
    }
    
    @Override
    public final ColorValue apply(ColorValue c) {
        int r = scaleComponent(c.getRed());
        int g = scaleComponent(c.getGreen());
        int b = scaleComponent(c.getBlue());
        return new ColorValue(c.getAlpha(), r, g, b);
    }
    
    @Override
    public final int getLevel() {
        return 26;
    }
    
    private int scaleComponent(int p) {
        // Each component is turned into a fraction, scaled and clamped to the range 0 to 1, then
        // turned back. Values above 1 cannot push a component past full intensity, and a value of
        // 0 gives a fraction of 0.
        double d = CollectionUtil.byteToFraction(p);
        return CollectionUtil.fractionToByte(MathUtil.clamp(d * this.getValue(), 0.0d, 1.0d));
    }
    
    @Override
    protected final GuideValue newInstance() {
        return new ShadeModifier();
    }
    
    @Override
    public final void write(String name, XmlWriter writer) {
        writeGuide("shade", name, this.getValue(), writer);
    }
}
