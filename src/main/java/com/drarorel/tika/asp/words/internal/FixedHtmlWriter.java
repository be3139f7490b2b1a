package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes laid-out pages as one fixed-layout HTML document: beginDocument, writePage for each page,
 * then endDocument. Every page is a block of the page's size that holds the page drawn as inline
 * SVG (SvgPageRenderer, in points), so text, shapes and pictures keep their exact places. The pages
 * are stacked top to bottom, apart by the page margins, aligned as the options say (0 left,
 * 1 centre, 2 right), with a border when the options ask for it. The head carries the title and
 * the metadata of the options. The output is UTF-8 with a byte order mark.
 */
public final class FixedHtmlWriter
{
    public FixedHtmlWriter(InputSource output, HtmlSaver options)
    {
        if (output == null)
            throw new NullPointerException("output");
        this.output = output;
        this.options = options;
    }

    /** Starts the document: the head with title, metadata and the page styles, and the body. */
    public final void beginDocument()
    {
        markup.setLength(0);
        String prefix = classPrefix();
        markup.append("<!DOCTYPE html>");
        newLine();
        markup.append("<html>");
        newLine();
        markup.append("<head>");
        newLine();
        markup.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        LinkedHashMap<String, String> metadata = options.getMetadata();
        if (metadata != null)
        {
            for (Map.Entry<String, String> entry : metadata.entrySet())
            {
                if (!StringUtil2.isNotEmpty(entry.getKey()) || entry.getValue() == null)
                    continue;
                newLine();
                markup.append("<meta name=\"").append(escape(entry.getKey())).append("\" content=\"")
                        .append(escape(entry.getValue())).append("\" />");
            }
        }
        newLine();
        markup.append("<title>").append(escape(options.getTitle() != null ? options.getTitle() : "")).append("</title>");
        newLine();
        markup.append("<style type=\"text/css\">");
        newLine();
        markup.append("body { margin: 0; background-color: #ffffff; }");
        newLine();
        markup.append(".").append(prefix).append("page { position: relative; overflow: hidden; margin: ")
                .append(pageMargin()).append(";");
        if (options.getShowPageBorder())
            markup.append(" border: solid 1px #000000;");
        markup.append(" }");
        newLine();
        markup.append(".").append(prefix).append("page svg { display: block; }");
        newLine();
        markup.append("</style>");
        newLine();
        markup.append("</head>");
        newLine();
        markup.append("<body>");
    }

    /**
     * Hands over the structure of the page about to be written (the text-flow nodes the page sink
     * built), or null. HTML pages are written from their drawing alone, so the structure is only
     * kept with the page until the next one.
     */
    public final void setPageOutput(PassThroughNode pageOutput)
    {
        this.pageOutput = pageOutput;
    }

    /** The structure of the page being written, as setPageOutput gave it. */
    public final PassThroughNode getPageOutput()
    {
        return pageOutput;
    }

    /** Writes one page: a block of the page's size holding the page as SVG. */
    public final void writePage(PageCanvas page) throws Exception
    {
        SvgWriter pageOptions = new SvgWriter(options.getFontFactory());
        pageOptions.setPrettyFormat(options.getPrettyFormat());
        pageOptions.setExportEmbeddedImages(options.getExportEmbeddedImages());
        pageOptions.setJpegQuality(options.getJpegQuality());
        pageOptions.setRenderingOptions(options.getMetafileRenderingOptions());
        pageOptions.setWarningCallback(options.getWarningCallback());
        // The border is drawn by the page block, not inside the SVG.
        pageOptions.setShowPageBorder(false);
        pageOptions.setWriteFragment(true);

        SvgPageRenderer renderer = new SvgPageRenderer(new ByteBuffer2(), pageOptions, null);
        renderer.beginDocument();
        renderer.beginPage(page);
        for (int i = 0; i < page.getCount(); i++)
            renderer.drawShape(page.getChild(i));
        renderer.endPage(page);

        pageCount++;
        newLine();
        markup.append("<div class=\"").append(classPrefix()).append("page\" id=\"page").append(pageCount)
                .append("\" style=\"width: ").append(SvgPageRenderer.num(page.getWidth())).append("pt; height: ")
                .append(SvgPageRenderer.num(page.getHeight())).append("pt;\">");
        markup.append(renderer.getMarkup());
        newLine();
        markup.append("</div>");
    }

    /** Ends the document and writes it to the output: the byte order mark, then UTF-8. */
    public final void endDocument() throws Exception
    {
        newLine();
        markup.append("</body>");
        newLine();
        markup.append("</html>");
        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        byte[] bytes = markup.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        output.write(bom, 0, bom.length);
        output.write(bytes, 0, bytes.length);
        markup.setLength(0);
    }

    /**
     * The CSS margin of a page block (top, right, bottom, left): the page margins all round, with
     * the free side auto for the page alignment (centre: both sides).
     */
    private String pageMargin()
    {
        String m = SvgPageRenderer.num((float) options.getPageMargins()) + "pt";
        switch (options.getPageHorizontalAlignment())
        {
            case 0:
                return m + " auto " + m + " " + m;
            case 2:
                return m + " " + m + " " + m + " auto";
            default:
                return m + " auto";
        }
    }

    private String classPrefix()
    {
        String prefix = options.getCssClassNamesPrefix();
        return prefix != null ? prefix : "";
    }

    private void newLine()
    {
        if (options.getPrettyFormat())
            markup.append("\r\n");
    }

    private static String escape(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private final InputSource output;
    private final HtmlSaver options;
    private final StringBuilder markup = new StringBuilder();
    private PassThroughNode pageOutput;
    private int pageCount;
}
