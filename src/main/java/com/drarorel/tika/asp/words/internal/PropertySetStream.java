/*
 * Turns an OLE property set stream into PropertySet objects and back. Reading takes the whole
 * stream into a buffer, checks the header, and follows each set entry's offset into readSet.
 * readSet gathers the identifier/offset pairs, takes the code page and the dictionary from them,
 * then decodes every other value through readValue, readScalar and readString. Writing does the
 * reverse: writeSet builds each set's bytes in its own Writer first, so the header can give every
 * set's offset before the bodies follow. Both directions share the propertySets list.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes an OLE property set stream (the SummaryInformation and
 * DocumentSummaryInformation streams of a compound file): a header followed by one or more
 * property sets, each a list of identifier/offset pairs and typed values. All numbers are little
 * endian and every value is padded to a multiple of four bytes.
 */
public final class PropertySetStream
{
	/** Creates an empty stream to be filled and written. */
	public PropertySetStream()
	{
	}

	/**
	 * Reads at most maxSets property sets from the stream. A stream too short for its header, or
	 * without the 0xFFFE byte order mark, yields no sets.
	 */
	public PropertySetStream(InputSource stream, int maxSets) throws Exception
	{
		// The whole stream is held in memory because the header, set entries and property offsets
		// are all absolute positions into it.
		byte[] data = readAll(stream);
		if (data.length < HEADER_SIZE)
			return;

		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if ((buffer.getShort(0) & 0xFFFF) != 0xFFFE)
			return;

		// The set count sits at offset 24, after the 2-byte order mark, 2-byte format, 4-byte
		// system identifier and 16-byte class identifier, which is why HEADER_SIZE is 28.
		int count = buffer.getInt(24);
		for (int i = 0; i < count && i < maxSets; i++)
		{
			// Each set entry is a 16-byte format identifier and a 4-byte offset, so the second
			// entry starts at 28 + 20 = 48.
			int entry = HEADER_SIZE + i * 20;
			if (entry + 20 > data.length)
				break;

			byte[] formatId = new byte[16];
			System.arraycopy(data, entry, formatId, 0, 16);
			int offset = buffer.getInt(entry + 16);
			// A set needs room for its size and property count (8 bytes); a bad offset stops
			// reading but keeps the sets read so far.
			if (offset < 0 || offset + 8 > data.length)
				break;

			this.propertySets.add(readSet(buffer, new ClassId(formatId), offset));
		}
	}

	/**
	 * The list is live: sets added to it are written by write.
	 */
	public final ArrayList<PropertySet> getPropertySets()
	{
		return this.propertySets;
	}

	/** Writes the header and every property set to the given stream. */
	public final void write(InputSource stream) throws Exception
	{
		// Each set is serialized before the header so its length is known when the header gives
		// the offsets.
		ArrayList<byte[]> sets = new ArrayList<byte[]>();
		for (PropertySet set : this.propertySets)
			sets.add(writeSet(set));

		Writer writer = new Writer();
		writer.writeShort(0xFFFE);
		writer.writeShort(0);
		// System identifier: OS version 6.1 on Windows (kind 2).
		writer.writeInt(0x00020601);
		writer.writeBytes(new byte[16]);
		writer.writeInt(sets.size());

		// The first set starts right after the header and its entries: 48 for one set, 68 for two.
		int offset = HEADER_SIZE + sets.size() * 20;
		for (int i = 0; i < sets.size(); i++)
		{
			writer.writeBytes(this.propertySets.get(i).getFormatId().toByteArray());
			writer.writeInt(offset);
			offset += sets.get(i).length;
		}

		for (byte[] set : sets)
			writer.writeBytes(set);

		byte[] bytes = writer.toByteArray();
		stream.write(bytes, 0, bytes.length);
	}

