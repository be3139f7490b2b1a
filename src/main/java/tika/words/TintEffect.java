/*
 * An effect built from a pair of colors. Both row and cell visits first apply a plain
 * EffectBiLevel with the same theme, then add a color matrix made from the pair's horizontal and
 * vertical colors, resolved against the theme and context.
 */
package tika.words;

final class TintEffect extends BaseEffect {
    @Override
    public final void visitRow(tika.words.internal.ContentContext content, int i, ContextNode context) {
        BaseEffect none = NodeUtils.attachTheme(new EffectBiLevel(), theme);
        none.visitRow(content, i, context);
        content.getMatrixStack().push(buildColorTransform(context));
    }

    @Override
    public final void visitCell(tika.words.internal.ShapeElement shape, ContextNode context) {
        BaseEffect none = NodeUtils.attachTheme(new EffectBiLevel(), theme);
        none.visitCell(shape, context);
        // The base visit then runs the geometry and fill wrappers through applyTransform below,
        // multiplying their segment by the same matrix.
        super.visitCell(shape, context);
    }

    @Override
    protected final tika.words.internal.ShapeWrapper applyTransform(tika.words.internal.ShapeWrapper wrapper, ContextNode context) {
        return new tika.words.internal.ShapeWrapper(tika.words.internal.ColorMatrix.multiply(wrapper.getSegment(), buildColorTransform(context)));
    }

    private tika.words.internal.ColorMatrix buildColorTransform(ContextNode context) {
        return tika.words.internal.CollectionUtil.createMatrix(transform.getHorizontal().resolve(theme, context), transform.getVertical().resolve(theme, context));
    }

    /**
     * Depth 4 is neither 1 nor 2, so in ImageEffectRenderer this effect never starts a separate
     * first pass and never prevents one.
     */
    @Override
    public final int getDepth() {
        return 4;
    }

    private ShapeOffsetPair transform;


    public TintEffect(ShapeOffsetPair transform, ColorContext theme) {
        super(theme);
        this.transform = transform;
    }
}
