/*
 * Declares visibility with VISIBLE as default and accepts only the VISIBLE, HIDDEN and COLLAPSE
 * keywords; it adds no apply behavior.
 */
package tika.words;

final class VisibilityProperty extends Property2
{
    VisibilityProperty()
    {
        super("visibility", true, ItemSink.VISIBLE);
    }


    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        if (term.matchesSingle(ItemSink.VISIBLE) ||
            term.matchesSingle(ItemSink.HIDDEN) ||
            term.matchesSingle(ItemSink.COLLAPSE))
            return true;

        return false;
    }
}
