/*
 * Supplies the three parts ShapeRenderer3 asks for: a fill renderer from NodeUtils built from the
 * style, the clip flag and the level, clip-path filters built with true and the style's index, and
 * a miter-join stroker.
 */
package tika.words;

final class FillShapeRenderer extends ShapeRenderer3 {
    private boolean clip;

	@Override
	protected final Renderer createFill() {
		return NodeUtils.createRenderer(this.style, this.clip, this.level);
	}

	@Override
	protected final ClipPathFilter createSegment(tika.words.internal.Vector3 vec, tika.words.internal.PathPoint v2) {
		return new ClipPathFilter(true, vec, v2, this.style.getIndex());
	}

	/// <summary>
	/// Initializes a new instance of the FillShapeRenderer class.
	/// </summary>
    FillShapeRenderer(LayoutStyle style, int level, boolean clip) {
        super(style, level);
		this.clip = clip;
	}

	@Override
	protected final LineLayout createOutline()
	{
		return new MiterJoinStroker();
	}
}
