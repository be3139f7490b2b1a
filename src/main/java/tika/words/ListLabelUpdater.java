/*
 * Updates the document's list labels on the first open. Later calls return early, and if the
 * update throws, the flag stays false so the next open tries again.
 */
package tika.words;

final class ListLabelUpdater implements OpenableSource
{
    ListLabelUpdater(Document document)
    {
        this.document = document;
    }

    private Document document;

    private boolean updated;

    @Override
    public final void open() throws Exception
    {
        if (updated)
            return;

        this.document.updateListLabels();

        updated = true;
    }

    @Override
    public final Class getElementClass()
    {
        return this.getClass();
    }
}
