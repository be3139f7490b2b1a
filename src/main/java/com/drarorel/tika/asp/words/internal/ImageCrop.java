/*
 * Holds four edge crop fractions and applies them to rectangles and images. Positive values trim
 * the matching edge by that fraction of the width or height, and negative values are used by
 * expandRect to leave room around the image. hasCrop counts only positive values and isNoCrop only
 * null or all-zero crops, so a crop with only negative edges is neither.
 */
package com.drarorel.tika.asp.words.internal;

public final class ImageCrop {

	public ImageCrop(double cropLeft, double cropRight, double cropTop, double cropBottom) {
		this.cropLeft = cropLeft;
		this.cropRight = cropRight;
		this.cropTop = cropTop;
		this.cropBottom = cropBottom;
	}

	public final RectF cropRect(RectF r) {
		// Fractions are not clamped here: with x 0, width 200, cropLeft 0.1 and cropRight 0.25,
		// left is 20 and right is 150.
		double cropFromLeft = r.getX() + r.getWidth() * cropLeft;
		double cropFromRight = r.getX() + r.getWidth() * (1.0 - cropRight);
		double cropFromTop = r.getY() + r.getHeight() * cropTop;
		double cropFromBottom = r.getY() + r.getHeight() * (1.0 - cropBottom);
		return RectF.fromLTRB((float) cropFromLeft, (float) cropFromTop, (float) cropFromRight, (float) cropFromBottom);
	}

	public final Rect cropRectangle(Rect r) {
		// Negative fractions count as 0, and the edges are rounded to whole pixels.
		double cropFromLeft = r.getX() + r.getWidth() * Math.max(0.0, cropLeft);
		double cropFromRight = r.getX() + r.getWidth() * (1.0 - Math.max(0.0, cropRight));
		double cropFromTop = r.getY() + r.getHeight() * Math.max(0.0, cropTop);
		double cropFromBottom = r.getY() + r.getHeight() * (1.0 - Math.max(0.0, cropBottom));

		return Rect.fromBounds(DoubleUtil.roundToInt(cropFromLeft), DoubleUtil.roundToInt(cropFromTop),
				DoubleUtil.roundToInt(cropFromRight), DoubleUtil.roundToInt(cropFromBottom));
	}

	public final RectF expandRect(RectF r) {
		// A negative left+right sum scales the offsets down: cropLeft -0.25 with cropRight 0 gives
		// xFactor 0.8, so left is x+0.2*width and right stays at x+width.
		double xFactor = 1.0 / (1.0 - Math.min(0.0, cropLeft + cropRight));
		double yFactor = 1.0 / (1.0 - Math.min(0.0, cropTop + cropBottom));

		double cropLeftNeg = -Math.min(0.0, cropLeft);
		double cropRightNeg = -Math.min(0.0, cropRight);
		double cropTopNeg = -Math.min(0.0, cropTop);
		double cropBottomNeg = -Math.min(0.0, cropBottom);

		double cropFromLeft = r.getX() + r.getWidth() * cropLeftNeg * xFactor;
		double cropFromRight = r.getX() + r.getWidth() * (1.0 - cropRightNeg * xFactor);
		double cropFromTop = r.getY() + r.getHeight() * cropTopNeg * yFactor;
		double cropFromBottom = r.getY() + r.getHeight() * (1.0 - cropBottomNeg * yFactor);

		return RectF.fromLTRB((float) cropFromLeft, (float) cropFromTop, (float) cropFromRight, (float) cropFromBottom);
	}

	public final Bitmap loadCropped(byte[] imageData) throws Exception {
		hasCrop();
		Bitmap fullImage = new Bitmap(imageData);
		try {
			// Crops against the decoded image's full pixel bounds. fullImage is disposed in either
			// outcome, and cropAndConvert disposes the returned bitmap.
			Rect cropRect = cropRectangle(new Rect(0, 0, fullImage.getWidth(), fullImage.getHeight()));
			return fullImage.crop(cropRect);
		} finally {
			fullImage.dispose();
		}
	}

	@Override
	public final int hashCode() {
		// Shifts bind tighter than ^, so each edge hash is shifted before the four are combined.
		return NodeUtils.hashDouble(cropLeft) >> 1 ^ NodeUtils.hashDouble(cropRight) << 3
				^ NodeUtils.hashDouble(cropTop) << 1 ^ NodeUtils.hashDouble(cropBottom) >> 3;
	}

	@Override
	public final boolean equals(Object obj) {
		if (NodeUtils.isSame(null, obj))
			return false;
		if (NodeUtils.isSame(this, obj))
			return true;
		if (obj.getClass() != this.getClass())
			return false;

		ImageCrop other = (ImageCrop) obj;
		return DoubleUtil.areEqual(cropLeft, other.cropLeft) && DoubleUtil.areEqual(cropRight, other.cropRight)
				&& DoubleUtil.areEqual(cropTop, other.cropTop)
				&& DoubleUtil.areEqual(cropBottom, other.cropBottom);
	}

	private boolean isEmpty() {
		return cropLeft == 0 && cropRight == 0 && cropTop == 0 && cropBottom == 0;
	}

	public final boolean hasCrop() {
		return cropLeft > 0 || cropRight > 0 || cropTop > 0 || cropBottom > 0;
	}

	private double cropLeft;

	public final double getCropLeft() {
		return cropLeft;
	}

	private double cropRight;

	public final double getCropRight() {
		return cropRight;
	}

	private double cropTop;

	public final double getCropTop() {
		return cropTop;
	}

	private double cropBottom;

	public final double getCropBottom() {
		return cropBottom;
	}

	public static boolean isNoCrop(ImageCrop imageCrop) {
		return imageCrop == null || imageCrop.isEmpty();
	}

}
