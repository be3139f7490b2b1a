/*
 * Accepts list-style-image values: either the NONE keyword, which is also the default, or a
 * UrlValue.
 */
package tika.words;

final class ListStyleImageRule extends Property2
{
    ListStyleImageRule() {
        super("list-style-image", true, ItemSink.NONE);
    }

    @Override
    protected final boolean matches(ItemSink value)
    {
        return value.isKeyword(ItemSink.NONE) || 
            value instanceof UrlValue;
    }


}
