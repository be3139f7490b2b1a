/*
 * Gathers up to eight LZ tokens behind one flag byte, setting bit n when the n-th token is not a
 * literal. getData emits the flag byte followed by each token's bytes in insertion order.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class PackedBitBuffer
{
	final int size()
	{
		return this.chunks.size();
	}
	
	final void add(LzToken token)
	{
		if (token.isLiteral())
		{
			this.addX(token);
			return;
		}
		this.addY(token);
	}
	
	final byte[] getData()
	{
		byte[] data;
		// Sized as one byte per literal and two per other token; for example, 3 literals and 2
		// others give 1 + 4 + 3 = 8 bytes, so token data lengths must match.
		var count = (this.countY << 1) + this.countX;
		data = new byte[1 + count];
		data[0] = this.flags;
		var offset = 1;
		for (var token : this.chunks)
		{
			LzToken token1;
			ArrayUtil2.copy((token1 = token).getData(), 0, data, offset, token1.getData().length);
			offset += token1.getData().length;
		}
		return data;
	}
	
	private void addY(LzToken token)
	{
		// A ninth token throws, since the flag byte has only eight bits.
		if (this.chunks.size() < 8)
		{
			this.flags |= (1 << this.chunks.size());
			this.countY++;
			CollectionUtil.add(this.chunks, token);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	private void addX(LzToken token)
	{
		if (this.chunks.size() < 8)
		{
			this.countX++;
			CollectionUtil.add(this.chunks, token);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	PackedBitBuffer()
	{
		this.chunks = new ArrayList<LzToken>();
	}
	
	private byte flags = 0;
	private ArrayList<LzToken> chunks;
	
	private int countY = 0;
	private int countX = 0;
}
