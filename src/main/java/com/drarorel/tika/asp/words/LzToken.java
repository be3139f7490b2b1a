/*
 * Builds and expands the 1-byte literals and 2-byte copy tokens used by Lz77Codec. Each copy token
 * splits its 16 bits between offset and length according to how far into the chunk the token sits.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MathUtil;

final class LzToken
{
	static LzToken ofLiteral(byte ch)
	{
		byte[] bytes = new byte[1];

		bytes[0] = ch;

		return new LzToken(bytes,1);
	}

	static LzToken ofMatch(int position, int matchIndex, int length) throws Exception
	{
		// Later positions need more offset bits and leave fewer for length. At position 100 there
		// are 7 offset bits and 9 length bits, which caps length at 514. Distance 3 with length 6
		// encodes as (2 << 9) | 3 = 0x403.
		int offsetBits = offsetBits(position);
		length = Math.min(length, (short)(0xFFFF >> offsetBits) + 3);
		int offset = (short)((matchIndex = (int)((short)(position - matchIndex))) - 1) << ((short)(16 - offsetBits));
		int word = offset | (int)((short)(length - 3));
		byte[] bytes = CommonUtil.toBytes((short)word);
		return new LzToken(bytes,length);
	}

	static void writeMatch(short token, int position, LittleEndianWriter writer) throws Exception
	{
		int offsetBits = offsetBits(position);
		short lengthMask = (short)(0xFFFF >> offsetBits);
		short offsetMask = (short)~(lengthMask & 0xFFFF);
		// Mirrors ofMatch with the same chunk-relative position, so both sides choose the same bit
		// split. A distance beyond the bytes already written in this chunk is rejected.
		int count = (token & 0xFFFF & (lengthMask & 0xFFFF)) + 3;
		int distance = ((token & 0xFFFF & (offsetMask & 0xFFFF)) >> 16 - offsetBits) + 1;
		if (distance > position)
			throw new IllegalStateException();
		int start = (int)writer.getBaseStream().position() - distance;
		if (start < 0)
			throw new IllegalStateException();

		// copy the referenced bytes from the output written so far
		for(int i = 0; i < count; i++)
			writer.writeByte(((ByteBuffer2)writer.getBaseStream()).getBuffer()[start + i]);
	}

	private static int offsetBits(int position) throws Exception
	{
		// Offset bits are ceil(log2(position)), with a minimum of 4; a result above 12, meaning a
		// position beyond 4096, is refused.
		int offsetBits = (int)Math.ceil(MathUtil.log((double)position, 2.0));
		if ((offsetBits = Math.max(offsetBits,4)) > 12)
		{
			throw new IllegalArgumentException();
		}
		return offsetBits;
	}

	private LzToken(byte[] bytes,int length)
	{
		this.bytes = bytes;
		this.length = length;
	}

	final byte[] getBytes()
	{
		return this.bytes;
	}

	final int getLength()
	{
		return this.length;
	}

	final boolean isLiteral()
	{
		if(this.bytes.length == 1)
			return true;
		else
			return false;
	}

	private byte[] bytes;
	private int length;
}
