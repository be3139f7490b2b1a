package tika.words;

/**
 * Always uses level 1 and fixed fill and outline objects. Style affects only the segment index.
 */
final class OutlineShapeRenderer extends ShapeRenderer3 {

	@Override
	protected final Renderer createFill()
	{
		return new StrokeEffect();
	}

	@Override
	protected final LineLayout createOutline()
	{
		return new PathOffsetter();
	}

	@Override
	protected final ClipPathFilter createSegment(tika.words.internal.Vector3 vec, tika.words.internal.PathPoint pts) {
            // Passes false where FillShapeRenderer passes true. Otherwise segments are built the
            // same way.
            return new ClipPathFilter(false, vec, pts, this.style.getIndex());
	}

	/// <summary>
	/// Initializes a new instance of the OutlineShapeRenderer class; level is ignored and 1 is passed.
	/// </summary>
    OutlineShapeRenderer(LayoutStyle style, int level) {
        super(style, 1);
	}
}
