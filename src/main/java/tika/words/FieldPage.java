package tika.words;

/************************************************
 * Represents a page number of the current page.
 **************************************************/
public class FieldPage extends Field {
    /************************************************
     * Returns the Section containing the field's start node.
     **************************************************/
    @Override
    final Section getSection() throws Exception {
        // Found through the update context's section locator from the field start, not through the
        // inherited lookup.
        return getUpdateContext().getSectionLocator().findSection(getStart());
    }

    public FieldPage() {
    }
}
