/*
 * Serialises EMF+ drawing commands into the page's stream through one little-endian writer. Each
 * public method builds a fixed-size data buffer and passes it to writeRecord with a record type
 * and packed flags. Object ids passed in come from the page's text writer, which also supplies
 * font ascents for text and registers the pens made for plain-colour outlines. beginFrame's header
 * belongs first and endFrame's end-of-file record last, with state, transform and clip records
 * coming before the drawing records they affect.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the EMF+ drawing records of a page: frame, state, transforms, clipping, paths, text and
 * images. Every record is a type, flags, total size and data size followed by its data, little
 * endian, and goes into the comment record the page's header writer holds open. The objects the
 * records refer to by id are written by the page's text writer.
 */
final class EmfDrawWriter
{
	/* EMF+ record types */
	static final int HEADER = 0x4001;
	static final int END_OF_FILE = 0x4002;
	static final int OBJECT = 0x4008;
	static final int CLEAR = 0x4009;
	static final int FILL_PATH = 0x4014;
	static final int DRAW_PATH = 0x4015;
	static final int DRAW_IMAGE = 0x401A;
	static final int DRAW_STRING = 0x401C;
	static final int SET_ANTI_ALIAS_MODE = 0x401E;
	static final int SET_TEXT_RENDERING_HINT = 0x401F;
	static final int SET_INTERPOLATION_MODE = 0x4021;
	static final int SAVE = 0x4025;
	static final int RESTORE = 0x4026;
	static final int MULTIPLY_WORLD_TRANSFORM = 0x402C;
	static final int SCALE_WORLD_TRANSFORM = 0x402E;
	static final int SET_PAGE_TRANSFORM = 0x4030;
	static final int SET_CLIP_PATH = 0x4033;

	/** The graphics version every EMF+ header and object carries. */
	static final int VERSION = 0xDBC01002;

	/** Flag of a record whose brush is given as a colour instead of an object id. */
	private static final int COLOR_BRUSH = 0x8000;
	/** Flag of a world transform record that appends its matrix instead of prepending it. */
	private static final int APPEND_ORDER = 0x2000;

	private EmfPageWriter page;
	private LittleEndianWriter writer;
	/**
	 * Starts at 1 and changes only through setLineWidth(float, int); every pen setPenValue creates
	 * takes the value current at that call.
	 */
	private float lineWidth = 1f;

	public EmfDrawWriter(EmfPageWriter page)
	{
		this.page = page;
		this.writer = new LittleEndianWriter(page.getStream());
	}

	/** The EMF+ header record: a drawing for the screen at the page's resolution. */
	public final void beginFrame()
		throws Exception
	{
		ByteBuffer data = newData(16);
		data.putInt(VERSION);
		data.putInt(1); // video display
		// Resolutions are rounded to whole numbers, so 95.6 becomes 96.
		data.putInt(Math.round(page.getHorizontalResolution()));
		data.putInt(Math.round(page.getVerticalResolution()));
		writeRecord(HEADER, 0, data);
	}

	public final void endFrame()
		throws Exception
	{
		writeRecord(END_OF_FILE, 0, newData(0));
	}

