/*
 * Renders an EMF source, preferring a WMF copy embedded in it when the options allow it and one is
 * found. That copy is rendered by its own renderer, and its output is mapped back onto the EMF's
 * bounds.
 */
package tika.words.internal;

final class EmfEmbeddedRenderer extends BaseRenderer {
    public EmfEmbeddedRenderer(ByteSource source, RenderState state) {
        super(source, state);
    }

    @Override
    public final LayoutResult render(ConverterOptions options) throws Exception {
        byte[] wmfBytes;
        // Short-circuit evaluation means the extractor is only called when the option is on.
        if (options.getUseEmfEmbeddedToWmf() &&
                (wmfBytes = EmbeddedEmfExtractor.extract(getSource())) != null) {
            BaseRenderer builder = createRenderer(wmfBytes, state);
            LayoutResult layout = builder.render(options);
            applyTransform(layout, builder.getSource());
            return layout;
        }

        return super.render(options);
    }

    private void applyTransform(LayoutResult layout, ByteSource source) {
        if (layout.getTransform() == null) {
            // A layout without a transform gets a new Matrix so that the mapping can be appended
            // to it.
            layout.setTransform(new Matrix());
        }

        // Maps the embedded source's bounds onto this source's bounds, so the result lands where
        // the EMF itself would have drawn.
        Matrix wmfToEmf = Matrix.fromRect(RectBounds.of(source.getBounds()),
                RectBounds.of(getSource().getBounds()));
        layout.getTransform().append(wmfToEmf, 1);
    }

    @Override
    protected final LayoutResult renderFallback(ConverterOptions options) throws Exception {
        BorderSource source = new BorderSource(getSource(), state);
        return source.render(options.getTarget(), options.getEmulateRasterOperations());
    }
}
