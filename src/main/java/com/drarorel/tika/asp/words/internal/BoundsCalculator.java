/*
 * Narrows the inherited bounds walk: annotations add bounds only when filled or stroked, empty
 * table shapes are skipped, and each path is measured through
 * BoundsMeasurer.measureWithClampedPadding with its stroke width.
 */
package com.drarorel.tika.asp.words.internal;

public final class BoundsCalculator extends BoundsCalculator2 {
	@Override
	public final void visitAnnotation(Annotation annotation) throws Exception {
		// Text adds bounds only when it is painted or outlined.
		if (!annotation.getFill().isEmpty() || !annotation.getStrokeColor().isEmpty())
			super.visitAnnotation(annotation);
	}

	@Override
	protected final RectF measure(Path path, float pathWidth) throws Exception {
		return BoundsMeasurer.measureWithClampedPadding(path, pathWidth);
	}	
	
	@Override
	public final void visitTable(ShapeNode shape) throws Exception {
		if (!shape.isEmpty())
			super.visitTable(shape);
	}

}
