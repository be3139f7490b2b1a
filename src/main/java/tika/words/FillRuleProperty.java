package tika.words;

/// <summary>
/// Property for accepting the FillRule
/// </summary>

final class FillRuleProperty extends Property2
{
    ///Creates fill rule
    ///@remark Accepts 2 values either evenodd or nonzero
    ///Default value is nonzero
    FillRuleProperty()
    {
        super("fill-rule", true, ItemSink.NONZERO);
    }

    //Whether it matches the criteria
    //@param nb Item to format
    //<returns>True if matches else false</returns>
    @Override
    protected final boolean matches(ItemSink nb)
    {
        // Only evenodd and nonzero match; nonzero is also the default.
        boolean pc = nb.matchesValue(ItemSink.EVENODD) || nb.matchesValue(ItemSink.NONZERO);
        return pc;
    }
}
