/*
 * Encodes and decodes two-byte copy tokens. How the 16 bits are split between offset and length
 * depends on how far into the chunk the token sits: bitsFor gives the number of offset bits, and
 * the remaining bits hold length - 3. backReference builds a token for the compressor, copyBack
 * expands a token into the writer's buffer, and literal wraps a single byte.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil2;

final class LzToken
{
	// Packs (distance - 1) and (length - 3) into a two-byte copy token
	static LzToken backReference(int position, int matchPosition, int matchLength) throws Exception
	{
		int indexSize = bitsFor(position);

		// The length field is 16 - indexSize bits wide; e.g. at position 100 indexSize is 7, so
		// lengthMax is 511 and matches longer than 514 are cut.
		int lengthMax = 65535 >> indexSize;
		int length = (short)(lengthMax + 3) & 0xFFFF;
		length = Math.min(matchLength, length);

		// Distance back from the current position to the start of the match.
		int distance = (short)(position - matchPosition) & 0xFFFF;

		int headerLen = (short)(distance - 1) & 0xFFFF;
		int headerPos = (short)(16 - indexSize) & 0xFFFF;
		int headerType = (short)(length - 3) & 0xFFFF;

		// The offset goes in the high indexSize bits and the length in the low bits; e.g. with
		// indexSize 7, distance 5 and length 10 the token is (4 << 9) | 7 = 2055.
		int header = (short)((headerLen << headerPos) | headerType) & 0xFFFF;
		return new LzToken(CollectionUtil.toBytes((short)header), length);
	}

	static void copyBack(short param, int position, tika.words.internal.StreamWriter writer) throws Exception
	{
		// The position must be counted from the chunk start, exactly as it was when encoding, or
		// the split between fields will differ.
		int bits = bitsFor(position);
		int lengthMask = (short)(65535 >> bits);
		int positionMask = (short)~lengthMask & 0xFFFF;

		int length = (param & 0xFFFF & (lengthMask & 0xFFFF)) + 3;
		int distance = (int)((param & 0xFFFF & positionMask & 0xFFFF) >> (16 - bits)) + 1;
		// A distance reaching back before the chunk start is rejected.
		if (distance > position)
			throw new IllegalStateException();
		int start = (int)writer.getBaseStream().getPosition() - distance;
		if (start < 0)
			throw new IllegalStateException();
		for (int i = 0; i < length; ++i)
		{
			writer.writeByte(((tika.words.internal.ByteBuffer2)writer.getBaseStream()).getBuffer()[start + i]);
		}
	}

	private static int bitsFor(int position) throws Exception
	{
		// Bits needed for the offset, at least 4 and at most 12
		int indexSize = (int)Math.ceil(MathUtil2.log(position, 2.0));
		// Small positions still get 4 offset bits; e.g. position 5 gives ceil(2.32) = 3, which is
		// raised to 4.
		indexSize = (int)Math.max(indexSize, 4);

		// Positions above 4096 would need 13 or more bits and are rejected; position 4096 gives
		// exactly 12.
		if (indexSize > 12)
			throw new IllegalArgumentException();
		return indexSize;
	}
	private LzToken(byte[] data, int length)
	{
		this.data = data;
		this.length = length;
	}

	final byte[] getData()
	{
		return this.data;
	}

	final int getLength()
	{
		return this.length;
	}

	final boolean isLiteral()
	{
		// A literal carries one data byte and a copy token carries two, and this is how the two
		// kinds are told apart.
		return this.data.length == 1;
	}

	private int length;
	private byte[] data;

	static LzToken literal(byte p)
	{
		byte[] bits = new byte[1];
		bits[0] = p;

		return new LzToken(bits, 1);
	}
}
