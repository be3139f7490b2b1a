/*
 * Gives the element block display with block styles, bold weight and a fixed 0.83 font size, the
 * size Heading1Handler uses at four sectioning levels.
 */
package tika.words;

final class Heading5Handler extends ElementStyleHandler
{
    @Override
    protected final void applyDefaultStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        m.add(new Property("display", ItemSink.BLOCK));
        applyBlockStyles(tag, m, false);
    }

    @Override
    protected final void applyFontStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        m.add(new Property("font-size", new LengthValue2(0.83, 7)));
        m.add(new Property("font-weight", ItemSink.BOLD));
    }
}
