/*
 * Pairs a DocumentWriter with a PageRenderer built over that same writer, so both getters work on
 * one document.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Builds the pages of a document writer: holds the writer and the renderer that puts page
 * content onto its current page.
 */
public final class PageBuilder
{
    public PageBuilder(DocumentWriter writer)
    {
        this.writer = writer;
        // The renderer is created here rather than passed in, so it always targets this writer.
        this.renderer = new PageRenderer(writer);
    }

    public final DocumentWriter getWriter()
    {
        return writer;
    }

    public final PageRenderer getRenderer()
    {
        return renderer;
    }

    private final DocumentWriter writer;
    private final PageRenderer renderer;
}
