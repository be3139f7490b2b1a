/*
 * Holds four crop fractions, one per edge, and applies them to rectangles and decoded images.
 * Positive values trim the bounds inward by that share of the width or height, while negative
 * values mean padding that only expandRect uses. cropImage decodes bytes, crops them through
 * cropBounds and disposes the decoded original. Equality compares the fractions with a tolerance.
 */
package tika.words.internal;

public final class CropBox
{
	public CropBox(double left, double right, double top, double bottom)
	{
		cropLeft = left;
		cropRight = right;
		cropTop = top;
		cropBottom = bottom;
	}

	/** 
	 Applies the crop to the rect
	 
	 @param imageBounds The bounds of the not cropped image
	 @return The bounds of the cropped image
	*/
	public final Rect applyCropToRect(Rect imageBounds)
	{
		// Each edge moves inward by its fraction of the full size; e.g. left 10, width 100,
		// cropLeft 0.1 and cropRight 0.2 give left 20 and right 90. Negative fractions push the
		// edges outward here.
		double left = imageBounds.getLeft() + imageBounds.getWidth() * cropLeft;
		double right = imageBounds.getLeft() + imageBounds.getWidth() * (1 - cropRight);
		double top = imageBounds.getTop() + imageBounds.getHeight() * cropTop;
		double bottom = imageBounds.getTop() + imageBounds.getHeight() * (1 - cropBottom);
		return Rect.fromLTRB((float)left, (float)top, (float)right, (float)bottom);
	}

	/** 
	 Applies the crop to the bounds
	 
	 @param imageBounds The bounds of the not cropped image
	 @return The bounds of the cropped image
	*/
	public final Rect2 cropBounds(Rect2 imageBounds)
	{
		// Negative fractions are clamped to zero, so this never grows the bounds, and edges are
		// rounded to whole pixels for the bitmap crop.
		double left = imageBounds.getLeft() + imageBounds.getWidth() * Math.max(0, cropLeft);
		double right = imageBounds.getLeft() + imageBounds.getWidth() * (1 - Math.max(0, cropRight));
		double top = imageBounds.getTop() + imageBounds.getHeight() * Math.max(0, cropTop);
		double bottom = imageBounds.getTop() + imageBounds.getHeight() * (1 - Math.max(0, cropBottom));
		return Rect2.fromLTRB(MathUtil.round(left), MathUtil.round(top), MathUtil.round(right), MathUtil.round(bottom));
	}

	/** 
	 Expands the rect by the negative crop values
	*/
	public final Rect expandRect(Rect imageBounds)
	{
		// Only negative parts count: cropLeft -0.25 with cropRight 0 makes the sum -0.25 and
		// cropWidth 1/1.25 = 0.8, so left lands 0.2 of the width in and right stays at the far
		// edge.
		double cropWidth = 1 / (1 - Math.min(0, cropLeft + cropRight));
		double cropHeight = 1 / (1 - Math.min(0, cropTop + cropBottom));

		double cropLeft = -Math.min(0, this.cropLeft);
		double cropRight = -Math.min(0, this.cropRight);
		double cropTop = -Math.min(0, this.cropTop);
		double cropBottom = -Math.min(0, this.cropBottom);

		double left = imageBounds.getLeft() + imageBounds.getWidth() * cropLeft * cropWidth;
		double right = imageBounds.getLeft() + imageBounds.getWidth() * (1 - cropRight * cropWidth);
		double top = imageBounds.getTop() + imageBounds.getHeight() * cropTop * cropHeight;
		double bottom = imageBounds.getTop() + imageBounds.getHeight() * (1 - cropBottom * cropHeight);
		return Rect.fromLTRB((float)left, (float)top, (float)right, (float)bottom);
	}

	/** 
	 Crops an image
	 
	 @param imageBytes The unmodified (not cropped) image
	 @return The cropped image
	*/
	public final Bitmap cropImage(byte[] imageBytes) throws Exception
	{
		if (!hasCrop())
		{
		}

		Bitmap originalImage = new Bitmap(imageBytes);
		try
		{
			// The crop is computed on a rectangle of the decoded pixel size, and the finally block
			// disposes the original whether or not cropping succeeds, leaving the caller only the
			// returned bitmap to dispose.
			Rect2 croppedBounds = cropBounds(new Rect2(0, 0, originalImage.getWidth(), originalImage.getHeight()));
			return originalImage.crop(croppedBounds);
		}
		finally
		{
			originalImage.dispose();
		}
	}

	/** 
	 获取此对象的哈希代码
	 
	 @return 哈希代码
	*/
	@Override
	public final int hashCode()
	{
		return CollectionUtil.hashDouble(cropLeft) >> 1 ^ CollectionUtil.hashDouble(cropRight) << 3 ^ CollectionUtil.hashDouble(cropTop) << 1 ^ CollectionUtil.hashDouble(cropBottom) >> 3;
	}

	/** 
	 返回一个值，该值指示此实例是否等于指定对象
	 
	 @param obj 要与此实例进行比较的对象
	 @return 如果obj等于此实例，则为true； 否则为false。
	*/
	@Override
	public final boolean equals(Object obj)
	{
		if (CollectionUtil.referenceEquals(null, obj))
		{
			return false;
		}
		if (CollectionUtil.referenceEquals(this, obj))
		{
			return true;
		}
		if (obj.getClass() != getClass())
		{
			return false;
		}
		CropBox box = (CropBox)obj;

		if (MathUtil.nearlyEqual(cropLeft, box.cropLeft) && MathUtil.nearlyEqual(cropRight, box.cropRight) && MathUtil.nearlyEqual(cropTop, box.cropTop) && MathUtil.nearlyEqual(cropBottom, box.cropBottom))
		{
			return true;
		}
		return false;
	}

	private boolean isEmpty()
	{
		if (cropLeft == 0 && cropRight == 0 && cropTop == 0 && cropBottom == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * True only when some edge has a positive fraction; a box whose fractions are all zero or
	 * negative reports no crop, although isEmpty is false in the negative case.
	 */
	public final boolean hasCrop()
	{
		if (cropLeft > 0 || cropRight > 0 || cropTop > 0 || cropBottom > 0)
		{
			return true;
		}
		return false;
	}

	public final double getCropLeft()
	{
		return cropLeft;
	}
	private double cropLeft;

	public final double getCropRight()
	{
		return cropRight;
	}
	private double cropRight;

	public final double getCropTop()
	{
		return cropTop;
	}
	private double cropTop;

	public final double getCropBottom()
	{
		return cropBottom;
	}
	private double cropBottom;

	/**
	 * A null box counts as no crop; otherwise only a box with all four fractions exactly zero
	 * does.
	 */
	public static boolean isNoCrop(CropBox obj)
	{
		if (obj == null)
		{
			return true;
		}

		return obj.isEmpty();
	}
}
