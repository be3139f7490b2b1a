/*
 * The constructor fills the record from a ShapeBase. It chooses the kind and geometry codes,
 * computes a size in twips, looks up borders by attribute key, and derives the scale from the
 * rotated size. Before that, the private constructor sets the fixed header size and a neutral
 * scale. headerVersion is the only field a caller sets directly. write then sends the fields to a
 * LittleEndianWriter in a fixed sequence, so any change to the fields must keep that sequence.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MathUtil;

/**
 * The fixed-layout picture header a DOC file keeps in its data stream before each inline shape:
 * record length, header size, shape kind and geometry, goal size in twips, scale in thousandths,
 * crop insets, flags, the four borders and three ids. The writer puts it down twice: once as a
 * placeholder, then again with {@link #headerVersion} set to the length of the whole record.
 */
final class ShapeRecord
{
	/**
	 * Scale 1000 means the stored size equals the shape size, because scale is computed as size
	 * ratio times 1000.
	 */
	private ShapeRecord()
	{
		styleType = 68;
		scaleX = 1000;
		scaleY = 1000;
	}

	/**
	 * Picks the shape kind and geometry type from the shape's kind, then takes size, borders and
	 * scale from the shape.
	 */
	ShapeRecord(ShapeBase shape) throws Exception
	{
		// this() runs first, so styleType and the 1000 scales are in place before the code below
		// overwrites the kind, geometry and scale.
		this();

		// Horizontal rules and WordArt are checked before the shape type, so their geometry codes
		// take precedence over the switch. A horizontal rule of type 75 gets 12 and any other gets
		// 14.
		if (shape.isHorizontalRule())
		{
			shapeKind = 100;
			geometryType = shape.getShapeType() == 75 ? 12 : 14;
		}
		else if (shape.isWordArt())
		{
			shapeKind = 100;
			geometryType = 6;
		}
		else
		{
			switch (shape.getShapeType())
			{
				// Types -2 and 201 share geometry code 10.
				case -2:
				case 201:
					shapeKind = 100;
					geometryType = 10;
					break;

				case 75:
					// A link-only image gets kind 102; an embedded one gets 100.
					shapeKind = ((Shape) shape).getImageData().isLinkOnly() ? 102 : 100;
					geometryType = 8;
					break;

				default:
					shapeKind = 100;
					geometryType = 2;
					break;
			}
		}

		// The goal size is in twips. Top-level shapes round it; nested shapes truncate toward zero.
		if (shape.isTopLevel())
		{
			// For example, a width of 72.03 gives 1440.6, which becomes 1441 at top level and 1440
			// when nested.
			width = com.drarorel.tika.asp.words.internal.NodeUtils.roundToInt(shape.getWidth() * 20.0);
			height = com.drarorel.tika.asp.words.internal.NodeUtils.roundToInt(shape.getHeight() * 20.0);
		}
		else
		{
			width = (int) (shape.getWidth() * 20.0);
			height = (int) (shape.getHeight() * 20.0);
		}

		// A missing border attribute becomes a new Border, so write never receives a null border.
		leftBorder = borderOf(shape, 4106);
		topBorder = borderOf(shape, 4107);
		rightBorder = borderOf(shape, 4108);
		bottomBorder = borderOf(shape, 4109);

		// Transform size with respect to rotation. E.g. a rotated width of 100 against a shape
		// width of 200 gives scaleX = 500.
		long rotated = rotateBits(shape.getSizePacked(), shape.getRotation());
		// The width is read from the low half of rotated as float bits, and unpackY reads the
		// height. For a 200 by 100 shape at 90 degrees the two are swapped, so scaleX is 100 / 200
		// * 1000 = 500 and scaleY is 200 / 100 * 1000 = 2000.
		scaleX = (int) MathUtil.round(Float.intBitsToFloat((int) rotated) / shape.getWidth() * 1000.0);
		scaleY = (int) MathUtil.round(FloatUtil.unpackY(rotated) / shape.getHeight() * 1000.0);
	}

	private static Border borderOf(ShapeBase shape, int key)
	{
		Border border = (Border) shape.fetchShapeAttr(key);
		return border != null ? border : new Border();
	}

