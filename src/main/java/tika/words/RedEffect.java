/*
 * Sets a color's red channel to the guide value times 255, rounded, keeping alpha, green and blue.
 * For example, a value of 0.2 gives red 51 whatever the input red was. It is written as a red
 * guide and reports level 20.
 */
package tika.words;

final class RedEffect extends GuideValue
{
    @Override
    public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue source) /* override sealed */
    {
        return new tika.words.internal.ColorValue(
                source.getAlpha(),
                tika.words.internal.MathUtil.round(255.0 * getValue()),
                source.getGreen(),
                source.getBlue());
    }

    @Override
    public final int getLevel() /* override sealed */
    {
        return 20;
    }

    @Override
    protected final GuideValue newInstance() /* override sealed */
    {
        return new RedEffect();
    }

    @Override
    public final void write(String name, DocxPartWriter wordBuilder) /* override sealed */
    {
        writeGuide("red", name, getValue(), wordBuilder);
    }
}
