/*
 * Serialises the EMF+ objects a page's drawing records refer to and tracks which of the 64 object
 * slots holds what. Each object goes out as an OBJECT record through the page's draw writer, so it
 * precedes any record that uses its id. Fonts and the string format are keyed and found again
 * through findSlot while their slot survives. Paths, pens, brushes and images are keyed by null,
 * so they are written anew every time. Font ascents are stored per slot for drawTextRecord.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Writes the EMF+ objects the drawing records refer to by id: fonts, the string format, paths,
 * pens, brushes and images. EMF+ holds at most 64 objects at a time, so ids are handed out in turn
 * and a slot is reused once all 64 were given. A font or the string format is written again only
 * when its slot was taken by another object since.
 */
final class EmfTextWriter
{
	private static final int MAX_OBJECTS = 64;

	private static final int BRUSH_OBJECT = 1;
	private static final int PEN_OBJECT = 2;
	private static final int PATH_OBJECT = 3;
	private static final int FONT_OBJECT = 6;
	private static final int STRING_FORMAT_OBJECT = 7;

	/** String format flags: no wrapping and no clipping, for text laid out at a point. */
	private static final int STRING_FORMAT_FLAGS = 0x00001000 | 0x00004000;
	private static final Object STRING_FORMAT_KEY = new Object();

	private EmfPageWriter page;
	/**
	 * slotKeys[i] is the key of the object now in slot i, or null for an unkeyed or unused slot.
	 */
	private Object[] slotKeys = new Object[MAX_OBJECTS];
	private float[] ascents = new float[MAX_OBJECTS];
	/**
	 * The next slot to hand out, cycling from 0 to 63. After 64 objects the first slot is given
	 * out again and its old key is replaced.
	 */
	private int nextId;

	public EmfTextWriter(EmfPageWriter page)
		{ this.page = page; }

	/**
	 * The id of a font object for the font with the style flags (1 bold, 2 italic, 4 underline,
	 * 8 strikeout), its size in points.
	 */
	public final int addFont(ScaledFont font, int flags)
		throws Exception
	{
		String name = font.getName() != null ? font.getName() : "";
		// The key is a list of name, size and flags compared by list equality, so the same font at
		// another size or style gets its own object.
		ArrayList<Object> key = new ArrayList<>();
		key.add(name);
		key.add(font.getSize());
		key.add(flags);
		int id = findSlot(key);
		if (id >= 0)
			return id;

		byte[] chars = name.getBytes(StandardCharsets.UTF_16LE);
		// For a 5-character name, the 10 UTF-16 bytes pad to 12, giving 36 bytes of data.
		ByteBuffer data = EmfDrawWriter.newData(24 + EmfDrawWriter.pad4(chars.length));
		data.putInt(EmfDrawWriter.VERSION);
		data.putFloat(font.getSize());
		data.putInt(3); // size unit: point
		// Only the four style bits are written, but higher flag bits still count in the key.
		data.putInt(flags & 0x0F);
		data.putInt(0);
		data.putInt(name.length());
		data.put(chars);
		id = writeObject(key, FONT_OBJECT, data);
		// Stored once the slot is known, so getAscent answers for the id drawTextRecord receives;
		// reusing the slot overwrites it.
		ascents[id] = font.getAscentPoints();
		return id;
	}

	/** The ascent in points of the font object, to find the top of its line from the baseline. */
	public final float getAscent(int fontId)
		{ return ascents[fontId]; }

	/** The id of the string format object text is drawn with: left aligned, unwrapped, unclipped. */
	public final int getTextFlags()
		throws Exception
	{
		int id = findSlot(STRING_FORMAT_KEY);
		if (id >= 0)
			return id;

		ByteBuffer data = EmfDrawWriter.newData(60);
		data.putInt(EmfDrawWriter.VERSION);
		data.putInt(STRING_FORMAT_FLAGS);
		data.putInt(0); // language: neutral
		data.putInt(0); // alignment: near
		data.putInt(0); // line alignment: near
		data.putInt(0); // digit substitution: user
		data.putInt(0); // digit language
		data.putFloat(0f); // first tab offset
		data.putInt(0); // hotkey prefix: none
		data.putFloat(0f); // leading margin
		data.putFloat(0f); // trailing margin
		data.putFloat(1f); // tracking
		data.putInt(0); // trimming: none
		data.putInt(0); // tab stops
		data.putInt(0); // ranges
		return writeObject(STRING_FORMAT_KEY, STRING_FORMAT_OBJECT, data);
	}

