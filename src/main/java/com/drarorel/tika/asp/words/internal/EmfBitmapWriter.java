/*
 * Builds EMF+ image object data from raw image file bytes and writes it as an object record
 * through the shared little-endian writer. toImageObject is also used on its own to embed an image
 * inside a texture brush.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;

/**
 * Writes images as EMF+ image objects. Bitmaps keep their compressed file data (PNG, JPEG, GIF,
 * BMP, TIFF), metafiles their WMF or EMF data.
 */
final class EmfBitmapWriter
{
	private LittleEndianWriter writer;

	public EmfBitmapWriter(LittleEndianWriter writer)
		{ this.writer = writer; }

	/** Writes the object record that defines the image under the object id. */
	public final void writeImage(int objectId, byte[] imageBytes, int imageType, ImageInfo info)
		throws Exception
	{
		ByteBuffer data = toImageObject(imageBytes, imageType, info);
		int dataSize = data.capacity();
		writer.writeShort(EmfDrawWriter.OBJECT);
		// The object type sits in the high byte of the flags and the id in the low byte.
		writer.writeShort((IMAGE_OBJECT << 8) | (objectId & 0xFF));
		writer.writeInt(12 + dataSize);
		writer.writeInt(dataSize);
		writer.write(data.array(), 0, dataSize);
	}

	/**
	 * The image object's data: the version, the image kind (1 bitmap, 2 metafile), then for a
	 * bitmap its pixel size and its compressed data, for a metafile its kind (1 WMF, 2 placeable
	 * WMF, 3 EMF), its size and its data.
	 */
	public static ByteBuffer toImageObject(byte[] imageBytes, int imageType, ImageInfo info)
	{
		// The buffer is sized to the padded length but put writes only the image bytes, so the
		// tail stays zero from allocation. For example, a 101-byte PNG gives 104 padded bytes, a
		// 132-byte buffer and a 144-byte record.
		int padded = EmfDrawWriter.pad4(imageBytes.length);
		ByteBuffer data;
		if (imageType == ImageUtils.EMF || imageType == ImageUtils.WMF)
		{
			data = EmfDrawWriter.newData(16 + padded);
			data.putInt(EmfDrawWriter.VERSION);
			data.putInt(2);
			int metafileType = imageType == ImageUtils.EMF ? 3 : (ImageUtils.hasPlaceableHeader(imageBytes) ? 2 : 1);
			data.putInt(metafileType);
			data.putInt(imageBytes.length);
		}
		else
		{
			data = EmfDrawWriter.newData(28 + padded);
			data.putInt(EmfDrawWriter.VERSION);
			data.putInt(1);
			data.putInt(info.getWidthPixels());
			data.putInt(info.getHeightPixels());
			data.putInt(0); // stride, unused for compressed data
			data.putInt(0); // pixel format, unused for compressed data
			data.putInt(1); // compressed
		}
		data.put(imageBytes);
		return data;
	}

	static final int IMAGE_OBJECT = 5;
}
