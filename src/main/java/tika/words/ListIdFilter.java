/*
 * Matches list level states whose alignment value is unset or equals the stored list id, and fills
 * in that id where it is unset.
 */
package tika.words;

final class ListIdFilter implements Selection
{
    ListIdFilter(final int listId) {
        this.listId = listId;
    }
    
    @Override
    public final boolean matches(final ListLevelState2 listLevelState2) {
        return !listLevelState2.isAlignmentSet() || this.listId == listLevelState2.getAlignment();
    }
    
    @Override
    public final void applyListId(final ListLevelState2 listLevelState2) {
        if (!listLevelState2.isAlignmentSet()) {
            listLevelState2.setAlignment(this.listId);
        }
    }
    
    private int listId;
}
