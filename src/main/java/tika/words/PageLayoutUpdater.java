/*
 * Runs the document's page layout update on the first open and then marks itself done. The update
 * runs when the document has no layout yet or when eager updating is requested, which the
 * one-argument constructor always does.
 */
package tika.words;

final class PageLayoutUpdater implements OpenableSource
{
    PageLayoutUpdater(Document document)
    {
        this(document, true);
    }

    PageLayoutUpdater(Document document, boolean eagerUpdate)
    {
        this.document = document;
        this.forceUpdate = eagerUpdate;
    }

    private Document document;
    private boolean forceUpdate;

    private boolean updated;

    @Override
    public final void open() throws Exception
    {
        if (updated)
            return;

        // With eagerUpdate false, an existing layout is kept, yet the flag is still set so later
        // calls skip even the check.
        if (!document.hasPageLayout() || forceUpdate)
            this.document.updatePageLayout();

        updated = true;
    }

    @Override
    public final Class getElementClass()
    {
        return this.getClass();
    }
}
