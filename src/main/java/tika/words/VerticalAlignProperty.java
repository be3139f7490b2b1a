/*
 * Declares vertical-align with BASELINE as default, checks candidate terms, and maps a keyword
 * term onto a cell's vertical alignment code.
 */
package tika.words;

final class VerticalAlignProperty extends Property2
{
    VerticalAlignProperty()
    {
        super("vertical-align", false, ItemSink.BASELINE);
    }


    @Override
    final void applyToCell(PropertyValue value, CellFormat cellFormat)
    {
        value.getCount();

        ItemSink term;

        // Only value type 0 changes the cell; types 4 and 5, and any other type, leave it
        // untouched.
        switch ((term = value.getFirstTerm()).getValueType())
        {
            case 0:
                // BASELINE and BOTTOM both give 2, TOP gives 0, CENTER gives 1; every other
                // keyword, MIDDLE included, falls through to 1.
                if (term.matchesSingle(ItemSink.BASELINE))
                    cellFormat.setVerticalAlignment(2);
                else if (term.matchesSingle(ItemSink.TOP))
                    cellFormat.setVerticalAlignment(0);
                else
                {
                    if (term.matchesSingle(ItemSink.CENTER))
                        cellFormat.setVerticalAlignment(1);
                    else
                    {
                        if (term.matchesSingle(ItemSink.BOTTOM))
                            cellFormat.setVerticalAlignment(2);
                        else
                            cellFormat.setVerticalAlignment(1);
                    }
                }
                break;

            case 4:
            case 5:
                break;
        }
    }

    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        // Accepts value types 5 and 4 outright, or a term matching one of the eight listed
        // keywords; anything else returns false.
        if ((term.getValueType() == 5) ||
            (term.getValueType() == 4) ||

            term.matchesSingle(ItemSink.BASELINE) ||
            term.matchesSingle(ItemSink.SUB) ||
            term.matchesSingle(ItemSink.SUPER) ||
            term.matchesSingle(ItemSink.TOP) ||
            term.matchesSingle(ItemSink.TEXT_TOP) ||
            term.matchesSingle(ItemSink.MIDDLE) ||
            term.matchesSingle(ItemSink.BOTTOM) ||
            term.matchesSingle(ItemSink.TEXT_BOTTOM))
            return true;

        return false;
    }
}