	private static PropertySet readSet(ByteBuffer buffer, ClassId formatId, int start)
	{
		// A set begins with its byte size, which reading ignores, and the property count at start
		// + 4.
		int count = buffer.getInt(start + 4);
		int limit = buffer.capacity();

		// The code page and the dictionary are read first, as the other values depend on them.
		HashMap<Integer, Integer> offsets = new HashMap<Integer, Integer>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < count; i++)
		{
			int pair = start + 8 + i * 8;
			if (pair + 8 > limit)
				break;
			int id = buffer.getInt(pair);
			// Value offsets are relative to the set's start, so start is added to make them
			// absolute; ids keeps stream order, which is the order the properties are listed in.
			offsets.put(id, start + buffer.getInt(pair + 4));
			ids.add(id);
		}

		int codePage = 1252;
		Integer codePageOffset = offsets.get(1);
		// The code page value is a 2-byte type, 2 padding bytes, then the code page at +4, masked
		// as unsigned; 1252 is kept when the property is absent or truncated.
		if (codePageOffset != null && codePageOffset + 6 <= limit)
			codePage = buffer.getShort(codePageOffset + 4) & 0xFFFF;

		PropertySet set = new PropertySet(formatId, codePage);

		HashMap<Integer, String> names = new HashMap<Integer, String>();
		Integer dictionaryOffset = offsets.get(0);
		if (dictionaryOffset != null)
			readDictionary(buffer, dictionaryOffset, codePage, names);

		for (int id : ids)
		{
			// These are held elsewhere (the code page as a field, the names in the map) or not
			// kept at all.
			if (isReserved(id))
				continue;

			int offset = offsets.get(id);
			if (offset < 0 || offset + 4 > limit)
				continue;

			Object value = readValue(buffer, offset, codePage);
			// names.get gives null for an identifier the dictionary does not name.
			set.getProperties().add(new Property(id, names.get(id), value));
		}

