package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ImageTypes;

/**
 * Emits the image inline as "data:<mime type>;base64,<bytes>" instead of a file path.
 */
final class DataUriShape extends ImageWriter2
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
		// The saver is notified even though no file is written.
		m_saver.notifySaving(m_shape, imageType, toFile);
		
		StringBuilder builder = new StringBuilder();
		CommonUtil.append(builder, "data:");
		CommonUtil.append(builder, ImageTypes.toMimeType(imageType));
		CommonUtil.append(builder, ";base64,");
		CommonUtil.append(builder, CommonUtil.toBase64(content, 0, length));
		
		return builder.toString();
	}
}
