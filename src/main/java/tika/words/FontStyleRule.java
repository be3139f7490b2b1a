package tika.words;

/// <summary>
/// Rule - Normal, Italic or Oblique
/// </summary>

final class FontStyleRule extends Property2
{
    ///Creates font-style Rule
    ///@remark Value can be Normal, Italic or Oblique
    FontStyleRule()
    {
        // Normal is the default value when font-style is not given.
        super("font-style", true, ItemSink.NORMAL);
    }

    /// <summary>
    /// Matches the Item
    /// </summary>
    @Override
    protected final boolean matches(ItemSink nb)
    {
        // Only these three keywords match; any other item fails.
        return nb.matchesValue(ItemSink.NORMAL) || nb.matchesValue(ItemSink.ITALIC) || nb.matchesValue(ItemSink.OBLIQUE);
    }
}