	/** Writes the image as an image object and gives its id with what its header tells. */
	public final DecodedImage decodeImage(byte[] imageBytes)
		throws Exception
	{
		int imageType = ImageUtils.getImageType(imageBytes);
		ImageInfo info = ImageUtils.readImageInfo(imageBytes, imageType);
		// Images take a fresh slot with a null key, so the same bytes written twice produce two
		// objects.
		int id = takeSlot(null);
		page.getBitmapWriter().writeImage(id, imageBytes, imageType, info);
		return new DecodedImage(id, info);
	}

	/** Writes the path as a path object and gives its id. */
	public final int registerGeometry(Path path)
		throws Exception
	{
		ArrayList<Long> points = new ArrayList<>();
		ArrayList<Byte> types = new ArrayList<>();
		for (Subpath subpath : path.getSubpaths())
		{
			// first marks where this subpath's points begin, so addStart gives the first point of
			// each subpath type 0.
			int first = points.size();
			for (PathSegment segment : subpath.getSegments())
			{
				if (segment instanceof CurveSegment)
				{
					CurveSegment curve = (CurveSegment)segment;
					// Point types are 0 for start, 1 for line and 3 for Bezier. A curve adds its
					// first control point, second control point and end point as type 3 after its
					// start.
					addStart(points, types, first, curve.getStart());
					addPoint(points, types, curve.getControl1(), 3);
					addPoint(points, types, curve.getControl2(), 3);
					addPoint(points, types, curve.getEnd(), 3);
				}
				else if (segment instanceof LinePath)
				{
					LongList values = ((LinePath)segment).getValues();
					for (int i = 0; i < values.getCount(); i++)
					{
						// Only the first value of a line path can be a start; the rest are line
						// points.
						if (i == 0)
							addStart(points, types, first, values.get(0));
						else
							addPoint(points, types, values.get(i), 1);
					}
				}
				else
				{
					addStart(points, types, first, segment.getStartPosition());
					addPoint(points, types, segment.getEndPosition(), 1);
				}
			}
			// The last point of a closed subpath carries the close flag.
			if (subpath.isClosed() && points.size() > first)
				types.set(types.size() - 1, (byte)(types.get(types.size() - 1) | 0x80));
		}

		int count = points.size();
		// The data is a 12-byte header, 8 bytes per point, and one type byte per point padded to
		// 4; three points give 12 + 24 + 4 = 40.
		ByteBuffer data = EmfDrawWriter.newData(12 + count * 8 + EmfDrawWriter.pad4(count));
		data.putInt(EmfDrawWriter.VERSION);
		data.putInt(count);
		data.putInt(0); // points as floats
		for (long point : points)
		{
			data.putFloat(Float.intBitsToFloat((int)point));
			data.putFloat(FixedPoint.getY(point));
		}
		for (byte type : types)
			data.put(type);
		return writeObject(null, PATH_OBJECT, data);
	}

	/** Writes the stroke as a pen object and gives its id. */
	public final int registerStroke(StrokeStyle stroke)
		throws Exception
	{
		float[] dashes = stroke.getDashPattern();
		boolean dashed = dashes != null && dashes.length > 0;
		ByteBuffer brush = toBrush(stroke.getFill());
		// A dash pattern adds the line-style int, the count and four bytes per dash, and the brush
		// data follows the pen fields.
		ByteBuffer data = EmfDrawWriter.newData(20 + (dashed ? 8 + dashes.length * 4 : 0) + brush.capacity());
		data.putInt(EmfDrawWriter.VERSION);
		data.putInt(0);
		// Pen data flags: 0x20 line style and 0x100 dashed line when the stroke has a pattern.
		data.putInt(dashed ? 0x20 | 0x100 : 0);
		data.putInt(0); // unit: world
		data.putFloat(stroke.getWidth());
		if (dashed)
		{
			data.putInt(5); // line style: custom
			data.putInt(dashes.length);
			for (float dash : dashes)
				data.putFloat(dash);
		}
		data.put(brush.array());
		return writeObject(null, PEN_OBJECT, data);
	}

	/** Writes the fill as a brush object and gives its id. */
	public final int registerFill(FillFormat2 fill)
		throws Exception
	{
		return writeObject(null, BRUSH_OBJECT, toBrush(fill));
	}

