/*
 * The element's default styles consist of one block display property.
 */
package tika.words;

final class HiddenElementHandler3 extends ElementStyleHandler
{
    @Override
    protected final void applyDefaultStyles(FlagHolder tag, CopyOnWritePropertyMap m)
    {
        m.add(new Property("display", ItemSink.BLOCK));
    }
}
