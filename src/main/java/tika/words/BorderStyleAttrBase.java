/*
 * Base for the side style properties: each defaults to none and accepts a term only if it has one
 * of ten keywords: none, hidden, dotted, dashed, solid, double, groove, ridge, inset or outset.
 */
package tika.words;

abstract class BorderStyleAttrBase extends Property2
{
    protected BorderStyleAttrBase(String name)
    {
        super(name, false, ItemSink.NONE);
    }

    @Override
    protected final boolean matches(ItemSink term)
    {
        if (!term.hasType(ItemSink.NONE) && !term.hasType(ItemSink.HIDDEN) && !term.hasType(ItemSink.DOTTED) &&
            !term.hasType(ItemSink.DASHED) && !term.hasType(ItemSink.SOLID) && !term.hasType(ItemSink.DOUBLE) &&
            !term.hasType(ItemSink.GROOVE) && !term.hasType(ItemSink.RIDGE) && !term.hasType(ItemSink.INSET) &&
            !term.hasType(ItemSink.OUTSET))
        {
            return false;
        }

        return true;
    }
}
