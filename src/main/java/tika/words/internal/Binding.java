/*
 * Pairs a source canvas with a target rectangle, computed once in the constructor from the shape
 * built for the source and clipped to the layout bounds.
 */
package tika.words.internal;

public final class Binding {

	Binding(Canvas2 source, Rect layoutBounds) throws Exception {
		this.source = source;

		ShapeBuilder builder = new ShapeBuilder();
		Rect bounds = builder.build((Glyph2) source);
		this.target = Rect.intersect(layoutBounds, bounds);
	}

	public final Canvas2 getSource() {
		return this.source;
	}

	public final Rect getTarget() {
		return this.target;
	}

	private Rect target;
	private Canvas2 source;

}
