/*
 * Encodes each write as a complete LZW stream with 9- to 12-bit codes, optionally after a
 * Predictor pass. write resets bit and table state, then encodeAll reads bytes from input, looks
 * up prefix-plus-byte strings in a hashed table and packs codes most significant bit first through
 * writeBit.
 */
package tika.words.internal;

final class LzwEncoder extends FilterStream
{
	private ByteBuffer2 input;

	/**
	 * Holds the code assigned to each slot, with -1 marking an empty slot; prefixCodes and
	 * suffixBytes hold the string that the slot stands for.
	 */
	private int[] prefixes = new int[5021];

	private int[] prefixCodes = new int[5021];

	private byte[] suffixBytes = new byte[5021];

	private int bitBuffer;

	private int bitMask;

	private int codeBits;

	private Predictor predictor;

	public LzwEncoder(OutputSink output)
	{
		super(output);
	}

	public LzwEncoder(OutputSink output, int predictorType, int colors, int columns, int bitsPerComponent)
	{
		this(output);

		if (predictorType != 1) {
			this.predictor = new Predictor(predictorType, colors, columns, bitsPerComponent);
		} else {
			this.predictor = null;
		}
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws Exception
	{
		if (predictor != null) {
			input = predictor.apply(new ByteBuffer2(buffer, offset, length));
			input.setStart(0L);
		} else {
			input = new ByteBuffer2(buffer, offset, length);
		}

		// Both resets run on every write, so separate calls never share a code table.
		resetState();
		clearTable();
		encodeAll();
	}

	private void resetState()
	{
		bitBuffer = 0;
		bitMask = 128;
		codeBits = 9;
	}

	private void clearTable()
	{
		for (int i = 0; i < prefixes.length; i++) {
			prefixes[i] = -1;
		}
	}

	private void flushBits() throws Exception
	{
		if (bitMask == 128) {
			return;
		}

		super.getOutput().writeByte((byte) bitBuffer);
	}

	private void writeBit(boolean value) throws Exception
	{
		if (value) {
			bitBuffer |= bitMask;
		}

		bitMask >>= 1;
		if (bitMask == 0) {
			super.getOutput().writeByte((byte) bitBuffer);
			bitBuffer = 0;
			bitMask = 128;
		}
	}

	private void writeCode(int code) throws Exception
	{
		int mask = 1 << (codeBits - 1);

		while (mask != 0) {
			writeBit((mask & code) != 0);
			mask >>= 1;
		}
	}

	private void encodeAll() throws Exception
	{
		int currentCode = 258;
		int prefix;
		int suffix;

		// With empty input the prefix becomes 257, so the output is 256 followed by 257 twice.
		if ((prefix = input.readUnsignedByte()) == -1) {
			prefix = 257;
		}

		// Code 256 clears the table; code 257, written last, ends the data.
		writeCode(256);

		while ((suffix = input.readUnsignedByte()) != -1) {
			int slot = findSlot(prefix, suffix);

			// Width grows when the next code no longer fits, so at currentCode 512 it goes to 10
			// bits; at 4096 with 12 bits the table is cleared and codes restart at 258 with 9
			// bits.
			if (currentCode == (1 << codeBits)) {
				if (codeBits < 12) {
					codeBits += 1;
				} else // codeBits == 12
				{
					currentCode = 258;
					clearTable();
					writeCode(256);
					codeBits = 9;
				}
			}

			// A string already in the table extends the current prefix; a new one is stored under
			// the next code and the old prefix code is emitted.
			if (prefixes[slot] != -1) {
				prefix = prefixes[slot];
			} else {
				prefixes[slot] = currentCode++;
				prefixCodes[slot] = prefix;
				suffixBytes[slot] = (byte) suffix;
				writeCode(prefix);
				prefix = suffix;
			}
		}

		writeCode(prefix);
		writeCode(257);
		flushBits();
	}

	private int findSlot(int prefix, int suffix)
	{
		// Open-addressing lookup into the string table.
		int index = (suffix << (codeBits - 8)) ^ prefix;
		// The index stays below 4096 at 12 bits, since the byte shifted by 4 XOR a code fits in 12
		// bits; probing then steps back by this stride, wrapping at 5021, until it reaches an
		// empty or matching slot.
		int offset = (index == 0) ? 1 : (5021 - index);

		for (;;) {
			if (prefixes[index] == -1) {
				return index;
			}

			if (prefixCodes[index] == prefix && suffixBytes[index] == (byte) suffix) {
				return index;
			}

			index -= offset;
			if (index < 0) {
				index += 5021;
			}
		}
	}
}
