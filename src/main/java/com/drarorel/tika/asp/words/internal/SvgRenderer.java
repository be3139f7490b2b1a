/*
 * Collects each page as a self-contained SVG fragment and keeps the strings and page sizes in two
 * parallel lists; end() writes everything to the output at once. Each page is rendered by its own
 * SvgPageRenderer into a ByteBuffer2. Nothing reaches the output before end(). A page is rendered
 * as soon as it arrives, with one exception: when fit-to-viewport is on, the first page is held
 * back. Only a document that turns out to have one page may be fitted, and the second renderPage
 * call, or end, settles which markup the first page gets.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Writes the pages of a document as one SVG file: begin, renderPage for each page, then end. A
 * single page is the SVG root itself; several pages are stacked top to bottom, each as an svg
 * element of its own, inside a root as wide as the widest page and as high as all pages together.
 */
public final class SvgRenderer
{
    /**
     * The output is required. Null options fall back to a default SvgWriter with no font factory,
     * and the image registry is handed unchanged to every page renderer.
     */
    public SvgRenderer(InputSource output, SvgWriter options, NameRegistry images)
    {
        if (output == null)
            throw new NullPointerException("output");
        this.output = output;
        this.options = options != null ? options : new SvgWriter(null);
        this.images = images;
    }

    public void begin()
    {
        // Clears the state of any earlier document, so one renderer can write several files in
        // turn, each bracketed by begin and end.
        firstPage = null;
        pages.clear();
        pageSizes.clear();
    }

    /**
     * Renders the page's drawing tree (the first page's waits while it may fit the viewport); the
     * markup is kept until end.
     */
    public void renderPage(PageCanvas page) throws Exception
    {
        // A second page has arrived, so the held-back first page can no longer be the only one. It
        // is rendered now without fitting and takes the null slot left for it.
        if (firstPage != null)
        {
            pages.set(0, markupOf(firstPage, false));
            firstPage = null;
        }
        // Only the very first page can be held back, since from the second call on the list is
        // non-empty. With fit on and pages A and B: A is held and pages is [null]; B then renders
        // A unfitted into that slot and adds itself after it.
        if (pages.isEmpty() && options.getFitToViewPort())
            firstPage = page;
        pages.add(firstPage != null ? null : markupOf(page, false));
        // Sizes are recorded for every page, held back or not, in the same order as the markup,
        // because end() uses them to size the root and place the pages.
        pageSizes.add(new float[] { page.getWidth(), page.getHeight() });
    }

    /** Renders the page's drawing tree into its markup, fitted to the viewport or not. */
    private String markupOf(PageCanvas page, boolean fitToViewPort) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        // A fresh buffer and renderer per page, so nothing carries over between pages. The options
        // always ask for a fragment, so page markup carries no XML declaration of its own.
        SvgPageRenderer renderer = new SvgPageRenderer(buffer, fragmentOptions(fitToViewPort), images);
        renderer.beginDocument();
        renderer.beginPage(page);
        for (int i = 0; i < page.getCount(); i++)
            renderer.drawShape(page.getChild(i));
        renderer.endPage(page);
        return renderer.getMarkup();
    }

    /**
     * Writes the file: the byte order mark, the XML declaration unless a fragment is asked for,
     * and the pages.
     */
    public void end() throws Exception
    {
        // Still pending at the end means the document had exactly one page, so that page is now
        // rendered fitted to the viewport.
        if (firstPage != null)
        {
            pages.set(0, markupOf(firstPage, true));
            firstPage = null;
        }
        StringBuilder markup = new StringBuilder();
        if (!options.getWriteFragment())
            markup.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

        if (pages.size() == 1)
        {
            markup.append(pages.get(0));
        }
        else
        {
            // Also reached when no page was rendered, which gives an empty root of width and
            // height 0. Pages of 595 by 842 and 842 by 595 give a root 842 wide and 1437 high.
            float width = 0;
            float height = 0;
            for (float[] size : pageSizes)
            {
                width = Math.max(width, size[0]);
                height += size[1];
            }
            markup.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.1\" width=\"")
                    .append(SvgPageRenderer.num(width)).append("pt\" height=\"").append(SvgPageRenderer.num(height))
                    .append("pt\" viewBox=\"0 0 ").append(SvgPageRenderer.num(width)).append(' ')
                    .append(SvgPageRenderer.num(height)).append("\">");
            float top = 0;
            for (int i = 0; i < pages.size(); i++)
            {
                // Each page is placed below the one before it by its y attribute.
                String page = pages.get(i);
                // Inserts x and y attributes into the first "<svg " of the page's markup; with the
                // sizes above, the second page gets y 842.
                markup.append(page.replaceFirst("<svg ", "<svg x=\"0\" y=\"" + SvgPageRenderer.num(top) + "\" "));
                top += pageSizes.get(i)[1];
            }
            markup.append("</svg>");
        }

        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        byte[] bytes = markup.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The three bytes of the byte order mark always precede the markup, even when only a
        // fragment is asked for.
        output.write(bom, 0, bom.length);
        output.write(bytes, 0, bytes.length);
    }

    /** The options for one page: as given, but without an XML declaration of its own. */
    private SvgWriter fragmentOptions(boolean fitToViewPort)
    {
        // Only the font factory, pretty format, page border and embedded-image settings are
        // carried over, plus the fit flag given. Every other setting of the page options keeps its
        // SvgWriter default, such as JPEG quality 95 and text output mode 0.
        SvgWriter page = new SvgWriter(options.getFontFactory());
        page.setPrettyFormat(options.getPrettyFormat());
        page.setShowPageBorder(options.getShowPageBorder());
        page.setFitToViewPort(fitToViewPort);
        page.setExportEmbeddedImages(options.getExportEmbeddedImages());
        page.setWriteFragment(true);
        return page;
    }

    private final InputSource output;
    private final SvgWriter options;
    private final NameRegistry images;
    /**
     * Non-null only while the first page is held back for a possible fit; its slot in pages is
     * null meanwhile.
     */
    private PageCanvas firstPage;
    private final ArrayList<String> pages = new ArrayList<String>();
    /**
     * Width and height of each page, index for index with pages.
     */
    private final ArrayList<float[]> pageSizes = new ArrayList<float[]>();
}
