/*
 * Declares white-space with NORMAL as default and accepts five keywords.
 */
package tika.words;

final class WhiteSpaceProperty extends Property2
{
    WhiteSpaceProperty()
    {
        super("white-space", true, ItemSink.NORMAL);
    }

    
    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        if (term.matchesSingle(ItemSink.NORMAL) ||
            term.matchesSingle(ItemSink.PRE) ||
            term.matchesSingle(ItemSink.NOWRAP) ||
            term.matchesSingle(ItemSink.PRE_WRAP) ||
            term.matchesSingle(ItemSink.PRE_LINE))
            return true;

        return false;
    }

    @Override
    final void applyToCell(PropertyValue value, CellFormat cellFormat)
    {
        value.getCount();
        // Only the first term is read: NOWRAP turns cell wrapping off, and NORMAL, PRE or any
        // other first term turns it on.
        cellFormat.setWrapText(!value.getFirstTerm().matchesSingle(ItemSink.NOWRAP));
    }
}
