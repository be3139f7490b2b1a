/*
 * Visits a document and writes it as XML through a StreamWriter whose encoding falls back to
 * hexadecimal character references. The public constructor chains through two private ones so that
 * one StreamWriter is handed to the base visitor with its ExportHandler and also kept for writing
 * ids. When prepareWrite runs with a callback set, it creates an IdMapping shared with that
 * callback, and boolean attributes then write their mapped ids. Images are rasterized where
 * needed, and when vector rendering is enabled each one is redrawn through a zip output before it
 * is written.
 */
package tika.words.internal;

public final class WordDocumentExporter extends DocumentVisitor2 {

    public WordDocumentExporter(OutputSink output, ExportOptions options) throws Exception {
        this(new XmlWriter(output, EntityEncoder.addEntityEncoder(options.getEncoding()),
            options.getPrettyFormat()), options);
    }

    private WordDocumentExporter(XmlWriter w, ExportOptions options) {
        this(new StreamWriter(w, options));
    }

    private WordDocumentExporter(StreamWriter w) {
        super(w, new ExportHandler(w));
        writer = w;
    }

    @Override
    protected final void prepareWrite() {
        // Without a callback no mapping is created and visitAttribute writes nothing, so
        // setCallback has to run before prepareWrite.
        if (callback != null) {
            idMapping = new IdMapping();
            callback.setIdMapping(idMapping);
        }
    }

    @Override
    public final void visitAttribute(BooleanAttrValue value) {
        if (idMapping != null)
            writer.writeId(idMapping.getMappedId(value.getId()));
    }

    @Override
    public final void visitImage(ImageSource value) throws Exception {
        ImageSource image = prepareImage(value);

        if (getContext().getSettings().getImageSettings().renderVectorImages()) {
            // Both sizes are read before render replaces image, so the stream fallback below can
            // still report them.
            long origSize = image.getOriginalSize();
            long size = image.getSize();
            ByteBuffer2 stream = new ByteBuffer2();
            ZipOutput output = writer.createOutput(stream);

            // The page takes its width from the low 32 bits of the packed image size and its
            // height from the unpacked y half.
            float w = Float.intBitsToFloat((int) image.getSize());
            float h = PackedFloatPair.unpackY(image.getSize());
            PageContext context = new PageContext(w, h);
            Canvas2 canvas = new Canvas2();

            // Section, page and canvas are opened before rendering and closed in reverse order
            // afterwards.
            output.beginSection();
            output.beginPage(context);
            output.beginCanvas(canvas);

            image = image.render(output, getResolver(),
                DefaultSettings.getDefault());

            output.endCanvas(canvas);
            output.endPage(context);
            output.endSection();

            ImageWriter imager = (ImageWriter) getBuilder().getWriter();
            // When render returns null, the buffered stream is truncated to empty and written with
            // the sizes captured earlier; otherwise the rendered image is written.
            if (image == null) {
                stream.setLength(0L);
                imager.writeStream(stream, origSize, size, true);
            } else
                imager.writeImage(image);
        } else
            super.visitImage(image);
    }

    @Override
    public final void visitListEntry(ListEntry value) throws Exception {
        getBuilder().getWriter().writeListEntry(value);
    }

    @Override
    public final void visitFlaggedEntry(FlaggedEntry value) throws Exception {
        getBuilder().getWriter().writeFlaggedEntry(value);
    }

    public final void setCallback(EmptyNode value) {
        callback = value;
    }

    // Rasterizes a vector image (type 6) to its bounds when its drawing requires it.
    private static ImageSource prepareImage(ImageSource value) throws Exception {
        // A null result here makes the check below return the image unchanged.
        Canvas2 canvas = CollectionUtil.safeCast(value.getDrawing(), Canvas2.class);

        // Linked images, image types other than 6 and canvases that need no rasterizing pass
        // through unchanged.
        if (value.isLinked()
            || value.getImageType() != 6 || canvas == null
            || !CollectionUtil.needsRasterization(canvas))
            return value;

        Rect bounds = BoundsCalculator.getBounds(canvas.getElements());
        // The canvas is rasterized over the combined bounds of its elements, and the new image
        // takes the location and size of those bounds.
        byte[] data = CollectionUtil.rasterize(canvas, bounds, 512.0F);
        return new ImageSource(bounds.getLocation(), bounds.getSize(), data);
    }

    private IdMapping idMapping;
    private EmptyNode callback;
    private StreamWriter writer;
}