	/**
	 * At 90 or 270 degrees the packed width and height swap; any other angle returns the input
	 * unchanged. The angle is truncated to an int, so 90.7 counts as 90.
	 */
	static long rotateBits(long packedSize, double rotation)
	{
		// Only an angle that truncates to exactly 90 or 270 matches, so 89.9 leaves the size
		// unswapped.
		switch ((int) normalizeAngle(rotation))
		{
			case 90:
			case 270:
				// The new low half is the old height, and the new high half is the old width.
				return FloatUtil.packFloats(FloatUtil.unpackY(packedSize), Float.intBitsToFloat((int) packedSize));
			default:
				return packedSize;
		}
	}

	/**
	 * Result is in [0, 360): -90 gives 270 and 450 gives 90.
	 */
	private static double normalizeAngle(double angle)
	{
		double result = angle % 360;
		// Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 360.
		return result < 0 ? result + 360 : result;
	}

	/**
	 * Writes the header: 68 bytes ahead of the picture data that follows it.
	 */
	final void write(LittleEndianWriter writer) throws Exception
	{
		// The length comes first as a four-byte int. The writes after it are two-byte shorts
		// unless the code says otherwise.
		writer.writeInt(headerVersion);
		writer.writeShort(styleType);
		writer.writeShort(shapeKind);
		writer.writeShort(fillType);
		writer.writeShort(strokeType);
		writer.writeShort(wrapType);
		// The geometry dword, then ten zero bytes.
		writer.writeInt(geometryType);
		writer.writeInt(0);
		writer.writeShort(0);
		writer.writeInt(0);
		// The casts keep only the low 16 bits, so values above 65535 wrap.
		writer.writeShort((short) width);
		writer.writeShort((short) height);
		writer.writeShort((short) scaleX);
		writer.writeShort((short) scaleY);
		writer.writeShort((short) leftInset);
		writer.writeShort((short) topInset);
		writer.writeShort((short) rightInset);
		writer.writeShort((short) bottomInset);

		// Bits 0-3 are text flags, 0x10 to 0x80 single booleans, the high byte extra flags.
		int flags = textFlags;
		// Each boolean ORs in its own bit. A textFlags of 0x3 with a horizontal flip and hidden
		// set gives 0x93.
		flags |= flipHorizontal ? 0x10 : 0;
		flags |= flipVertical ? 0x20 : 0;
		flags |= lockAspect ? 0x40 : 0;
		flags |= hidden ? 0x80 : 0;
		// extraFlags is shifted into the high byte, and the short cast then drops anything above
		// bit 15.
		flags |= extraFlags << 8;
		writer.writeShort((short) flags);

		// Borders in the order top, left, bottom, right.
		com.drarorel.tika.asp.words.NodeUtils.writeBorder(topBorder, writer, false);
		com.drarorel.tika.asp.words.NodeUtils.writeBorder(leftBorder, writer, false);
		com.drarorel.tika.asp.words.NodeUtils.writeBorder(bottomBorder, writer, false);
		com.drarorel.tika.asp.words.NodeUtils.writeBorder(rightBorder, writer, false);
		// The three ids are cut to 16 bits, the same way the sizes are.
		writer.writeShort((short) groupId);
		writer.writeShort((short) layerId);
		writer.writeShort((short) blipId);
	}

	/** The length of the whole record, header and picture data. */
	int headerVersion;
	/**
	 * Set to 68 by the private constructor and written right after headerVersion.
	 */
	private int styleType;
	private int shapeKind;
	private int fillType;
	private int strokeType;
	private int wrapType;
	private int geometryType;
	private int width;
	private int height;
	/**
	 * Thousandths of the size ratio. It stays 1000 unless the public constructor computes another
	 * value.
	 */
	private int scaleX;
	private int scaleY;
	private int leftInset;
	private int topInset;
	private int rightInset;
	private int bottomInset;
	private int textFlags;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private boolean lockAspect;
	private boolean hidden;
	private int extraFlags;
	private Border leftBorder;
	private Border topBorder;
	private Border rightBorder;
	private Border bottomBorder;
	private int groupId;
	private int layerId;
	private int blipId;
}
