/*
 * Pairs an image's object id with its ImageInfo; both are fixed at construction and are only read
 * back through the getters.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An image written to an EMF+ stream: the object id it is drawn by and what its header tells of
 * its size.
 */
final class DecodedImage
{
	public DecodedImage(int type, ImageInfo imageInfo)
	{
		this.type = type;
		this.imageInfo = imageInfo;
	}

	/** The id of the image object. */
	public final int getType()
		{ return type; }

	public final ImageInfo getImageInfo()
		{ return imageInfo; }

	private final int type;
	private final ImageInfo imageInfo;
}