		return set;
	}

	/** The dictionary (0), the code page (1), the locale and the behaviour are not listed. */
	private static boolean isReserved(int id)
	{
		return id == 0 || id == 1 || id == 0x80000000 || id == 0x80000003;
	}

	private static void readDictionary(ByteBuffer buffer, int offset, int codePage, HashMap<Integer, String> names)
	{
		int limit = buffer.capacity();
		int count = buffer.getInt(offset);
		int position = offset + 4;
		// Each dictionary entry is an identifier, a length and the name bytes; reading stops once
		// 8 bytes for the next entry no longer fit.
		for (int i = 0; i < count && position + 8 <= limit; i++)
		{
			int id = buffer.getInt(position);
			int length = buffer.getInt(position + 4);
			position += 8;

			// A UTF-16 dictionary counts chars and pads each entry to four bytes; other code
			// pages count bytes and are not padded.
			int byteLength = codePage == 1200 ? length * 2 : length;
			// For example, in code page 1200 a length of 3 means 6 bytes, then the position is
			// rounded up to four; in another code page a length of 3 is 3 bytes with no padding.
			if (byteLength < 0 || position + byteLength > limit)
				break;

			names.put(id, decode(buffer, position, byteLength, codePage));
			position += byteLength;
			if (codePage == 1200)
				position = align(position);
		}
	}

	private static Object readValue(ByteBuffer buffer, int offset, int codePage)
	{
		// The type is the low 2 bytes of a 4-byte field, so the value itself starts at offset + 4.
		int type = buffer.getShort(offset) & 0xFFFF;
		int position = offset + 4;

		if ((type & VT_VECTOR) != 0)
		{
			int count = buffer.getInt(position);
			position += 4;
			int itemType = type & ~VT_VECTOR;
			// Bounding count by the buffer size keeps a corrupt count from allocating more items
			// than there are bytes.
			if (count < 0 || count > buffer.capacity())
				return null;

			if (itemType == VT_LPSTR || itemType == VT_LPWSTR)
			{
				String[] strings = new String[count];
				for (int i = 0; i < count; i++)
				{
					// end is an out-parameter: strings and blobs vary in length, so the callee
					// reports where the next item starts.
					int[] end = new int[1];
					strings[i] = readString(buffer, position, itemType, codePage, end);
					position = end[0];
				}
				return strings;
			}

			Object[] items = new Object[count];
			for (int i = 0; i < count; i++)
			{
				int[] end = new int[1];
				if (itemType == VT_VARIANT)
				{
					// A variant item carries its own 4-byte type header before its value.
					items[i] = readScalar(buffer, position + 4, buffer.getShort(position) & 0xFFFF, codePage, end);
				}
				else
				{
					items[i] = readScalar(buffer, position, itemType, codePage, end);
				}
				position = end[0];
			}
			return items;
		}

		return readScalar(buffer, position, type, codePage, new int[1]);
	}

	/** Reads one value of the given type at position; end receives the position after it. */
	private static Object readScalar(ByteBuffer buffer, int position, int type, int codePage, int[] end)
	{
		switch (type)
		{
			case VT_I2:
				// A VT_I2 value takes 2 bytes, padded to 4, and is sign-extended to an Integer.
				end[0] = position + 4;
				return Integer.valueOf(buffer.getShort(position));
			case VT_I4:
			case VT_UI4:
			case VT_INT:
			case VT_UINT:
				end[0] = position + 4;
				return Integer.valueOf(buffer.getInt(position));
			case VT_R4:
				end[0] = position + 4;
				// The float is widened so every floating value reaches callers as a Double.
				return Double.valueOf(buffer.getFloat(position));
			case VT_R8:
				end[0] = position + 8;
				return Double.valueOf(buffer.getDouble(position));
			case VT_BOOL:
				end[0] = position + 4;
				return Boolean.valueOf(buffer.getShort(position) != 0);
			case VT_LPSTR:
			case VT_LPWSTR:
				return readString(buffer, position, type, codePage, end);
			case VT_FILETIME:
			{
				end[0] = position + 8;
				long fileTime = buffer.getLong(position);
				// A FILETIME counts ticks from 1601; adding the epoch ticks gives DateValue's
				// count from year 1, and zero or negative becomes MIN_VALUE, which writeValue
				// writes back as 0.
				return fileTime <= 0 ? DateValue.MIN_VALUE : new DateValue(fileTime + FILETIME_EPOCH_TICKS);
			}
			case VT_BLOB:
			case VT_CF:
			{
				int size = buffer.getInt(position);
				if (size < 0 || position + 4 + size > buffer.capacity())
				{
					end[0] = buffer.capacity();
					return null;
				}
				byte[] bytes = new byte[size];
				buffer.position(position + 4);
				buffer.get(bytes);
				// The blob body is padded to four bytes: a size of 5 ends at position + 9, rounded
				// to position + 12.
				end[0] = align(position + 4 + size);
				return bytes;
			}
			default:
				// VT_EMPTY, VT_NULL and types the documents do not use carry no value here.
				end[0] = position + 4;
				return null;
		}
	}

	private static String readString(ByteBuffer buffer, int position, int type, int codePage, int[] end)
	{
		int length = buffer.getInt(position);
		boolean wide = type == VT_LPWSTR;
		// A VT_LPWSTR length counts two-byte chars, a VT_LPSTR length counts bytes of the code
		// page; both include the terminating null.
		int byteLength = wide ? length * 2 : length;
		if (byteLength < 0 || position + 4 + byteLength > buffer.capacity())
		{
			end[0] = buffer.capacity();
			return "";
		}

		end[0] = align(position + 4 + byteLength);
		// Wide strings are decoded as 1200 whatever the set's code page.
		return decode(buffer, position + 4, byteLength, wide ? 1200 : codePage);
	}

	/** Decodes the bytes in the code page and drops the terminating null and anything after it. */
	private static String decode(ByteBuffer buffer, int position, int byteLength, int codePage)
	{
		byte[] bytes = new byte[byteLength];
		buffer.position(position);
		buffer.get(bytes);

		String text = Encodings.getEncoding(codePage).getString(bytes, 0, bytes.length);
		int nul = text.indexOf('\0');
		return nul >= 0 ? text.substring(0, nul) : text;
	}

	private static byte[] writeSet(PropertySet set)
	{
		int codePage = set.getCodePage();
		PropertyList properties = set.getProperties();

		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<byte[]> values = new ArrayList<byte[]>();

		// The code page property always comes first, as VT_I2 padded to four bytes, 8 bytes in
		// all.
		ids.add(1);
		Writer codePageValue = new Writer();
		codePageValue.writeShort(VT_I2);
		codePageValue.writeShort(0);
		codePageValue.writeShort(codePage);
		codePageValue.writeShort(0);
		values.add(codePageValue.toByteArray());

		boolean hasNames = false;
		for (int i = 0; i < properties.getCount(); i++)
			hasNames |= properties.getProperty(i).getName() != null;

		// The dictionary is written only when at least one property has a name.
		if (hasNames)
		{
			ids.add(0);
			values.add(writeDictionary(properties, codePage));
		}

		for (int i = 0; i < properties.getCount(); i++)
		{
			Property property = properties.getProperty(i);
			ids.add(property.getId());
			Writer value = new Writer();
			writeValue(value, property.getValue(), codePage);
			values.add(value.toByteArray());
		}

		Writer writer = new Writer();
		// The set header is 8 bytes (size, count) plus 8 per pair; with the code page and two
		// properties the first value starts at 8 + 3 * 8 = 32.
		int offset = 8 + ids.size() * 8;
		int size = offset;
		for (byte[] value : values)
			size += value.length;

		// The size covers the header, the pairs and every value.
		writer.writeInt(size);
		writer.writeInt(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			writer.writeInt(ids.get(i));
			writer.writeInt(offset);
			offset += values.get(i).length;
		}
		for (byte[] value : values)
			writer.writeBytes(value);

		return writer.toByteArray();
	}

	private static byte[] writeDictionary(PropertyList properties, int codePage)
	{
		Writer writer = new Writer();
		int count = 0;
		for (int i = 0; i < properties.getCount(); i++)
			if (properties.getProperty(i).getName() != null)
				count++;

		writer.writeInt(count);
		for (int i = 0; i < properties.getCount(); i++)
		{
			Property property = properties.getProperty(i);
			if (property.getName() == null)
				continue;

			byte[] name = encode(property.getName(), codePage);
			writer.writeInt(property.getId());
			// In code page 1200 the length counts chars, the terminating null included; otherwise
			// it counts bytes.
			writer.writeInt(codePage == 1200 ? name.length / 2 : name.length);
			writer.writeBytes(name);
			if (codePage == 1200)
				writer.pad();
		}
		// Entries in other code pages are not padded one by one, so the dictionary as a whole is
		// padded to four bytes.
		writer.pad();
		return writer.toByteArray();
	}

	/** Writes a value with its type; a vector of variants writes each item with its own type. */
	private static void writeValue(Writer writer, Object value, int codePage)
	{
		if (value instanceof String[])
		{
			String[] strings = (String[]) value;
			// Every String[] is written as a VT_LPSTR vector in the set's code page, including
			// ones read from VT_LPWSTR.
			writer.writeShort(VT_VECTOR | VT_LPSTR);
			writer.writeShort(0);
			writer.writeInt(strings.length);
			for (String s : strings)
				writeString(writer, s, codePage);
			return;
		}

		if (value instanceof Object[])
		{
			Object[] items = (Object[]) value;
			writer.writeShort(VT_VECTOR | VT_VARIANT);
			writer.writeShort(0);
			writer.writeInt(items.length);
			for (Object item : items)
				writeValue(writer, item, codePage);
			return;
		}

		if (value instanceof String)
		{
			writer.writeShort(VT_LPSTR);
			writer.writeShort(0);
			writeString(writer, (String) value, codePage);
		}
		else if (value instanceof Boolean)
		{
			writer.writeShort(VT_BOOL);
			writer.writeShort(0);
			// True is written as 0xFFFF; reading takes any nonzero short as true.
			writer.writeShort((Boolean) value ? 0xFFFF : 0);
			writer.writeShort(0);
		}
		else if (value instanceof Integer)
		{
			writer.writeShort(VT_I4);
			writer.writeShort(0);
			writer.writeInt((Integer) value);
		}
		else if (value instanceof Double)
		{
			writer.writeShort(VT_R8);
			writer.writeShort(0);
			writer.writeLong(Double.doubleToLongBits((Double) value));
		}
		else if (value instanceof DateValue)
		{
			writer.writeShort(VT_FILETIME);
			writer.writeShort(0);
			DateValue date = (DateValue) value;
			long fileTime = date.getTicks() - FILETIME_EPOCH_TICKS;
			// A date before the FILETIME epoch, or MIN_VALUE, is written as 0, which reads back as
			// MIN_VALUE.
			writer.writeLong(DateValue.areEqual(date, DateValue.MIN_VALUE) || fileTime < 0 ? 0L : fileTime);
		}
		else if (value instanceof byte[])
		{
			byte[] bytes = (byte[]) value;
			writer.writeShort(VT_BLOB);
			writer.writeShort(0);
			writer.writeInt(bytes.length);
			writer.writeBytes(bytes);
			writer.pad();
		}
		else
		{
			// A null or unsupported value is written as a bare VT_EMPTY header, which readScalar's
			// default case reads back as null.
			writer.writeShort(VT_EMPTY);
			writer.writeShort(0);
		}
	}

	/** Writes a VT_LPSTR body: the byte count with the terminating null, the bytes, padding. */
	private static void writeString(Writer writer, String value, int codePage)
	{
		// A null string is written as an empty one, so the count is at least the width of the
		// terminating null.
		byte[] bytes = encode(value == null ? "" : value, codePage);
		writer.writeInt(bytes.length);
		writer.writeBytes(bytes);
		writer.pad();
	}

	/** The text in the code page, followed by a terminating null of the code page's width. */
	private static byte[] encode(String value, int codePage)
	{
		// Appending the null before encoding gives it the code page's width: one byte in
		// single-byte pages, two in 1200.
		return Encodings.getEncoding(codePage).getBytes(value + "\0");
	}

	private static int align(int position)
	{
		// Rounds up to the next multiple of four: 9 gives 12, 12 stays 12.
		return (position + 3) & ~3;
	}

	private static byte[] readAll(InputSource stream) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = stream.read(chunk, 0, chunk.length)) > 0)
			bytes.write(chunk, 0, read);
		return bytes.toByteArray();
	}

	/** Collects little-endian numbers and bytes. */
	private static final class Writer
	{
		final void writeShort(int value)
		{
			// Low byte first, as the format is little endian.
			bytes.write(value & 0xFF);
			bytes.write((value >>> 8) & 0xFF);
		}

		final void writeInt(int value)
		{
			writeShort(value);
			writeShort(value >>> 16);
		}

		final void writeLong(long value)
		{
			writeInt((int) value);
			writeInt((int) (value >>> 32));
		}

		final void writeBytes(byte[] data)
		{
			bytes.write(data, 0, data.length);
		}

		/** Pads with zeros to a multiple of four bytes. */
		final void pad()
		{
			// Padding is measured from the start of this Writer; each value is built in its own
			// Writer and placed after 4-aligned headers, so it stays aligned once joined.
			while (bytes.size() % 4 != 0)
				bytes.write(0);
		}

		final byte[] toByteArray()
		{
			return bytes.toByteArray();
		}

		private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private static final int HEADER_SIZE = 28;
	/** Ticks from 0001-01-01 to 1601-01-01, where FILETIME counts from. */
	private static final long FILETIME_EPOCH_TICKS = 504911232000000000L;

	private static final int VT_EMPTY = 0;
	private static final int VT_I2 = 2;
	private static final int VT_I4 = 3;
	private static final int VT_R4 = 4;
	private static final int VT_R8 = 5;
	private static final int VT_BOOL = 11;
	private static final int VT_VARIANT = 12;
	private static final int VT_UI4 = 19;
	private static final int VT_INT = 22;
	private static final int VT_UINT = 23;
	private static final int VT_LPSTR = 30;
	private static final int VT_LPWSTR = 31;
	private static final int VT_FILETIME = 64;
	private static final int VT_BLOB = 65;
	private static final int VT_CF = 71;
	private static final int VT_VECTOR = 0x1000;

	/**
	 * Filled by the reading constructor, or by callers through getPropertySets before write.
	 */
	private ArrayList<PropertySet> propertySets = new ArrayList<PropertySet>();
}
