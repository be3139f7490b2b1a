/*
 * Decompresses LZX data frame by frame into a sliding window that persists across calls, so later
 * frames can copy bytes decoded in earlier ones. Each decompress call reads block headers and
 * rebuilds Huffman lookup tables from delta-coded lengths through a pre-tree. It then decodes
 * literals and matches into the window and copies the newest bytes out. It may also rewrite 32-bit
 * values that follow bytes equal to 232. Call reset before an unrelated stream; the first call
 * after a reset reads the translation header.
 */
package tika.words;

final class LzxDecoder {
	LzxDecoder(int windowSize)
	{
		window = new byte[windowSize];
		int windowBits;
		// lowestSetBitIndex is one-based, so a power-of-two size 2^15 gives 16 and windowBits 15.
		// Only windowBits 15 to 21 pass.
		if (((windowBits = lowestSetBitIndex(windowSize) - 1) < 15) || (windowBits > 21))
			throw new IllegalStateException("Invalid window size.");
		int positionSlots;
		if (windowBits == 20)
			positionSlots = 42;
		else if (windowBits == 21)
			positionSlots = 50;
		else
			positionSlots = windowBits << 1;
		// Main-tree match entries run from 256 to lengthEnd, eight per position slot. windowBits
		// 15 gives 30 slots and lengthEnd 496; windowBits 21 gives 50 slots and 656, the main
		// tree's symbol count.
		lengthEnd = (256 + (positionSlots << 3));
		reset();
	}

	final void reset()
	{
		recentOffset0 = 1;
		recentOffset1 = 1;
		recentOffset2 = 1;
		headerRead = false;
		frameCount = 0;
		blockRemaining = 0;
		blockType = 0;
		bytesWritten = 0;
		intelEnabled = false;
		windowPosition = 0;
		// Lengths are zeroed here because each block codes its new lengths as deltas from these.
		for (int i = 0; i < 720; i++)
			mainLengths[i] = 0;
		for (int j = 0; j < 314; j++)
			lengthLengths[j] = 0;
	}

	final byte[] decompress(byte[] input, int outputSize)
	{
		byte[] output = new byte[outputSize];
		BitReader reader = new BitReader(input);
		if (!headerRead)
		{
			int flag;
			// A set bit is followed by a 32-bit file size read as two 16-bit halves; a clear bit
			// leaves translation off.
			if ((flag = reader.readBits(1)) == 1)
				intelFileSize = ((reader.readBits(16) << 16) | reader.readBits(16));
			else
				intelFileSize = 0;
			headerRead = true;
		}
		int remaining = outputSize;
		while (remaining > 0)
		{
			int chunk;
			// A new block header is read whenever the current block is used up, so a chunk never
			// spans two blocks. Any malformed header, overflowing chunk or bad match makes the
			// whole call return null.
			if ((blockRemaining == 0) && (!readBlockHeader(reader)))
				return null;
			chunk = Math.min(remaining, blockRemaining);
			// The mask works because the window length is a power of two.
			windowPosition &= window.length - 1;
			if (windowPosition + chunk > window.length)
				return null;
			remaining -= chunk;
			blockRemaining -= chunk;
			if (!decodeBlockData(reader, chunk, blockType))
				return null;
		}
		if (remaining != 0)
			return null;
		// The newest outputSize bytes end at windowPosition, or at the window end when the
		// position has just wrapped to 0; e.g. window 65536, position 40000 and outputSize 32768
		// give start 7232.
		int start = (windowPosition == 0 ? window.length : windowPosition) - outputSize;
		for (int m = 0; m < outputSize; m++)
			output[(m + 0)] = window[(start + m)];
		// Translation runs only within the first 32768 frames, with a nonzero file size, on
		// outputs over six bytes, once a block has enabled it. bytesWritten is read only by that
		// step.
		if (frameCount++ >= 32768)
			return output;
		if (0 == intelFileSize)
			return output;
		if ((outputSize > 6) && (intelEnabled))
			restoreIntelCalls(output);
		bytesWritten += outputSize;
		return output;
	}

	private boolean readAlignedTree()
	{
		return buildTable(alignedTable, alignedLengths, 7, 8);
	}

	private boolean readMainTree()
	{
		return buildTable(mainTable, mainLengths, 12, 656);
	}

	private boolean readLengthTree()
	{
		return buildTable(lengthTable, lengthLengths, 12, 250);
	}

	private boolean readPreTree()
	{
		return buildTable(preTable, preLengths, 6, 20);
	}

