/*
 * Implements CollectionFilter as a test-and-fill on the alignment value of a list level: accepts
 * decides whether a level fits, and apply writes the value into it.
 */
package com.drarorel.tika.asp.words;

/**
 * Rule on the alignment (suffix) value of a list level, kept as the level's list index. A level
 * whose value is not set yet accepts the rule and takes the value; a set value must be equal.
 */
final class ListLevelMatcher implements CollectionFilter
{
    ListLevelMatcher(int value)
    {
        this.value = value;
    }

    @Override
    public final boolean accepts(ListLevelState state)
    {
        // Example with value 3: an unset level is accepted and apply then sets 3; a level already
        // at 3 is accepted and left as it is; a level at 5 is refused.
        return !state.isAlignSet() || this.value == state.getAlignment();
    }

    @Override
    public final void apply(ListLevelState state)
    {
        // Only fills an unset value and never overwrites one.
        if (!state.isAlignSet())
            state.setAlignment(this.value);
    }

    private int value;
}