	/** Sets the page unit (a GDI+ unit type, 3 is the point) and the page scale. */
	public final void setMode(int unit, float scale)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putFloat(scale);
		// The unit travels in the flags' low byte and the scale as the data, so unit 3 with scale
		// 1 gives flags 0x0003 and four data bytes.
		writeRecord(SET_PAGE_TRANSFORM, unit & 0xFF, data);
	}

	/** Sets the text rendering hint text is drawn with. */
	public final void setRecordType(int textRenderingHint)
		throws Exception
	{
		writeRecord(SET_TEXT_RENDERING_HINT, textRenderingHint & 0xFF, newData(0));
	}

	/**
	 * Sets the smoothing mode. The flags hold the mode above bit 0, which turns anti-aliasing on
	 * for the modes that smooth: high quality (2), anti-alias (4) and 8x8 anti-alias (5).
	 */
	public final void startRecord(int smoothingMode)
		throws Exception
	{
		boolean antiAlias = smoothingMode == 2 || smoothingMode == 4 || smoothingMode == 5;
		// The mode is shifted above the anti-alias bit: mode 4 gives (4 << 1) | 1 = 9, and mode 3
		// gives 6.
		writeRecord(SET_ANTI_ALIAS_MODE, ((smoothingMode & 0x7F) << 1) | (antiAlias ? 1 : 0), newData(0));
	}

	/** Sets the interpolation mode images are scaled with. */
	public final void startTypedRecord(int interpolationMode)
		throws Exception
	{
		writeRecord(SET_INTERPOLATION_MODE, interpolationMode & 0xFF, newData(0));
	}

	/** Clears the whole surface to the colour. */
	public final void setColor(Color2 color)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putInt(color.toArgb());
		writeRecord(CLEAR, 0, data);
	}

	/** Scales the world transform; order 0 prepends the scale, 1 appends it. */
	public final void scaleBy(float sx, float sy, int order)
		throws Exception
	{
		ByteBuffer data = newData(8);
		data.putFloat(sx);
		data.putFloat(sy);
		// Order 1 sets APPEND_ORDER and any other value sets no flag, so an order other than 0 or
		// 1 also prepends.
		writeRecord(SCALE_WORLD_TRANSFORM, order == 1 ? APPEND_ORDER : 0, data);
	}

	/** Multiplies the world transform by the matrix; order 0 prepends it, 1 appends it. */
	public final void setLineWidth(Transform transform, int order)
		throws Exception
	{
		ByteBuffer data = newData(24);
		// The 2x2 part goes in column by column, followed by the translation.
		data.putFloat(transform.getM00());
		data.putFloat(transform.getM10());
		data.putFloat(transform.getM01());
		data.putFloat(transform.getM11());
		data.putFloat(transform.getTx());
		data.putFloat(transform.getTy());
		writeRecord(MULTIPLY_WORLD_TRANSFORM, order == 1 ? APPEND_ORDER : 0, data);
	}

	/**
	 * Sets the width of the lines drawn by setPenValue from now on. EMF+ keeps no line width of
	 * its own, so the width is kept here and goes into each pen written for a plain colour.
	 */
	public final void setLineWidth(float width, int order)
	{
		lineWidth = width;
	}

	/**
	 * Draws the text with the font object at xy, the baseline start, in the colour. The layout
	 * rectangle starts at the top of the line, so the font's ascent is taken off y.
	 */
	public final void drawTextRecord(int fontId, String text, Color2 color, long xy, int formatId)
		throws Exception
	{
		// xy packs both coordinates: the low 32 bits hold x's float bits, and FixedPoint.getY
		// extracts y.
		float x = Float.intBitsToFloat((int)xy);
		// Subtracts the ascent stored for fontId, so the font must have come from addFont on this
		// page's text writer.
		float y = FixedPoint.getY(xy) - page.getTextWriter().getAscent(fontId);
		byte[] chars = text.getBytes(StandardCharsets.UTF_16LE);
		// The data is 28 fixed bytes plus the padded UTF-16 text. For example, "Hi" is 4 bytes and
		// gives 32, while a 3-character string's 6 bytes pad to 8 and give 36.
		ByteBuffer data = newData(28 + pad4(chars.length));
		data.putInt(color.toArgb());
		data.putInt(formatId);
		// The length counts UTF-16 units, matching chars.length / 2.
		data.putInt(text.length());
		data.putFloat(x);
		data.putFloat(y);
		data.putFloat(0f);
		data.putFloat(0f);
		data.put(chars);
		// COLOR_BRUSH marks the first data value as an ARGB colour rather than a brush id, and the
		// font id fills the low byte.
		writeRecord(DRAW_STRING, COLOR_BRUSH | (fontId & 0xFF), data);
	}

	/** Draws the part src (in the image's pixels) of the image object into dest. */
	public final void drawImage(int imageId, RectF src, RectF dest)
		throws Exception
	{
		ByteBuffer data = newData(40);
		data.putInt(0); // no image attributes object
		data.putInt(2); // source unit: pixel
		data.putFloat(src.getX());
		data.putFloat(src.getY());
		data.putFloat(src.getWidth());
		data.putFloat(src.getHeight());
		data.putFloat(dest.getX());
		data.putFloat(dest.getY());
		data.putFloat(dest.getWidth());
		data.putFloat(dest.getHeight());
		writeRecord(DRAW_IMAGE, imageId & 0xFF, data);
	}

	/** Outlines the path object with a solid pen of the colour and the current line width. */
	public final void setPenValue(int pathId, Color2 color)
		throws Exception
	{
		// A new pen object is written on every call, because pens are registered without a key and
		// never found again, so each outline takes one of the 64 object slots.
		int penId = page.getTextWriter().registerStroke(new StrokeStyle(color, lineWidth));
		setPenRef(pathId, penId);
	}

	/** Outlines the path object with the pen object. */
	public final void setPenRef(int pathId, int penId)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putInt(penId);
		writeRecord(DRAW_PATH, pathId & 0xFF, data);
	}

	/** Fills the path object with the brush object. */
	public final void setBrushRef(int pathId, int brushId)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putInt(brushId);
		writeRecord(FILL_PATH, pathId & 0xFF, data);
	}

	/** Saves the graphics state under the stack index; popDepth with the same index restores it. */
	public final void pushDepth(int stackIndex)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putInt(stackIndex);
		writeRecord(SAVE, 0, data);
	}

	public final void popDepth(int stackIndex)
		throws Exception
	{
		ByteBuffer data = newData(4);
		data.putInt(stackIndex);
		writeRecord(RESTORE, 0, data);
	}

	/** Combines the clip with the path object (combine mode 0 replace, 1 intersect, 2 union...). */
	public final void setGeometryRef(int pathId, int combineMode)
		throws Exception
	{
		// The combine mode goes in bits 8 to 11 and the path id in the low byte, so intersecting
		// with path 5 gives flags 0x105.
		writeRecord(SET_CLIP_PATH, ((combineMode & 0xF) << 8) | (pathId & 0xFF), newData(0));
	}

	/**
	 * Writes one EMF+ record: type, flags, size of the whole record, size of the data, then the
	 * data, zero-padded to its 4-byte size.
	 */
	final void writeRecord(int type, int flags, ByteBuffer data)
		throws Exception
	{
		int dataSize = data.capacity();
		writer.writeShort(type);
		writer.writeShort(flags);
		// The size fields count the 12-byte header plus the buffer's full capacity. The buffer's
		// position is ignored, so unfilled bytes go out as zeros.
		writer.writeInt(12 + dataSize);
		writer.writeInt(dataSize);
		writer.write(data.array(), 0, dataSize);
	}

	/** A little-endian buffer for the data of a record. */
	static ByteBuffer newData(int size)
	{
		// Allocated buffers start zero-filled, which is what makes every padding byte zero.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The size rounded up to whole 4-byte units, as EMF+ records are aligned. */
	static int pad4(int size)
	{
		// Adds 3 and clears the low two bits: 5 gives 8, 8 stays 8, and 0 stays 0.
		return (size + 3) & ~3;
	}
}
