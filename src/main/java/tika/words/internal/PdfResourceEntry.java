/*
 * Pairs a resource key with a pattern object (shading, image or tiling) that does the actual
 * writing, and exposes both names through NameProvider. The factories build the pattern with a
 * matrix from computeMatrix. matches recomputes that matrix for a candidate style and asks the
 * pattern whether the two are equivalent, so callers can reuse an existing entry.
 */
package tika.words.internal;

final class PdfResourceEntry implements NameProvider {
    private PdfResourceEntry(String key, Processor body) {
        this.key = key;
        this.body = body;
    }
    private String key;
    private Processor body;

    public static PdfResourceEntry forShading(WriterContext context, String key, RectShape stroke) throws Exception {
        Matrix matrix = computeMatrix(stroke, context);
        ShadingPattern pattern = new ShadingPattern(context, stroke, matrix);
        return new PdfResourceEntry(key, pattern);
    }

    public static PdfResourceEntry forImage(WriterContext context, String key, ColorBlend fade) throws Exception {
        Matrix matrix = computeMatrix(null, context);
        ImagePattern2 pattern = new ImagePattern2(context, fade, matrix);
        return new PdfResourceEntry(key, pattern);
    }

    public static PdfResourceEntry forPattern(WriterContext context, String key, ImageElement image, Rect bounds) throws Exception {
        Matrix matrix = computeMatrix(image, context);
        TilePattern tile = new TilePattern(context, image, bounds, matrix);
        return new PdfResourceEntry(key, tile);
    }

    /**
     * A style that casts to GraphicElement takes its transform, via copy(), with the page matrix
     * resolution applied at factor 1; anything else, including the null passed by forImage, gets a
     * uniform scale of one pixel expressed in points.
     */
    private static Matrix computeMatrix(FillStyle stroke, WriterContext context) {
        GraphicElement element;
        if ((element = CollectionUtil.cast(stroke, GraphicElement.class)) != null) {
            Matrix matrix;
            (matrix = element.getTransform().copy()).applyResolution(context.getCache().getDeviceContext().getPageMatrix(), 1);
            return matrix;
        } else {
            float pointSize = (float) CollectionUtil.pixelToPoint(1.0);
            return new Matrix(pointSize, 0f, 0f, pointSize, 0f, 0f);
        }
    }

    public final void accept(ContentWriter visitor) throws Exception {
        body.accept(visitor);
    }

    public final boolean matches(FillStyle stroke, WriterContext context) {
        return this.body.matchesStyle(stroke, computeMatrix(stroke, context));
    }


    @Override
    public final String getPrimaryName() {
        return this.key;
    }

    @Override
    public final String getAliasName() {
        return body.getAliasName();
    }
}
