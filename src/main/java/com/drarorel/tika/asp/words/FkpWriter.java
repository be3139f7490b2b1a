/*
 * Spreads runs over a sequence of FKP pages and starts a new page whenever the current one is
 * full. It then writes all pages out and returns a range list of 4-byte records that maps each
 * page's cp range to its page number.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

import java.util.ArrayList;

abstract class FkpWriter
{
    protected FkpWriter()
    {
        this.firstPage = true;
    }

    private boolean firstPage;

    private FkpPageBuilder currentPage;

    final void addRun(int firstCp, int limitCp, FkpEntry content) throws Exception
    {
        if (this.firstPage)
        {
            this.currentPage = this.createPage();
            this.firstPage = false;
        }

        if (!this.currentPage.tryAdd(firstCp, limitCp, content))
        {
            this.flush();
            this.currentPage = this.createPage();
            // If a fresh, empty page still rejects the run, the entry cannot fit on any page.
            if (!this.currentPage.tryAdd(firstCp, limitCp, content))
                throw new IllegalStateException("Cannot add PX to the FKP.");
        }
    }

    protected abstract FkpPageBuilder createPage();

    private ArrayList<IndexedData> pages = new ArrayList<IndexedData>();

    final RangeList writeTo(InputSource stream) throws Exception
    {
        this.flush();
        RangeList bounds = new RangeList(4);
        for (int i = 0; i < this.pages.size(); i++)
        {
            IndexedData page = this.pages.get(i);
            // Computes the page number in 512-byte units from the stream position; for example,
            // position 1024 gives page 2.
            int pn = (int)stream.position() / 512;
            stream.write(page.getData(), 0, page.getData().length);
            bounds.add(page.getRange().getStart(), page.getRange().getEnd(), new IntElementWriter(pn));
        }

        return bounds;
    }

    private void flush() throws Exception
    {
        IndexedData page = this.currentPage.finish();
        NodeUtils.addTo(this.pages, page);
        // With the page cleared here, writeTo must come after the last addRun.
        this.currentPage = null;
    }
}
