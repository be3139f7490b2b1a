package tika.words.internal;

/**
 * Renders a dual metafile by trying the raster renderer when EMF+ data is present and falling back
 * to the vector renderer otherwise.
 */
final class EmfPlusRenderer extends BaseRenderer {
    public EmfPlusRenderer(ByteSource source, RenderState state) {
        super(source, state);
    }

    @Override
    protected final Canvas2 render(ConverterOptions options)
            throws Exception {
        if (options.hasEmfPlus()) {
            RasterRenderer rasterRenderer = new RasterRenderer(getSource(), state);
            try {
                // Both renderers are disposed in finally blocks, even when render throws.
                Canvas2 rasterResult = rasterRenderer.render(options.emfPlusFirst() || options.emfOnly(),
                        options.getEmulateRasterOperations());
                // The raster result is kept unless the state became scaled and emfPlusFirst was
                // requested. In that case a warning is logged, scaling is cleared, and the vector
                // path runs instead.
                if (!state.isScaled() || !options.emfPlusFirst()) {
                    return rasterResult;
                }
            } finally {
                rasterRenderer.dispose();
            }
            warnEmfPlusFallback();
        }
        state.setScaled(false);
        VectorRenderer vectorRenderer = new VectorRenderer(getSource(), state);
        try {
            return vectorRenderer.render(options.emfOnly(), options.getEmulateRasterOperations());
        } finally {
            vectorRenderer.dispose();
        }
    }

    private void warnEmfPlusFallback() {
        state.getMetrics().log(2, 3,
                "EMF+ part of EMF+ dual metafile cannot be correctly rendered. Fallback to EMF part rendering will be performed.");
    }
}
