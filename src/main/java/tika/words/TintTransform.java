package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;

final class TintTransform extends GuideValue
{
    public TintTransform() {}

    public TintTransform(double value)
    {
        setValue(value);
    }

    /** 
     Applies a transformation to a color value.
    
     @param p The input value.
     @return A transformed color value.
    */
    @Override
    public final ColorValue apply(ColorValue p)
    {
        int r = tintChannel(p.getRed()), g = tintChannel(
            p.getGreen()), b = tintChannel(p.getBlue());
        // Alpha is kept unchanged, and only the colour channels are tinted.
        return new ColorValue(p.getAlpha(), r, g, b);
    }

    @Override
    public final int getLevel()
    {
        return 27;
    }

    /**
     * A non-negative value blends toward full intensity: 0.2 with 0.5 gives 0.6. A negative value
     * scales toward zero: 0.8 with -0.25 gives 0.6.
     */
    private int tintChannel(int channel)
    {
        double p = CollectionUtil.channelToDouble(channel), lum = getValue();
        if (lum >= 0)
        {
            p = ((p * lum) + (1 - lum));
        }
        else
        {
            p = (p * (1 + lum));
        }
        return CollectionUtil.doubleToChannel(p);
    }

    /** 
     Invoked in subclasses, create a new instance.
    
     @return A new instance of the class.
    */
    @Override
    protected final GuideValue newInstance()
    {
        return new TintTransform();
    }

    /** 
     Writes the tint guide value.
    */
    @Override
    public final void writeTo(String partName,
        DocxPartWriter writer)
    {
        writeGuide("tint", partName, getValue(), writer);
    }
}