	private static boolean buildTable(int[] table, byte[] lengths, int tableBits, int symbolCount)
	{
		// Codes of length 1 to tableBits fill direct entries in order of length and then symbol,
		// and a length-n code covers 2^(tableBits-n) entries; with tableBits 6, a length-1 code
		// fills 32 entries and a length-2 code fills 16.
		int tableSize = 1 << tableBits;
		// Tree nodes are numbered from tableSize/2, so their children sit at tableSize and above,
		// and every node value is at least symbolCount, which lets decodeSymbol tell nodes from
		// symbols.
		int nextSymbol = tableSize >>> 1;
		int shift = 1;
		int size = tableSize;
		int bitMask = size >>> shift;
		int pos = 0;
		int bitNum;
		for (bitNum = 1; bitNum <= tableBits; bitNum++)
		{
			for (int symbol = 0; symbol < symbolCount; symbol++)
				if ((lengths[symbol] & 0xFF) == bitNum)
				{
					int fillPos = pos;
					if ((pos += bitMask) > tableSize)
						return false;
					for (int count = bitMask; count > 0; count--)
						table[(fillPos++)] = symbol;
				}
			bitMask >>= 1;
		}
		if (pos != tableSize)
		{
			for (int index = pos; index < tableSize; index++)
				table[index] = 0;
			// Positions switch to 16.16 fixed point so longer codes take fractions of a direct
			// entry: one bit past tableBits takes step 32768, half an entry, and the step halves
			// for each further bit.
			pos <<= 16;
			tableSize <<= 16;
			int step = 32768;
			// codes longer than the table width go into a binary tree after the direct entries
			for (; bitNum <= 16; bitNum++)
			{
				for (int symbol = 0; symbol < symbolCount; symbol++)
					if ((lengths[symbol] & 0xFF) == bitNum)
					{
						int posShift = 16;
						int savedPos = pos;
						int current;
						int leaf = (int) ((pos >>> posShift) & 0xFFFFFFFF);
						for (int depth = 0; depth < bitNum - tableBits; depth++)
						{
							if (table[(current = leaf)] == 0)
							{
								table[(nextSymbol << 1)] = 0;
								table[((nextSymbol << 1) + 1)] = 0;
								table[leaf] = (nextSymbol++);
							}
							leaf = table[current] << 1;
							int bitShift = 15 - depth;
							// The fraction bits of pos, read from the top, pick the left or right
							// child at each depth.
							if ((pos >>> bitShift & 1L) != 0L)
								leaf++;
						}
						table[leaf] = symbol;
						if ((pos += step) > tableSize)
							return false;
					}
				int one = 1;
				int previousStep = step;
				step >>>= one;
			}
		}
		// A table that is not exactly full is accepted only if every length is zero.
		if (pos == tableSize)
			return true;
		for (int symbol = 0; symbol < symbolCount; symbol++)
			if (lengths[symbol] != 0)
				return false;
		return true;
	}

	private boolean readCodeLengths(BitReader reader, byte[] lengths, int start, int end)
	{
		// Twenty 4-bit pre-tree lengths come first, and that pre-tree then codes the lengths from
		// start to end.
		for (int i = 0; i < 20; i++)
			preLengths[i] = ((byte)reader.readBits(4));
		if (!readPreTree())
			return false;
		int j = start;
		while (j < end)
		{
			int symbol;
			if ((symbol = decodePreSymbol(reader)) == 17)
			{
				// Symbol 17 writes 4 to 19 zeros, and symbol 18 writes 20 to 51 zeros.
				for (int count = reader.readBits(4) + 4; count-- != 0; )
					lengths[(j++)] = 0;
			}
			else if (symbol == 18)
			{
				for (int count = reader.readBits(5) + 20; count-- != 0; )
					lengths[(j++)] = 0;
			}
			else if (symbol == 19)
			{
				// Symbol 19 repeats one delta-coded length 4 or 5 times.
				int count = reader.readBits(1) + 4;
				int value = decodePreSymbol(reader);
				value = (lengths[j] & 0xFF) - value;
				if (value < 0)
					value += 17;
				while (count-- != 0)
					lengths[(j++)] = ((byte)value);
			}
			else
			{
				// The new length is (old - symbol) mod 17; e.g. old 3 and symbol 5 give 15.
				int value = (lengths[j] & 0xFF) - symbol;
				if (value < 0)
					value += 17;
				lengths[(j++)] = ((byte)value);
			}
		}
		return true;
	}

