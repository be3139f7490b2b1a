/*
 * Holds bitmap info header values through setters only, with no validation. Fields that a shorter
 * header form does not supply keep Java's default of 0, so a 12-byte header leaves compression,
 * image size, resolution and colour counts at zero.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The values of a bitmap info header as RecordBase.read takes them from the stream: the 12-byte
 * form fills only the size, planes and bit count; the 16-byte form adds nothing more; the full
 * form adds compression, image size, resolution and the colour counts.
 */
final class FileRecord
{
	private int width;
	private int height;
	/**
	 * Planes and bit count are stored as 16-bit shorts, while the other values are 32-bit ints.
	 */
	private short planes;
	private short bitCount;
	private int compression;
	private int imageSize;
	private int xPelsPerMeter;
	private int yPelsPerMeter;
	private int colorsUsed;
	private int colorsImportant;

	final void setWidth(int value)
	{
		this.width = value;
	}

	final void setHeight(int value)
	{
		this.height = value;
	}

	final void setPlanes(short value)
	{
		this.planes = value;
	}

	final void setBitCount(short value)
	{
		this.bitCount = value;
	}

	final void setCompression(int value)
	{
		this.compression = value;
	}

	final void setImageSize(int value)
	{
		this.imageSize = value;
	}

	final void setXPelsPerMeter(int value)
	{
		this.xPelsPerMeter = value;
	}

	final void setYPelsPerMeter(int value)
	{
		this.yPelsPerMeter = value;
	}

	final void setColorsUsed(int value)
	{
		this.colorsUsed = value;
	}

	final void setColorsImportant(int value)
	{
		this.colorsImportant = value;
	}
}
