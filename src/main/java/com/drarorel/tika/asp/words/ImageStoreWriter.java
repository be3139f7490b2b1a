/*
 * Gives subclasses the shape and the image saver that their writeBytes implementation works with.
 */
package com.drarorel.tika.asp.words;

/**
 * The base class for writers that store the image data of a shape and return
 * a reference to the stored image.
 */
abstract class ImageStoreWriter
{
	protected ImageStoreWriter(ShapeBase shape, ImageFileSaver imageSaver)
	{
		shape_ = shape;
		imageSaver_ = imageSaver;
	}

	/**
	 * The returned string becomes the image name carried by RenderResult.
	 */
	abstract String writeBytes(byte[] data, int startIndex, int count,
			int formatVersion, boolean isImageAvailable) throws Exception;

	/**
	 * These fields are protected and not final, so subclasses read them directly and may replace
	 * them.
	 */
	protected ShapeBase shape_;
	protected ImageFileSaver imageSaver_;
}
