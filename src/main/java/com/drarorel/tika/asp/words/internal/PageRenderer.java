/*
 * Forwards page items to the DocumentWriter given at construction, fetching its current page on
 * every call. Choice fields and check boxes go to the writer's AcroForm together with that page,
 * and pictures are added to the page itself. Each call therefore has to come while the page the
 * item belongs to is current.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Puts the parts of a page that are not drawn as plain content onto the current page of a
 * document writer: form controls go to the document's form with the page they stand on, and
 * pictures are added to the page as images (as ElementDispatcher does for the same kinds).
 */
public final class PageRenderer
{
    public PageRenderer(DocumentWriter writer)
    {
        this.writer = writer;
    }

    /**
     * A choice field (a drop-down or list box).
     */
    public final void append(DrawingRun run) throws Exception
    {
        writer.getAcroForm().addChoiceField(run, writer.getCurrentPage());
    }

    /**
     * A check box.
     */
    public final void append(LabelNode label) throws Exception
    {
        writer.getAcroForm().addCheckBox(label, writer.getCurrentPage());
    }

    /**
     * A picture, at its own position and size.
     */
    public final void renderImage(ImageCanvasSource image) throws Exception
    {
        writer.getCurrentPage().addRow(image);
    }

    /**
     * Image data from the start of the stream, placed at the packed position and size;
     * rasterized tells that it is a fill rendered into a picture.
     */
    public final void writeImage(ByteBuffer2 data, long position, long size, boolean rasterized) throws Exception
    {
        // The whole buffer is copied into the image, and position and size stay packed float
        // pairs.
        ImageCanvasSource image = new ImageCanvasSource(position, size, data.toByteArray());
        // The flag is set before renderImage, so the page receives the image already marked.
        image.setRasterized(rasterized);
        renderImage(image);
    }

    private final DocumentWriter writer;
}
