/*
 * Copies a custom CFF encoding block verbatim: read walks the block's headers to work out its byte
 * length, then rewinds and takes exactly that many bytes, which write emits unchanged and size
 * reports. map returns each code unchanged.
 */
package tika.words.internal;

final class CustomEncoding extends Encoding
{

	private byte[] data;

	private CustomEncoding()
	{
	}

	@Override
	public final int size()
	{
		return data.length;
	}

	@Override
	public final int map(int code)
	{
		return code;
	}

	@Override
	public final void write(OffsetWriter writer) throws Exception
	{

		// Write raw data.
		writer.writeBytes(data);
	}

	public static CustomEncoding read(OffsetReader reader) throws Exception
	{

		CustomEncoding result = new CustomEncoding();

		// Read raw data.
		long offset = reader.getStream().getPosition();
		// Measuring moves the stream, so the start is saved before and restored after, letting
		// readBytes capture the block from its first byte.
		int dataSize = readDataLength(reader);
		reader.getStream().setPosition(offset);
		result.data = reader.readBytes(dataSize);

		return result;
	}

	private static int readDataLength(OffsetReader reader) throws Exception
	{

		long offset = reader.getStream().getPosition();
		int format = reader.readUnsignedByte();
		// The high bit of the format byte flags a supplement table after the main data and is
		// masked off before dispatch. Example: format 0x81 with 3 ranges gives 2 + 6 = 8; seeking
		// to start + 8 finds nSups = 2, adding 1 + 6, for 15 bytes in all.
		boolean hasSupplement = ((format & 0x80) != 0);
		format &= 0x7f;

		int result = readFormat(reader, format);
		if (hasSupplement)
		{
			reader.getStream().setPosition(offset + result);
			result += readSupplement(reader);
		}
		return result;
	}

	private static int readFormat(OffsetReader reader, int format) throws Exception
	{

		switch (format)
		{
		case 0:
			return readFormat0(reader);
		case 1:
			return readFormat1(reader);
		default:
			throw new IllegalStateException("Unknown CFF encoding format.");
		}
	}

	/**
	 * The count byte read here follows the format byte, which readDataLength has already consumed.
	 */
	private static int readFormat0(OffsetReader reader) throws Exception
	{

		return 2 // Format + nCodes
				+ reader.readUnsignedByte(); // Codes
	}

	private static int readFormat1(OffsetReader reader) throws Exception
	{

		return 2 // Format + nRanges
				+ 2 * reader.readUnsignedByte(); // Ranges (first + nLeft)
	}

	private static int readSupplement(OffsetReader reader) throws Exception
	{

		return 1 // nSups
				+ 3 * reader.readUnsignedByte(); // Supplements data
	}
}
