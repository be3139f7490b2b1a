/*
 * A list level builder with start 2 and a given indent that never reports itself empty and writes
 * its size into the run properties of its level's list level.
 */
package tika.words;

final class ListNumberSize extends ListLevelBuilder
{
    ListNumberSize(final ListTemplateKey listTemplateKey, final int indent, final int size) {
        super(listTemplateKey, "");
        this.setStart(2);
        this.setIndent(indent);
        this.size = size;
    }
    
    @Override
    final void applyProperties(final ListInfo listInfo) {
        listInfo.getLevelState(this.getListLevel3().getListLevelNumber()).getListLevel().getRunProps().setSize(this.size);
    }
    
    @Override
    final boolean isEmpty() {
        return false;
    }
    
    private int size;
}