	private boolean readBlockHeader(BitReader reader)
	{
		// An odd-length uncompressed block is followed by one padding byte, which is skipped
		// before the next header.
		if (blockType == 3)
			if (blockLengthTotal % 2 != 0)
				reader.alignToWord();
		blockType = reader.readBits(3);
		blockLengthTotal = ((reader.readBits(16) << 8) | reader.readBits(8));
		blockRemaining = blockLengthTotal;
		switch (blockType)
		{
			case 2:
				for (int i = 0; i < 8; i++)
				{
					int j = reader.readBits(3) & 0xFF;
					alignedLengths[i] = ((byte)j);
				}
				if (!readAlignedTree())
					return false;
				// aligned blocks also carry the main and length trees of verbatim blocks
			case 1:
				if (!readCodeLengths(reader, mainLengths, 0, 256))
					return false;
				// Main lengths come in two runs, literals 0 to 255 and then match symbols 256 to
				// lengthEnd, each with its own pre-tree.
				if (!readCodeLengths(reader, mainLengths, 256, lengthEnd))
					return false;
				if (!readMainTree())
					return false;
				if (mainLengths[232] != 0)
					intelEnabled = true;
				if ((!readCodeLengths(reader, lengthLengths, 0, 249)) || (!readLengthTree()))
					return false;
				break;
			case 3:
				intelEnabled = true;
				// Uncompressed blocks restart on whole words and carry the three recent offsets as
				// raw 32-bit values.
				reader.skipPadding();
				recentOffset0 = reader.readInt32();
				recentOffset1 = reader.readInt32();
				recentOffset2 = reader.readInt32();
				break;
			default:
				return false;
		}
		return true;
	}

	private int decodeMainSymbol(BitReader reader)
	{
		return reader.decodeSymbol(mainTable, mainLengths, 12, 656);
	}

	private int decodeAlignedSymbol(BitReader reader)
	{
		return reader.decodeSymbol(alignedTable, alignedLengths, 7, 8);
	}

	private int decodeLengthSymbol(BitReader reader)
	{
		return reader.decodeSymbol(lengthTable, lengthLengths, 12, 250);
	}

	private int decodePreSymbol(BitReader reader)
	{
		return reader.decodeSymbol(preTable, preLengths, 6, 20);
	}

	private boolean decodeBlockData(BitReader reader, int count, int type)
	{
		if (type == 3)
		{
			int i = Math.min(count, reader.remaining());
			reader.readBytes(window, windowPosition, i);
			windowPosition += i;
		}
		else
		{
			if ((type != 1) && (type != 2))
				return false;
			while (count > 0)
			{
				int symbol;
				if ((symbol = decodeMainSymbol(reader)) < 256)
				{
					window[(windowPosition++)] = ((byte)symbol);
					count--;
				}
				else
				{
					symbol -= 256;
					int matchLength;
					// Symbol minus 256 holds a length header in its low 3 bits and the position
					// slot above them; e.g. 298 is length 2+2 = 4 at slot 5. Header 7 adds a
					// length-tree symbol.
					if ((matchLength = symbol & 0x7) == 7)
						matchLength += decodeLengthSymbol(reader);
					matchLength += 2;
					int slot;
					int offset;
					if ((slot = symbol >> 3) > 2)
					{
						int extraBits;
						int base;
						if (type == 1)
						{
							// Slot 3 has base 3 and no extra bits, so its offset is 3-2 = 1
							// without reading anything.
							if (slot != 3)
							{
								extraBits = reader.readBits(positionExtraBits[slot]);
								offset = positionBase[slot] - 2 + extraBits;
							}
							else
							{
								offset = 1;
							}
						}
						else
						{
							extraBits = positionExtraBits[slot];
							base = positionBase[slot] - 2;
							// The low 3 offset bits come from the aligned tree; e.g. slot 10 has
							// base 32 and 4 extra bits, so one plain bit b gives offset 30 + 8b +
							// aligned symbol.
							if (extraBits > 3)
							{
								offset = reader.readBits(extraBits -= 3);
								offset = base + (offset << 3) + decodeAlignedSymbol(reader);
							}
							else if (extraBits == 3)
							{
								offset = base + decodeAlignedSymbol(reader);
							}
							else if (extraBits > 0)
							{
								offset = base + reader.readBits(extraBits);
							}
							else
								offset = 1;
						}
						recentOffset2 = recentOffset1;
						recentOffset1 = recentOffset0;
						recentOffset0 = offset;
					}
					else
					{
						// Slots 0 to 2 reuse a recent offset, and slots 1 and 2 swap it into the
						// most recent place.
						if (slot == 0)
						{
							offset = recentOffset0;
						}
						else if (slot == 1)
						{
							offset = recentOffset1;
							recentOffset1 = recentOffset0;
							recentOffset0 = offset;
						}
						else
						{
							offset = recentOffset2;
							recentOffset2 = recentOffset0;
							recentOffset0 = offset;
						}
					}
					if ((offset <= 0) || (offset > window.length))
						return false;
					int dest;
					int src = (dest = windowPosition) - offset;
					windowPosition += matchLength;
					if (windowPosition > window.length)
						return false;
					count -= matchLength;
					// the source may wrap around to the end of the window
					while ((src < 0) && (matchLength-- > 0))
					{
						window[(dest++)] = window[(src + window.length)];
						src++;
					}
					// Bytes are copied one at a time so that overlapping matches repeat data;
					// offset 1 with length 5 writes the previous byte five times.
					while (matchLength-- > 0)
						window[(dest++)] = window[(src++)];
				}
			}
		}
		return true;
	}

