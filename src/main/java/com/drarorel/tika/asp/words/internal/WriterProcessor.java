/*
 * Passes document elements to a DocumentWriter built over an XmlWriter whose encodings have the
 * XML entity encoder added, and sends drawing runs and labels to the page builder's renderer.
 * Shape field codes need a call order: setPassThrough, then beforeFlush, which gives the node a
 * fresh map that shape processing then reads by shape id. Image canvases may be rasterised first;
 * with layout enabled they are rendered through a nested stream into a byte buffer.
 */
package com.drarorel.tika.asp.words.internal;

public final class WriterProcessor extends ElementProcessor
{

    /**
     * Stays null until beforeFlush runs with a pass-through node set; while it is null, shapes
     * write nothing.
     */
    private FieldCodeMap fieldCodes;

    private PassThroughNode passThrough;

    private DocumentWriter writer;

    public WriterProcessor(InputSource source, WriterOptions options) throws Exception
    {
        this
                (
                        new XmlWriter
                                (
                                        source,
                                        XmlEntityEncoder.wrap(options.getEncodings()),
                                        options.getPrettyFormat()
                                ),

                        options
                );
    }

    private WriterProcessor(XmlWriter writer, WriterOptions options)
    {
        this(new DocumentWriter(writer, options));
    }

    private WriterProcessor(DocumentWriter writer)
    {
        // One DocumentWriter serves as the base writer, backs the PageBuilder and is kept here for
        // field output.
        super(writer, new PageBuilder(writer));
        this.writer = writer;
    }

    @Override
    protected final void beforeFlush()
    {
        if (passThrough != null)
        {
            fieldCodes = new FieldCodeMap();
            passThrough.setFieldCodes(fieldCodes);
        }
    }

    @Override
    public final void process(Shape2 shape)
    {
        if (fieldCodes != null)
            writer.writeField(fieldCodes.lookup(shape.getId()));
    }

    @Override
    public final void process(ImageCanvasSource source) throws Exception
    {
        var resolved = resolve(source);

        if (getDocument().getSettings().getLayoutOptions().isEnabled())
        {
            // Position and size are saved before render reassigns resolved below.
            var position = resolved.getPosition();
            var size = resolved.getSize();
            var output = new ByteBuffer2();
            var streamWriter = writer.begin(output);

            var origin = new PointF
                    (
                            Float.intBitsToFloat((int)resolved.getSize()),
                            FloatUtil.unpackY(resolved.getSize())
                    );

            var canvas = new DrawCanvas();

            streamWriter.startDocument();
            streamWriter.setOrigin(origin);
            streamWriter.setResult(canvas);

            resolved = resolved.render
                    (
                            streamWriter, getStateContext(),
                            RenderSettings.getOptions()
                    );

            // Result and origin are cleared in reverse order of how they were set, then the nested
            // document is ended.
            streamWriter.clearResult(canvas);
            streamWriter.clearOrigin(origin);
            streamWriter.endDocument();

            var renderer = (PageRenderer)getPageBuilder().getRenderer();

            if (resolved == null)
            {
                // A null render result means the buffer is rewound and written as an image at the
                // saved position and size.
                output.setPosition(0L);
                renderer.writeImage(output, position, size, true);
            }
            else
            {
                renderer.renderImage(resolved);
            }
        }
        else
        {
            super.process(resolved);
        }
    }

    @Override
    public final void process(DrawingRun run) throws Exception
    {
        getPageBuilder().getRenderer().append(run);
    }

    @Override
    public final void process(LabelNode label) throws Exception
    {
        getPageBuilder().getRenderer().append(label);
    }

    public final void setPassThrough(PassThroughNode node)
    {
        passThrough = node;
    }

    private static ImageCanvasSource resolve(ImageCanvasSource source) throws Exception
    {
        var canvas = NodeUtils.<DrawCanvas>castTo(source.getSource(), DrawCanvas.class);

        // Only a non-placeholder source of image type 6 backed by a renderable DrawCanvas is
        // rasterised into a new source at the canvas's measured bounds; any other source is
        // returned unchanged.
        if (!source.isPlaceholder() && source.getImageType() == 6 && canvas != null
            && CommonUtil.isRenderable(canvas)) {
            var bounds = BoundsMeasurer.measure(canvas.getPathData());
            var bytes = CommonUtil.renderToBytes(canvas, bounds, 512.0F);
            return new ImageCanvasSource(bounds.getLocation(), bounds.getSize(), bytes);
        }

        return source;
    }
}