	/**
	 * The brush object's data for the fill: a solid colour, a hatch of two colours, a texture of
	 * an image. A gradient is written as the solid mean of its stop colours.
	 */
	private static ByteBuffer toBrush(FillFormat2 fill)
		throws Exception
	{
		if (fill instanceof ColorPairEffect)
		{
			ColorPairEffect pair = (ColorPairEffect)fill;
			ByteBuffer data = EmfDrawWriter.newData(20);
			data.putInt(EmfDrawWriter.VERSION);
			data.putInt(1); // hatch fill
			data.putInt(pair.getStyle());
			data.putInt(pair.getStartColor().toArgb());
			data.putInt(pair.getEndColor().toArgb());
			return data;
		}
		if (fill instanceof ImageNode)
		{
			ImageNode image = (ImageNode)fill;
			byte[] bytes = image.getImageBytes();
			int imageType = ImageUtils.getImageType(bytes);
			ImageInfo info = ImageUtils.readImageInfo(bytes, imageType);
			ByteBuffer imageObject = EmfBitmapWriter.toImageObject(bytes, imageType, info);
			Transform transform = image.getTransform();
			ByteBuffer data = EmfDrawWriter.newData(16 + (transform != null ? 24 : 0) + imageObject.capacity());
			data.putInt(EmfDrawWriter.VERSION);
			data.putInt(2); // texture fill
			// Flag 0x02 tells that a transform matrix follows the wrap mode; without it the data
			// is 24 bytes shorter.
			data.putInt(transform != null ? 0x02 : 0);
			data.putInt(0); // wrap mode: tile
			if (transform != null)
			{
				data.putFloat(transform.getM00());
				data.putFloat(transform.getM10());
				data.putFloat(transform.getM01());
				data.putFloat(transform.getM11());
				data.putFloat(transform.getTx());
				data.putFloat(transform.getTy());
			}
			data.put(imageObject.array());
			return data;
		}

		// Any other fill, including an unrecognised type, becomes a solid brush of solidColor,
		// which may be Color2.EMPTY.
		ByteBuffer data = EmfDrawWriter.newData(12);
		data.putInt(EmfDrawWriter.VERSION);
		data.putInt(0); // solid fill
		data.putInt(solidColor(fill).toArgb());
		return data;
	}

	private static Color2 solidColor(FillFormat2 fill)
	{
		if (fill instanceof ValueNode3)
			return ((ValueNode3)fill).getValue();
		if (fill instanceof AbstractShape)
		{
			GradientStop[] stops = ((AbstractShape)fill).getSegments();
			if (stops != null && stops.length > 0)
			{
				// Channels are summed as ints and divided with truncation, so stops of red 255 and
				// red 0 average to 127.
				int a = 0, r = 0, g = 0, b = 0;
				for (GradientStop stop : stops)
				{
					a += stop.getColor().getAlpha();
					r += stop.getColor().getRed();
					g += stop.getColor().getGreen();
					b += stop.getColor().getBlue();
				}
				int n = stops.length;
				return Color2.fromArgb(a / n, r / n, g / n, b / n);
			}
		}
		// A fill that is neither a plain value nor a gradient with stops gives Color2.EMPTY.
		return Color2.EMPTY;
	}

	private static void addStart(ArrayList<Long> points, ArrayList<Byte> types, int first, long point)
	{
		// A segment that starts where the one before ended goes on from there.
		if (points.size() > first && FixedPoint.areEqual(points.get(points.size() - 1), point))
			return;
		addPoint(points, types, point, points.size() > first ? 1 : 0);
	}

	private static void addPoint(ArrayList<Long> points, ArrayList<Byte> types, long point, int type)
	{
		points.add(point);
		types.add((byte)type);
	}

	/** The slot that still holds the object of the key, or -1. */
	private int findSlot(Object key)
	{
		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if (slotKeys[i] != null && Objects.equals(slotKeys[i], key))
			{
				// Keep the slot just found from being taken by the next object.
				if (i == nextId)
					nextId = (nextId + 1) % MAX_OBJECTS;
				return i;
			}
		}
		return -1;
	}

	private int takeSlot(Object key)
	{
		int id = nextId;
		nextId = (nextId + 1) % MAX_OBJECTS;
		slotKeys[id] = key;
		return id;
	}

	private int writeObject(Object key, int objectType, ByteBuffer data)
		throws Exception
	{
		int id = takeSlot(key);
		page.getDrawWriter().writeRecord(EmfDrawWriter.OBJECT, (objectType << 8) | id, data);
		return id;
	}
}
