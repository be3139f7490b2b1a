package com.drarorel.tika.asp.words.internal;

public final class BoundsCalculator extends BoundsCalculator2 {
	@Override
	public final void visitAnnotation(Annotation annotation) throws Exception {
		// Annotations add bounds only when the fill has some opacity and at least one border has
		// width.
		if (annotation.getFill().getOpacity() != 0 && (annotation.getStartBorder().getWidth() != 0
				|| annotation.getEndBorder().getWidth() != 0))
			super.visitAnnotation(annotation);
	}

	@Override
	protected final RectF measurePath(Path path, float pathWidth) throws Exception {
		return BoundsMeasurer.measureWithClampedPadding(path, pathWidth);
	}	
	
	@Override
	public final void visitShape(ShapeNode shape) throws Exception {
		// Empty shapes add nothing to the bounds.
		if (!shape.isEmpty())
			super.visitShape(shape);
	}

}
