package com.drarorel.tika.asp.words;

/** The "\x3ObjInfo" stream: flags, version and mode of an object (shape, OleObject, OleControl). */
final class ObjectInfoProperty extends NamedStorageEntry
{
	/** Reads the property from a compound file folder. */
	static ObjectInfoProperty read(com.drarorel.tika.asp.words.internal.CompoundFile compoundFile) throws Exception
	{
		if (!compoundFile.hasStream("\u0003ObjInfo"))
		{
			return null;
		}

		com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer;
		if ((buffer = compoundFile.getStream("\u0003ObjInfo")).length() == 0L) {return null;}

		return new ObjectInfoProperty(new com.drarorel.tika.asp.words.internal.BinaryReader(buffer));
	}

	private ObjectInfoProperty() { }

	/** Use this to create the default property for OLE. */
	static ObjectInfoProperty createDefault()
	{
		ObjectInfoProperty info = new ObjectInfoProperty();
		info.flags = 0x00001200;
		info.mode = 0x0004;
		info.version = 0x0003;

		return info;
	}

	/** Use this to create the default property for OCX. */
	static ObjectInfoProperty create(boolean hasImage, boolean loadOnDemand)
	{
		ObjectInfoProperty info = new ObjectInfoProperty();
		info.flags = ((hasImage ? 0x0040 : 0x0000) | (loadOnDemand ? 0x0010 : 0x0000));
		info.mode = 0x0001;
		info.version = 0x0003;

		return info;
	}

	private ObjectInfoProperty(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception
	{
		flags = reader.readUInt16() & 0xFFFF;
		version = reader.readUInt16() & 0xFFFF;

		if (com.drarorel.tika.asp.words.internal.NodeUtils.hasBytesAvailable(reader, 2))
			mode = reader.readUInt16() & 0xFFFF & 0x000F;
	}

	@Override protected final void writeData(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
	{
		writer.writeShort((short)flags);
		writer.writeShort((short)version);
		writer.writeShort((short)mode);
	}

	@Override protected final String getName() { return "\u0003ObjInfo"; }

	/** Gets or sets the bitwise flags that specify characteristics of the object. */
	final int getFlags()
	{
		return flags;
	}

	final void setFlags(int value)
	{ 
		flags = value; 
	}

	/** Indicates whether the 0x0040 flag is set. */
	final boolean isEmbedded()
	{
		return (flags & 0x0040) != 0;
	}

	/** The mode value, only the lower four bits are read. */
	private int mode;

	/** The bitwise flags of the object. */
	private int flags;

	/** The version number. */
	private int version = 0x0000;
}
