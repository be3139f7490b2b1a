/*
 * Fallback converter: it logs the shape's kind as unsupported through the context shape's logger
 * and returns a new Canvas2.
 */
package tika.words;

final class UnsupportedRenderer implements Converter {
    public UnsupportedRenderer(ShapeWrapper2 shape) {
        this.shape = shape;
    }

    @Override
    public final tika.words.internal.Glyph2 convert(ShapeContext context) {
        context.getShape().getLogger().log(0, 2, "Rendering of {0} is not supported", Integer.valueOf(shape.getKind()));
        return new tika.words.internal.Canvas2();
    }

    private ShapeWrapper2 shape;
}
