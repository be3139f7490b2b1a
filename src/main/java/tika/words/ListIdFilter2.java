package tika.words;

/**
 * The filter for {@link ListLevelState2}.
 */
final class ListIdFilter2 implements Selection
{
    private int listId;

    /**
     * Initializes a new instance of the {@link ListIdFilter2} class.
     *
     * @param listId the list identifier.
     */
    ListIdFilter2(int listId)
    {
        this.listId = listId;
    }

    /**
     * Determines whether the element is selected.
     *
     * @param state the list level state.
     * @return <c>true</c> if state is selected; otherwise, <c>false</c>.
     */
    @Override
    public final boolean isSelected(ListLevelState2 state)
    {
        // A state without an indent matches any id.
        if (state.isIndentSet())
            if (listId != state.getIndent()) return false;

        return true;
    }

    /**
     * Applies the current filter to the specified element.
     *
     * @param state the list level state.
     */
    @Override
    public final void apply(ListLevelState2 state)
    {
        // An existing indent is never overwritten.
        if (!state.isIndentSet())
            state.setIndent(listId);
    }
}
