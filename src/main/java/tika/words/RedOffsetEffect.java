/*
 * Shifts a color's red channel by the guide value times 255, rounded, keeping alpha, green and
 * blue. For example, red 100 with value 0.2 becomes 100 + 51 = 151. It is written as a redOff
 * guide and reports level 22.
 */
package tika.words;

final class RedOffsetEffect extends GuideValue
{
    @Override
    public final tika.words.internal.ColorValue apply(tika.words.internal.ColorValue source) /* override sealed */
    {
        return new tika.words.internal.ColorValue(
                source.getAlpha(),
                source.getRed() + tika.words.internal.MathUtil.round(255.0 * getValue()),
                source.getGreen(),
                source.getBlue());
    }

    @Override
    public final int getLevel() /* override sealed */
    {
        return 22;
    }

    @Override
    protected final GuideValue newInstance() /* override sealed */
    {
        return new RedOffsetEffect();
    }

    @Override
    public final void write(String name, DocxPartWriter docxWriter) /* override sealed */
    {
        writeGuide("redOff", name, getValue(), docxWriter);
    }
}
