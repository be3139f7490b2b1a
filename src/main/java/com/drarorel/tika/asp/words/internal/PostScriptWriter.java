/*
 * Buffers pages in memory and turns them into one PostScript byte stream through the Java print
 * service API, then copies that stream to the output. writePage only queues. finish looks up a
 * stream print service and prints a Pageable view of the queued pages into a memory buffer, and
 * the service calls back into the inner class for the page count, the formats and the drawing.
 * Pages are rendered only during finish, so they must stay unchanged until it returns.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

/**
 * Writes rendered pages as a PostScript document. The pages are collected as they come and, at
 * finish, drawn one by one (through a LayoutRenderer with the save options' metafile settings
 * and warning sink) into the PostScript stream printer of the Java runtime, each on a page of its
 * own size. The document title, when there is one, becomes the PostScript title.
 */
public final class PostScriptWriter
{
    private static final String POSTSCRIPT_MIME_TYPE = "application/postscript";

    public PostScriptWriter(InputSource output, ArrayCopies properties, SaveOptions options)
    {
        if (output == null)
            throw new NullPointerException("output");
        this.output = output;
        this.properties = properties;
        // One renderer is built here and reused for every page drawn during finish.
        this.renderer = new LayoutRenderer(options.getLayout(), options.getRenderOptions(), null);
    }

    /**
     * Adds a page; it is written at finish.
     */
    public void writePage(PageCanvas page)
    {
        pages.add(page);
    }

    /**
     * Writes the document with every page added.
     */
    public void finish() throws Exception
    {
        // Asks for factories that accept a Pageable and produce PostScript; the first one found is
        // used.
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, POSTSCRIPT_MIME_TYPE);
        if (factories.length == 0)
            throw new IllegalStateException("The Java runtime has no PostScript stream printer.");

        // The service writes into memory, and the output gets the bytes only after the print job
        // returns, so a failing job writes nothing to the output.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        StreamPrintService service = factories[0].getPrintService(buffer);
        try
        {
            DocPrintJob job = service.createPrintJob();
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // A title is passed only when the properties exist and the title is not empty.
            if (properties != null && StringUtil2.isNotEmpty(properties.getTitle()))
                attributes.add(new JobName(properties.getTitle(), null));
            // The print call drives PageSet: it asks for the page count and the formats, and calls
            // print for each page, which renders it.
            job.print(new SimpleDoc(new PageSet(), DocFlavor.SERVICE_FORMATTED.PAGEABLE, null), attributes);
        }
        finally
        {
            // Disposed in every case so the service is released even when printing throws.
            service.dispose();
        }

        byte[] bytes = buffer.toByteArray();
        output.write(bytes, 0, bytes.length);
    }

    /**
     * The collected pages, each with a paper of its size and no margins.
     */
    private final class PageSet implements Pageable, Printable
    {
        @Override
        public int getNumberOfPages()
        {
            return pages.size();
        }

        @Override
        public PageFormat getPageFormat(int pageIndex)
        {
            PageCanvas page = pages.get(pageIndex);
            Paper paper = new Paper();
            paper.setSize(page.getWidth(), page.getHeight());
            // The imageable area covers the whole paper, so drawing at origin 0, 0 lands on the
            // page corner.
            paper.setImageableArea(0, 0, page.getWidth(), page.getHeight());
            PageFormat format = new PageFormat();
            // Portrait keeps width and height as given; landscape would rotate the paper.
            format.setOrientation(PageFormat.PORTRAIT);
            format.setPaper(paper);
            return format;
        }

        @Override
        public Printable getPrintable(int pageIndex)
        {
            // One object draws every page; print picks the page by its index.
            return this;
        }

        @Override
        public int print(Graphics graphics, PageFormat format, int pageIndex)
        {
            // Out-of-range indexes answer NO_SUCH_PAGE, as the Printable contract asks, instead of
            // throwing.
            if (pageIndex < 0 || pageIndex >= pages.size())
                return NO_SUCH_PAGE;
            PageCanvas page = pages.get(pageIndex);
            try
            {
                // Draws at scale 1 from the top-left corner, so page units map one to one onto the
                // graphics units of the print job.
                renderer.renderAtScale(page, page.getSize(), (Graphics2D) graphics, 0f, 0f, 1f);
            }
            catch (Exception e)
            {
                // Wrapped in an unchecked exception because print here declares no checked ones.
                throw new IllegalStateException(e);
            }
            return PAGE_EXISTS;
        }
    }

    private final InputSource output;
    private final ArrayCopies properties;
    private final LayoutRenderer renderer;
    private final ArrayList<PageCanvas> pages = new ArrayList<PageCanvas>();
}
