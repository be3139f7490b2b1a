/*
 * Keeps OfficeArt properties keyed by id and moves them to and from a binary property block.
 * readProperties first reads every fixed 6-byte entry and builds a typed property for each, then
 * reads the complex data of the stored properties in a second pass. writeProperties mirrors this
 * by writing all entries and then all complex data, in the same index order.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class PropertyTable
{
    final void addProperty(OfficeArtProperty property)
	{
		properties.put(property.getId(), property);
	}

	final void addSimpleProperty(int propertyId, int data)
	{
		addProperty(new CountedLengthProperty(propertyId, data));
	}

	final void addStringProperty(int propertyId, String data)
	{
		addProperty(new ComplexStringProperty(propertyId, data));
	}

	final void clear()
	{
		this.properties.clear();
	}

	final OfficeArtProperty getProperty(int index)
	{
		return this.properties.getValueAt(index);
	}

	final void readProperties(BinaryReader reader, int propertyCount, IWarningCallback warningCallback)
			throws Exception
	{
		for (int i = 0; i < propertyCount; i++)
		{
			// Each entry is an unsigned 16-bit id word and a 32-bit value. The low 14 bits are the
			// id and bit 0x8000 marks complex data. Bit 0x4000 is set on write for blip ids and is
			// dropped here by the mask.
			int propId = reader.readInt16() & 0xFFFF;
			int propertyIdNum = propId & 0x3FFF;
			boolean isComplex = (propId & 0x8000) != 0;
			int value = reader.readInt32();

			OfficeArtProperty property;
			if (isComplex)
			{
				// Clearing the low 6 bits gives the base of a 64-id group, so 0x01C6 (454) gives
				// 448; complex ids in the listed groups go to the array factory.
				int arrayProperty = propertyIdNum & ~0x003F;
				switch (arrayProperty)
				{
					case 448:
					case 1344:
					case 1408:
					case 1472:
					case 1536:
					case 1600:
						property = createArrayProperty(propertyIdNum, value, warningCallback);
						break;
					default:
						property = createProperty(propertyIdNum, value, warningCallback);
						break;
				}
			}
            else
			{
				property = new CountedLengthProperty(propertyIdNum, value);
			}

			// On a duplicate id the first property read is kept, and the later one is only
			// reported.
			if (properties.containsKey(property.getId()))
			{
				com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, 10,
                        "OfficeArt property with duplicated Id {0} was read, ignored.", propertyIdNum);
			}
			else
				addProperty(property);
		}

		// Complex data follows all property entries.
		for (int i = 0; i < this.properties.getCount(); i++)
		{
			OfficeArtProperty property;
			if ((property = this.properties.getValueAt(i)).isComplex())
			{
				((ComplexOfficeArtProperty) property).readData(reader);
			}
		}
	}

	private static OfficeArtProperty createArrayProperty(int propertyIdNum, int value,
                                                         IWarningCallback warningCallback)
	{
		int arrayType = propertyIdNum & ~0x003F;
		// Maps the id onto the matching slot of the 448 group: id 1350 is in group 1344, so the
		// offset is 1350 - 896 = 454, which makes a string property.
		int offset = propertyIdNum - (arrayType - 448);

		switch (offset)
		{
			case 454:
				return new ComplexStringProperty(propertyIdNum, value);
			case 463:
				return new ArrayProperty(propertyIdNum, value);
		}

		com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, 10,
                "Unknown OfficeArt property found 0x{0:x4}, ignored.", propertyIdNum);
		return new ComplexBytesProperty(propertyIdNum, value);
	}

	private static OfficeArtProperty createProperty(int propertyIdNum, int value, IWarningCallback warningCallback)
	{
		switch (propertyIdNum)
		{
			case 0x00C0:
			case 0x00C5:
			case 0x0105:
			case 0x0110:
			case 0x0187:
			case 0x0380:
			case 0x0381:
			case 0x038D:
			case 0x038E:
			case 0x0397:
			case 0x039A:
				return new ComplexStringProperty(propertyIdNum, value);
			case 0x0145:
			case 0x0146:
			case 0x0151:
			case 0x0152:
			case 0x0155:
			case 0x0156:
			case 0x0157:
			case 0x0197:
			case 0x0383:
			case 0x0504:
			case 0x0508:
				return new ArrayProperty(propertyIdNum, value);
			case 0x030C:
				return new ByteArrayRecord(propertyIdNum, value);
			case 0x0382:
				return new HyperlinkProperty(propertyIdNum, value);
			case 0x0700:
				return new BlobProperty(propertyIdNum, value);
			case 0x0781:
			case 0x0782:
			case 0x0783:
			case 0x0784:
			case 0x0785:
			case 0x0786:
			case 0x0787:
			case 0x0788:
				return new ComplexStringProperty(propertyIdNum, value);
			default:
				// Unlisted complex ids are reported and kept in a bytes property.
				com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, 10,
                        "Unknown OfficeArt property found 0x{0:x4}, ignored.", propertyIdNum);
				return new ComplexBytesProperty(propertyIdNum, value);
		}
	}

	final int writeProperties(LittleEndianWriter writer) throws Exception
	{
		int startOffset = (int) writer.getBaseStream().position();

		for (int i = 0; i < this.properties.getCount(); i++)
		{
			OfficeArtProperty property = this.properties.getValueAt(i);

			int propId = property.getId();
			// For example, simple property 0x0104 with value 5 is written as id word 0x4104
			// followed by 5.
			if (isBlipProperty(property.getId()))
				propId |= 0x4000;
			if (property.isComplex())
				propId |= 0x8000;

			writer.writeShort((short) propId);
			// A complex entry writes getFlags in place of the value; this is the byte size of its
			// data, which the hyperlink reader uses to find where the data ends.
			writer.writeInt(property.isComplex() ? ((ComplexOfficeArtProperty) property).getFlags() : property.getIntValue());
		}

		// Complex data goes after every entry and in the same order, which matches the second read
		// pass.
		for (int i = 0; i < this.properties.getCount(); i++)
		{
			OfficeArtProperty property = this.properties.getValueAt(i);
			if (property.isComplex())
				((ComplexOfficeArtProperty) property).writeData(writer);
		}

		return (int) writer.getBaseStream().position() - startOffset;
	}

	private static boolean isBlipProperty(int id)
	{
		switch (id)
		{
			case 0x0104:
			case 0x0105:
			case 0x0186:
			case 0x0187:
			case 0x01C5:
			case 0x01C6:
				return true;
			default:
				return false;
		}
	}

	final int getCount()
	{
		return this.properties.getCount();
	}

	/**
	 * Looks up by property id, whereas getProperty takes a position index.
	 */
	final OfficeArtProperty getDefaultProperty(int id)
	{
		return this.properties.get(id);
	}

	private IntKeyMap<OfficeArtProperty> properties = new IntKeyMap<>();
}
