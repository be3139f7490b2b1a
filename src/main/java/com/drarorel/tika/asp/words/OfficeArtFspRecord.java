/*
 * Holds the shape id and the 32-bit flag word of one shape record, behind the header that the base
 * class manages. readBody and writeBody move exactly these two values, while every flag accessor
 * reads or changes one bit of the single flags field in memory. The two flip bits are also exposed
 * together as a flip type from 0 to 3. The instance number is the only value set here that lives
 * in the header rather than in the body.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * The fixed-size fields of an OfficeArtFSP data, serialized to a byte array 8 bytes long.
 * <p>
 * There is an OfficeArtFSP structure for each shape.
 */
class OfficeArtFspRecord extends OfficeArtRecord
{
	/**
	 * Initializes a new instance of this class with record type 61450 and version 2.
	 */
	OfficeArtFspRecord()
	{
		// Record type 61450 and version 2 go into the header; this class does not set the
		// instance.
		super(61450, 2);
	}

	/**
	 * Returns a string representation of this object.
	 */
	@Override
    public String toString()
	{
		StringBuilder builder = new StringBuilder();

		// The base class text comes first, so the output starts with the header and the body
		// fields follow on their own line.
		NodeUtils.appendFormat(builder, "{0}\n", new Object[] {super.toString()});
		// The flags are printed twice, first in hex and then in the default format.
		NodeUtils.appendFormat(builder, "ShapeId:{0:X}, ShapeRecordFlags:{1:X} ({2})\n", new Object[] {(shapeId), (flags), (flags)});

		return builder.toString();
	}

	@Override
	protected final void readBody(BinaryReader reader) throws Exception
	{
		// Two 32-bit fields, shapeId first. writeBody must keep this order so the body stays 8
		// bytes.
		shapeId = reader.readInt32();
		flags = reader.readInt32();
	}

	@Override
	protected final void writeBody(OfficeArtOutput writer) throws Exception
	{
		// Writes the values in the same order that readBody reads them.
		writer.write(shapeId);
		writer.write(flags);
	}

	final int getShapeId()
	{
		return this.shapeId;
	}

	final void setShapeId(int value)
	{
		this.shapeId = value;
	}

	final boolean isGroup()
	{
		// Each flag is one bit of flags. Setters change only their own bit and leave the others as
		// they are.
		return (flags & 0x0001) != 0;
	}

	final void setGroup(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0001, value);
	}

	final boolean isChild()
	{
		return (flags & 0x0002) != 0;
	}

	final void setChild(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0002, value);
	}

	final boolean isPatriarch()
	{
		return (flags & 0x0004) != 0;
	}

	final void setPatriarch(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0004, value);
	}

	final boolean isDeleted()
	{
		return (flags & 0x0008) != 0;
	}

	final boolean isOleShape()
	{
		return (flags & 0x0010) != 0;
	}

	final void setOleShape(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0010, value);
	}

	private boolean isFlipH()
	{
		return (flags & 0x0040) != 0;
	}

	private void setFlipH(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0040, value);
	}

	private boolean isFlipV()
	{
		return (flags & 0x0080) != 0;
	}

	private void setFlipV(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0080, value);
	}

	final void setConnector(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0100, value);
	}

	final boolean isBackground()
	{
		return (flags & 0x0400) != 0;
	}

	final void setBackground(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0400, value);
	}

    /**
     * Bit 0x0200 has only a setter here, and it lies between the connector bit 0x0100 and the
     * background bit 0x0400.
     */
    final void setHaveAnchor(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0200, value);
	}

	final boolean isHaveSpt()
	{
		return (flags & 0x0800) != 0;
	}

	final void setHaveSpt(boolean value)
	{
		flags = NodeUtils.setBit(flags, 0x0800, value);
	}

    /**
     * The instance goes into the record header, not into flags.
     */
    final void setInstance(int value)
	{
		getHeader().setInstance(value);
	}

	/**
	 * Maps 0x0040 to 1 and 0x0080 to 2, and both bits together to 3. setFlipType is the inverse.
	 */
	final int getFlipType()
	{
		// Both bits are tested before either one alone, so flags 0x00C1 give 3 rather than 1; bits
		// outside 0x00C0 never affect the result.
		if (isFlipH() && isFlipV())
			return 3;
		else if (isFlipH())
			return 1;
		else if (isFlipV())
			return 2;

		return 0;
	}

	/**
	 * Every case writes both bits, so the old state never carries over: going from 3 to 1 clears
	 * 0x0080 and keeps 0x0040.
	 */
	final void setFlipType(int value)
	{
		switch (value)
		{
			case 0:
				setFlipH(false);
				setFlipV(false);
				break;
			case 1:
				setFlipH(true);
				setFlipV(false);
				break;
			case 2:
				setFlipH(false);
				setFlipV(true);
				break;
			case 3:
				setFlipH(true);
				setFlipV(true);
				break;
			default:
				// Only 0 to 3 are accepted. Any other value throws before either bit is changed.
				throw new IllegalStateException("Unknown flip type.");
		}
	}

	/**
	 * Starts at 0, so a new record has every flag clear and flip type 0 until a setter runs.
	 */
	private int flags;
	private int shapeId;
}
