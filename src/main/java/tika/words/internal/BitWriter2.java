package tika.words.internal;

public final class BitWriter2 {
	private OutputSink output;
	private byte[] buffer;
	private int bitPosition; // Number of free bits left in the current buffer byte
	private int bufferCount; // Index of the current byte in the buffer
	private boolean blockMode = false; // Length-prefixed blocks with LSB-first packing, else MSB-first packing

	/**
	 * Constructor.
	 * 
	 * @param output
	 *        sink to write to.
	 * @param bm
	 *        whether block mode is used
	 */
	public BitWriter2(OutputSink output, boolean bm) {
		this.output = output;
		this.blockMode = bm;
		this.buffer = new byte[0x100];
		bufferCount = 0;
		bitPosition = 8;
	}

	/**
	 * Flushes the current bitstring buffer.
	 * 
	 * @exception Exception
	 *            Failed to write output sequence
	 */
	public final void flush() throws Exception {
		int flushCount = bufferCount + (bitPosition == 8 ? 0 : 1);
		if (flushCount > 0) {
			if (blockMode) { // block length prefix
				output.writeByte((byte) flushCount);
			}
			output.write(buffer, 0, flushCount);
			buffer[0] = 0;
			bufferCount = 0;
			bitPosition = 8;
		}
	}

	/**
	 * Writes a bitstring from the given LZW code.
	 * 
	 * @param code
	 *        LZW-Code.
	 * @param bitCount
	 *        Current codeWordSize.
	 * @exception Exception
	 *            Failed to write output sequence
	 */
	public final void writeBits(int code, int bitCount) throws Exception {
		do {
			/*
			 * Write out a full block of 255 bytes
			 */
			if ((bufferCount == 0xFE && bitPosition == 0) || bufferCount > 0xFE) {
				if (blockMode) { // block length prefix
					output.writeByte((byte) 0xFF);
				}
				output.write(buffer, 0, 0xFF);
				buffer[0] = 0;
				bufferCount = 0;
				bitPosition = 8;
			}
			/*
			 * Add remaining bits of the LZW code to the current bitString
			 */
			if (bitCount <= bitPosition) {
				if (blockMode)
				{
					// LSB -> MSB
					/*
					 * Take bitCount bits from code and set them above the bits already used in the current byte
					 */

					buffer[bufferCount] |= ((code & ((1 << bitCount) - 1)) << (8 - bitPosition));
					bitPosition -= bitCount;
					bitCount = 0; // All bits of the LZW code are added into the bitstring
				} else // MSB -> LSB
				{
					/*
					 * Take bitCount bits from code and set them below the bits already used in the current byte
					 */

					buffer[bufferCount] |= ((code & ((1 << bitCount) - 1)) << (bitPosition - bitCount));
					bitPosition -= bitCount;
					bitCount = 0; // All bits of the LZW code are added into the bitstring

				}

			}
			/*
			 * Remaining bitstring is too short to add all bits of the LZW code. Fill the remaining bitPosition bits of the current byte
			 */
			else {
				if (blockMode)
				{
					// LSB -> MSB
					/*
					 * Take the bitPosition least significant bits from code and set them into the free upper bits
					 */
					buffer[bufferCount] |= ((code & ((1 << bitPosition) - 1)) << (8 - bitPosition));
					bitCount -= bitPosition;
					code >>= bitPosition; // Set code ready for next string
					/*
					 * Move on to the next buffer byte
					 */
					buffer[++bufferCount] = 0;

					bitPosition = 8;
				} else {
					/*
					 * Take the bitPosition most significant remaining bits of the code and set them into the free lower bits
					 */
					int b;
					b = ((code >>> (bitCount - bitPosition)) & ((1 << bitPosition) - 1));
					buffer[bufferCount] |= b;
					bitCount -= bitPosition;
					// No shift right necessary
					/*
					 * Move on to the next buffer byte
					 */

					buffer[++bufferCount] = 0;

					bitPosition = 8;

				}
			}
		} while (bitCount != 0);
	}

}
