/*
 * Holds an image's format number, byte payload and availability flag; load() swaps in the fallback
 * no-image bytes, takes the format from them and marks the image unavailable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageUtils;

final class ImageHeader
{
	
	ImageHeader()
	{
		formatVersion = 6;
	}
	
	final boolean isImageAvailable()
	{
		return imageAvailable;
	}
	
	final void load() throws Exception
	{
		payload = ImageUtils.getNoImageBytes();
		formatVersion = ImageUtils.getImageType(payload);
		// The format is read from the fallback bytes before this, so it matches the new payload.
		imageAvailable = false;
	}
	
	int formatVersion;
	byte[] payload;
	boolean forceRefresh;
	private boolean imageAvailable = true;
	
}
