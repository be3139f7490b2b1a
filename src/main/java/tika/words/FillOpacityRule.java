package tika.words;

/// <summary>
/// Property to format fill-opacity of path
/// </summary>

final class FillOpacityRule extends Property2
{
    ///Creates FillOpacityRule
    FillOpacityRule()
    {
        // The default opacity is the number 1.
        super("fill-opacity", true, CssValueParser.numberTerm(1d));
    }

    //Whether the item has type 3
    //@param nb Item to format
    //<returns>True if matches, false otherwise</returns>
    @Override
    protected final boolean matches(ItemSink nb)
    {
        // Only type-3 items match; no range check is made here.
        if (nb.getType() == 3)
            return true;
        return false;
    }
}
