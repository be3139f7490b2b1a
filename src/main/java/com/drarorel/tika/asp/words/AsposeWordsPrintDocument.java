package com.drarorel.tika.asp.words;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.PageRanges;

import com.drarorel.tika.asp.words.internal.Log;
import com.drarorel.tika.asp.words.internal.PrintJob;
import com.drarorel.tika.asp.words.internal.PrintSettings;

/**
 * Adapts a Document to java.awt.print and acts as both the Pageable and its only Printable. In
 * booklet mode each printed page is one booklet sheet (a PageRange), not one document page.
 */
public class AsposeWordsPrintDocument implements Pageable, Printable {
    /**
     * Initializes a new instance of the AsposeWordsPrintDocument class for printing the specified document.
     *
     * @param document A Aspose.Words Document object that represents the document.
     */
    public AsposeWordsPrintDocument(Document document) {
        if (document == null)
            throw new IllegalArgumentException("Document cannot be null");
        this.document = document;

        // A failure here is only logged. pageCount then stays 0, so print() sends nothing and
        // every index reports NO_SUCH_PAGE.
        try {
            if (isBookletPrint()) {
                PageSetup pageSetup = this.document.getFirstSection().getPageSetup();
                // Booklet sheets are worked out from the first section's page setup only.
                this.booklets = NodeUtils.splitBooklets(this.document.getPageCount(), pageSetup.getSheetsPerBooklet(), pageSetup.getMultiplePages());
                this.pageCount = this.booklets.length;
            } else {
                this.pageCount = document.getPageCount();
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    private boolean isBookletPrint() {
        return document.getDisplaySettings().isBookFoldEnabled();
    }

    /**
     * Renders the page (or booklet sheet) at the specified index onto the given graphics.
     *
     * @param g          The graphics to draw on.
     * @param pageFormat A java.awt.print.PageFormat object that represents the dimensions of the page.
     * @param pageIndex  The page to print.
     * @return Returns 1 (NO_SUCH_PAGE) if pageIndex is not less than the number of pages; otherwise returns 0 (PAGE_EXISTS).
     * @throws java.awt.print.PrinterException
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // These hold the values of Printable.NO_SUCH_PAGE (1) and Printable.PAGE_EXISTS (0).
        int noSize = 1;
        int pageExists = 0;

        //Return no page exists flag if the page index is not less than the page count.
        if (pageIndex >= this.pageCount) {
            return noSize;
        }

        try {
            Graphics2D g2d = (Graphics2D) g;

            if (isBookletPrint()) {
                if (pageIndex < 0 || pageIndex >= this.booklets.length)
                    throw new IllegalStateException("Unexpected Booklet signature index.");

                // Booklet indexes are 0-based, one per sheet, because pageCount was set to
                // booklets.length.
                PageRange pageRange = this.booklets[pageIndex];

                // Every sheet uses the size and tray of the one cached default page info, whatever
                // the pages inside it specify.
                document.renderRange(pageRange,
                        this.getBookletPageInfo().getPackedSize(),
                        this.getBookletPageInfo().getPaperTray(),
                        g2d,
                        (float) pageFormat.getImageableX(),
                        (float) pageFormat.getImageableY(),
                        (float) pageFormat.getWidth(),
                        (float) pageFormat.getHeight());
            } else {
                document.renderToSize(pageIndex, g2d,
                        (float) pageFormat.getImageableX(),
                        (float) pageFormat.getImageableY(),
                        (float) pageFormat.getWidth(),
                        (float) pageFormat.getHeight());
            }
        } catch (Exception ex) {
            Log.error(ex);
        }

        return pageExists;
    }

    /// <summary>
    /// Gets the number of pages in the Document to print.
    /// </summary>
    @Override
    public int getNumberOfPages() {
        return pageCount;
    }

    /**
     * Returns the PageFormat of the page at the specified index in the Document to be printed.
     *
     * @param pageIndex The page to determine the size and orientation of.
     * @return A java.awt.print.PageFormat object that represents the page size and orientation.
     * @throws java.lang.IndexOutOfBoundsException
     */
    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        // Despite the throws clause, this never throws. On any Throwable it logs and returns a
        // default PageFormat.
        PageFormat pageFormat = new PageFormat();

        try {

            PageInfo pageInfo;

            if (isBookletPrint())
                pageInfo = getBookletPageInfo();
            else
                pageInfo = document.getPageInfo(pageIndex);

            Paper paper = new Paper();

            float width = pageInfo.getWidthInPoints();
            float height = pageInfo.getHeightInPoints();

            // A landscape page is turned onto landscape paper only when the print job allows it.
            // Otherwise it is laid out portrait with its own width and height. The imageable area
            // always covers the whole paper with no margin.
            if (pageInfo.getLandscape() && useLandscape) {
                paper.setImageableArea(0.0, 0.0, height, width);
                paper.setSize(height, width);
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            } else {
                paper.setImageableArea(0.0, 0.0, width, height);
                paper.setSize(width, height);
                pageFormat.setOrientation(PageFormat.PORTRAIT);
            }

            pageFormat.setPaper(paper);
        } catch (Throwable ex) {
            Log.error(ex);
        }

        return pageFormat;
    }

    @Override
    public Printable getPrintable(int index) throws IndexOutOfBoundsException {
        // The same object serves every index, and print(Graphics, ...) picks the page by
        // pageIndex.
        return this;
    }

    final void setPrintSettings(PrintSettings value) {
        this.printSettings = value;
    }

    final void setJobName(String value) {
        this.jobName = value;
    }

    /**
     * Works out a 1-based inclusive range, then submits it. In booklet mode the range is 1..sheet
     * count and the PageRanges attribute is ignored.
     */
    final void print() {
        if (this.pageCount == 0)
            return;

        int pageFrom;
        int pageTo;

        if (isBookletPrint()) {
            pageFrom = 1;
            pageTo = this.pageCount;
        } else {
            pageFrom = 0;
            pageTo = 0;

            PageRanges pageRanges = (PageRanges) this.printSettings.getAttributes().get(PageRanges.class);

            // Only the first PageRanges member is used. For "3-5,8", pageFrom is 3 and pageTo is
            // 5, and page 8 is not printed.
            if (pageRanges != null && pageRanges.getMembers().length > 0) {
                pageFrom = pageRanges.getMembers()[0][0];
                pageTo = pageRanges.getMembers()[0][1];
            }

            // 0 means "not given": the range then defaults to 1..pageCount.
            pageFrom = pageFrom == 0 ? 1 : pageFrom;
            pageTo = pageTo == 0 ? this.pageCount : pageTo;
        }

        PrintJob job = PrintJob.create(this.printSettings);

        try {
            // Set before submitting, so that getPageFormat, which reads it, follows the job's
            // choice.
            useLandscape = job.shouldUseLandscape();
            sendPages(job, pageFrom, pageTo);
        } catch (Throwable e) {
            // Any failure, checked or not, reaches the caller wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Groups 1-based page numbers by paper tray before one submission. For example, pages 1..3 on
     * trays 7, 7, 2 give {7:[1,2], 2:[3]}. The map is a HashMap, so the order of trays is not
     * defined.
     */
    private void sendPages(PrintJob job, int pageFrom, int pageTo) throws Exception {
        Map<Integer, List<Integer>> pages = new HashMap<Integer, List<Integer>>();

        // pageTo is clamped to the document's page count so that getPageInfo is not asked for a
        // page past the end.
        if (pageTo > document.getPageCount())
            pageTo = document.getPageCount();

        // Converts to a 0-based index for getPageInfo, then stores i + 1 to keep the map 1-based.
        for (int i = pageFrom - 1; i < pageTo; i++) {
            PageInfo pageInfo = document.getPageInfo(i);
            int paperTray = pageInfo.getPaperTray();
            List<Integer> ps = pages.get(paperTray);
            if (ps == null) {
                ps = new ArrayList<Integer>();
                pages.put(paperTray, ps);
            }
            ps.add(i + 1);
        }

        job.submit(this, this.jobName, document.getOriginalFileName(), pages);
    }

    private PageInfo getBookletPageInfo() {
        // Fetched once and cached for the life of this object. Later changes to the document's
        // defaults are not seen.
        if (this.bookletPageInfo == null)
            this.bookletPageInfo = document.getDefaultPageInfo();

        return this.bookletPageInfo;
    }

    private final Document document;
    private int pageCount;
    private PageRange[] booklets;
    private PageInfo bookletPageInfo;

    private PrintSettings printSettings;
    private String jobName;
    /**
     * Until print() asks the job, landscape pages are turned onto landscape paper.
     */
    private boolean useLandscape = true;

}
