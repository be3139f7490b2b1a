/*
 * Turns an image's bytes into an inline data URI string instead of a stored file: it first tells
 * the saver about the image, then joins "data:", the MIME type for the image type, ";base64," and
 * the Base64 text of the bytes from offset for length.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Base64Codec;
import com.drarorel.tika.asp.words.internal.ImageTypes;

final class DataUriShape extends ImageStoreWriter
{
	DataUriShape(ShapeBase shape, ImageFileSaver saver)
	{
		super(shape, saver);
	}
	
	@Override
	final String writeBytes(
		byte[] content,
		int offset,
		int length,
		int imageType,
		boolean toFile)
		throws Exception
	{
		imageSaver_.notifySaving(shape_, imageType, toFile);
		
		StringBuilder builder = new StringBuilder();
		NodeUtils.append(builder, "data:");
		NodeUtils.append(builder, ImageTypes.toMimeType(imageType));
		NodeUtils.append(builder, ";base64,");
		NodeUtils.append(builder, Base64Codec.encodeRange(content, offset, length, false));
		
		return builder.toString();
	}
}
