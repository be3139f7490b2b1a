/*
 * Marks the element's text italic as its single default style.
 */
package tika.words;

final class ItalicTagHandler extends ElementStyleHandler
{
    @Override
    protected final void applyDefaultStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        m.add(new Property("font-style", ItemSink.ITALIC));
    }
}
