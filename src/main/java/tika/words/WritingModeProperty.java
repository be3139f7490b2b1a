/*
 * Declares writing-mode with LR_TB as default, accepts nine keywords, and turns a keyword term
 * into a cell orientation code.
 */
package tika.words;

final class WritingModeProperty extends Property2
{
    WritingModeProperty()
    {
        super("writing-mode", true, ItemSink.LR_TB);
    }


    @Override
    final void applyToCell(PropertyValue value, CellFormat cellFormat)
    {
        value.getCount();
        ItemSink term;

        // Only type-0 terms are used, and the cast expects each of them to be an ExpressionValue
        // whose value ParagraphCssUtils.writingModeCode converts; other types leave orientation
        // unchanged.
        if ((term = value.getFirstTerm()).getValueType() == 0)
            cellFormat.setOrientation(ParagraphCssUtils.writingModeCode(((ExpressionValue)term).getValue()));
    }

    @Override
    protected final boolean isValidValue(ItemSink term)
    {
        if (term.matchesSingle(ItemSink.LR_TB) ||
            term.matchesSingle(ItemSink.RL_TB) ||
            term.matchesSingle(ItemSink.TB_RL) ||
            term.matchesSingle(ItemSink.TB_LR) ||
            term.matchesSingle(ItemSink.BT_RL) ||
            term.matchesSingle(ItemSink.BT_LR) ||
            term.matchesSingle(ItemSink.LR) ||
            term.matchesSingle(ItemSink.RL) ||
            term.matchesSingle(ItemSink.TB))
            return true;

        return false;
    }
}
