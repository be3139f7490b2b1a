/*
 * Accepts list-style-position values: only the INSIDE or OUTSIDE keyword, with OUTSIDE as the
 * default passed to the parent.
 */
package tika.words;

final class ListStylePositionRule extends Property2
{
    ListStylePositionRule() {
        super("list-style-position", true, ItemSink.OUTSIDE);
    }

    @Override
    protected final boolean matches(ItemSink value)
    {
        if (value.isKeyword(ItemSink.INSIDE) ||
            value.isKeyword(ItemSink.OUTSIDE))
            return true;
        else
            return false;
    }
}