	private void restoreIntelCalls(byte[] data)
	{
		// position is the stream offset of the byte being examined, counting earlier frames
		// through bytesWritten.
		long position = bytesWritten;
		long fileSize = intelFileSize;
		int i = 0;
		while (i < data.length - 10)
		{
			int b = data[(i++)] & 0xFF;
			if (b != 232)
			{
				position += 1L;
			}
			else
			{
				int start = i;
				int value = tika.words.internal.CollectionUtil.getInt32(data, i);
				i += 4;
				long absolute;
				// Values from -position to fileSize-1 are rewritten little-endian in place.
				// Non-negative values become value - position, e.g. 150 at position 100 becomes
				// 50; negative values become value + fileSize.
				if (((absolute = value) >= -position) && (absolute < fileSize))
				{
					long relative;
					if (absolute >= 0L)
						relative = absolute - position;
					else
						relative = absolute + fileSize;
					i = start;
					data[i] = ((byte)(int)(relative & 0xFF));
					i++;
					int shift = 8;
					data[i] = ((byte)(int)((relative >>> shift) & 0xFF));
					i++;
					shift = 16;
					data[i] = ((byte)(int)((relative >>> shift) & 0xFF));
					i++;
					shift = 24;
					data[i] = ((byte)(int)((relative >>> shift) & 0xFF));
					i++;
				}
				// Five bytes are counted whether or not the value changed, and scanning resumes
				// after the four value bytes.
				position += 5L;
			}
		}
	}

	private static int lowestSetBitIndex(int value)
	{
		// Returns the one-based index of the lowest set bit, e.g. 65536 gives 17, or 0 for a value
		// of 0.
		int bit = 1;
		int index = 1;
		for (; (bit != 0) && ((value & (bit & 0xFFFFFFFFL)) == 0L); index++)
			bit <<= 1;
		if (bit == 0)
			return 0;
		return index;
	}

	/**
	 * Both tables are indexed by position slot. Each base is the previous base plus 2 raised to
	 * the previous slot's extra bits; e.g. base 4 with 1 extra bit is followed by base 6.
	 */
	private static int[] positionExtraBits = {
			0, 0, 0, 0,
			1, 1, 2, 2,
			3, 3, 4, 4,
			5, 5, 6, 6,
			7, 7, 8, 8,
			9, 9, 10, 10,
			11, 11, 12, 12,
			13, 13, 14, 14,
			15, 15, 16, 16,
			17, 17, 17, 17,
			17, 17, 17, 17,
			17, 17, 17, 17,
			17, 17, 17 };
	private static int[] positionBase = { 
			0, 
			1, 
			2, 
			3, 
			4, 
			6, 
			8, 
			12, 
			16, 
			24, 
			32, 
			48, 
			64, 
			96, 
			128, 
			192, 
			256, 
			384, 
			512, 
			768, 
			1024, 
			1536, 
			2048, 
			3072, 
			4096, 
			6144, 
			8192, 
			12288, 
			16384, 
			24576, 
			32768, 
			49152, 
			65536, 
			98304, 
			131072, 
			196608, 
			262144, 
			393216, 
			524288, 
			655360, 
			786432, 
			917504, 
			1048576, 
			1179648, 
			1310720, 
			1441792, 
			1572864, 
			1703936, 
			1835008, 
			1966080, 
			2097152 };
	/**
	 * Each table holds 2^tableBits direct entries plus two entries per symbol for tree nodes: main
	 * 4096+2*656 = 5408, length 4096+2*250 = 4596, pre 64+40 = 104, aligned 128+16 = 144.
	 */
	private int[] preTable = new int[104];
	private byte[] preLengths = new byte[84];
	private int[] mainTable = new int[5408];
	private byte[] mainLengths = new byte[720];
	private int[] lengthTable = new int[4596];
	private byte[] lengthLengths = new byte[314];
	private int[] alignedTable = new int[144];
	private byte[] alignedLengths = new byte[72];
	private byte[] window;
	private int windowPosition;
	private int recentOffset0;
	private int recentOffset1;
	private int recentOffset2;
	private int lengthEnd;
	private boolean headerRead;
	private int blockType;
	private int blockLengthTotal;
	private int blockRemaining;
	private int frameCount;
	private int intelFileSize;
	private int bytesWritten;
	private boolean intelEnabled;
}
