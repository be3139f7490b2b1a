/*
 * Holds the ConvertContext it was created for and hands it back; it keeps no other state of its
 * own.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Gathers the images of one conversion for the context that owns it; the image resources
 * themselves are kept, one per distinct image, by the context's FontImageRegistry.
 */
final class ImageCollector
{
	ImageCollector(ConvertContext context)
	{
		this.context = context;
	}

	/** The conversion the images belong to. */
	final ConvertContext getContext()
	{
		return this.context;
	}

	private final ConvertContext context;
}
