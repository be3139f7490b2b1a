/*
 * Warps points into the band between two guide paths: a point's x inside the bounds picks a
 * parameter along both paths, and its y blends between the two points found there.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedPoint;

final class BlendingGeometryCopier extends AbstractGeometryCopier {
	private float minX;
	private float minY;
	private float scaleX;
	private float scaleY;

	@Override
	protected final long transform(long point) throws Exception {
		float adjustedX = Float.intBitsToFloat((int)point) - minX;
		float adjustedY = PackedPoint.unpackY(point) - minY;
		float scaledX = adjustedX / scaleX;
		float scaledY = adjustedY / scaleY;

		// Ratios above 1 are clamped, so an x at 1.5 times the width maps to parameter 1 on both
		// paths.
		float normalizedX = scaledX > 1 ? 1 : scaledX;
		float normalizedY = scaledY > 1 ? 1 : scaledY;

		long topPoint = interpolator.findPointAt(segments[0], normalizedX);
		long bottomPoint = interpolator.findPointAt(segments[1], normalizedX);

		float distance = CollectionUtil.distance(topPoint, bottomPoint);

		return CollectionUtil.interpolate(topPoint, bottomPoint, distance * normalizedY);
	}

	@Override
	protected final void prepare() {
		minX = range.getMinX();
		minY = range.getMinY();
		scaleX = range.getWidth();
		scaleY = range.getHeight();
	}
}
