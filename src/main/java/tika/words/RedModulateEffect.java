/*
 * Scales a color's red channel by the guide value and rounds the product, keeping alpha, green and
 * blue. For example, red 200 with value 0.5 becomes 100. It is written as a redMod guide and
 * reports level 21.
 */
package tika.words;

final class RedModulateEffect extends GuideValue
{
    @Override
    public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue source) /* override sealed */
    {
        return new tika.words.internal.ColorValue(
                source.getAlpha(),
                tika.words.internal.MathUtil.round(source.getRed() * getValue()),
                source.getGreen(),
                source.getBlue());
    }

    @Override
    public final int getLevel() /* override sealed */
    {
        return 21;
    }

    @Override
    protected final GuideValue newInstance() /* override sealed */
    {
        return new RedModulateEffect();
    }

    @Override
    public final void write(String name, DocxPartWriter wordBuilder) /* override sealed */
    {
        writeGuide("redMod", name, getValue(), wordBuilder);
    }
}
