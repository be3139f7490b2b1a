package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.OutputSink;

import java.util.ArrayList;

abstract class FormattedPageBuilder
{
    protected FormattedPageBuilder()
    {
        needsNewCache = true;
    }

    final void addEntry(int startFc, int runIndex, Writable updater) throws Exception
    {
        if (needsNewCache)
        {
            // Create the first page.
            cache = createPage();
            needsNewCache = false;
        }

        // A false result means the current page is full, so it is finished and a new one is
        // started.
        if (!cache.store(startFc, runIndex, updater))
        {
            flush();
            // Start a new page.
            cache = createPage();

            // An entry that does not fit into an empty page cannot be stored at all.
            if (!cache.store(startFc, runIndex, updater))
                throw new IllegalStateException("Cannot add PX to the FKP.");
        }
    }

    final RangeList writeTo(OutputSink sink) throws Exception
    {
        // The open page is finished first. flush needs a page, so writeTo requires at least one
        // added entry and works only once.
        flush();
        RangeList pageTable = new RangeList(4);

        for (int i = 0; i < pages.size(); i++)
        {
            BinaryBlock page = pages.get(i);
            // The cast comes before the division. The page number counts 512-byte units, so
            // position 1536 gives page 3, and it is exact only on a 512-byte boundary.
            int pageOffset = (int)sink.getPosition() / 512;
            sink.write(page.getData(), 0, page.getData().length);

            pageTable.add(page.getRange().getStart(), page.getRange().getEnd(), 
                new IntAttributeWriter(pageOffset));
        }
        return pageTable;
    }

    private void flush() throws Exception
    {
        BinaryBlock block = cache.finish();
        CollectionUtil.addItem(pages, block);
        cache = null;
    }

    protected abstract CompressionCache createPage();

    private ArrayList<BinaryBlock> pages = new ArrayList<BinaryBlock>();
    private CompressionCache cache;

    /** True if this builder did not create a compression cache. 
        Lazy initialization is used here. */
    private boolean needsNewCache;
}
