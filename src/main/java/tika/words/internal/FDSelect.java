/*
 * Copies an FDSelect block verbatim: read peeks at the format byte to compute the block length,
 * rewinds, and stores exactly those bytes for write to emit.
 */
package tika.words.internal;

final class FDSelect
{
	private byte[] data;

	private FDSelect()
	{
	}

	public final int getSize()
	{
		return data.length;
	}

	public static FDSelect read(OffsetReader reader, int numOfGlyphs) throws Exception
	{

		FDSelect result = new FDSelect();

		// Read raw data.
		long offset = reader.getStream().getPosition();
		int format = reader.readUnsignedByte();
		int dataSize;
		switch (format)
		{
		case 0:
			// Format 0 is the format byte plus one byte per glyph, so 10 glyphs give 11 bytes.
			dataSize = 1 + numOfGlyphs;
			break;
		case 3:
			dataSize = readFormat3Size(reader);
			break;
		default:
			throw new IllegalStateException("Unknown CFF FDSelect format.");
		}
		reader.getStream().setPosition(offset);
		result.data = reader.readBytes(dataSize);

		return result;
	}

	private static int readFormat3Size(OffsetReader reader) throws Exception
	{

		// Masking keeps the 16-bit count unsigned. Example: nRanges = 4 gives 1 + 2 + 12 + 2 = 17
		// bytes.
		int nRanges = (reader.readWord() & 0xFFFF);
		return 1 + 2 // Format + nRanges
				+ 3 * nRanges // range3 data
				+ 2; // sentinel
	}

	public final void write(OffsetWriter writer) throws Exception
	{
		// Write raw data.
		writer.writeBytes(data);
	}
}
