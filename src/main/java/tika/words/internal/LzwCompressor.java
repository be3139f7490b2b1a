package tika.words.internal;

/**
 * LZW compressor with a 12 bit code limit, writing its codes through a {@link BitWriter2}.
 */
public final class LzwCompressor {

	private boolean earlyChange; // switch to the next code size one code early

	private int minCodeBits; // number of bits used for a plain code
	private int clearCode; // clear table code word
	private int endCode; // end of code marker
	private int codeBits; // current code word size
	private int maxCode; // largest code that fits into the current code word size

	private short prefixCode; // current dictionary code

	private LzwStringTable dictionary;

	private BitWriter2 bitWriter;

	// ********************************************************
	// ************** Package Methods ***********************
	// ********************************************************

	/**
	 * Creates a new instance of LzwCompressor.
	 * 
	 * @param output
	 *        the sink the compressed codes are written to
	 * @param codeWordSize
	 *        not used, the plain code size is always 8 bits
	 * @param useEarlyChange
	 *        not used, early change is always enabled
	 */
	public LzwCompressor(OutputSink output, int codeWordSize, boolean useEarlyChange) throws Exception {
		bitWriter = new BitWriter2(output, false);
		minCodeBits = 8;
		earlyChange = true;

		clearCode = (1 << minCodeBits);
		endCode = clearCode + 1;
		codeBits = minCodeBits + 1;
		maxCode = ((1 << codeBits) - 1) - (earlyChange ? 1 : 0);
		prefixCode = -1;

		dictionary = new LzwStringTable();
		dictionary.resetTable(minCodeBits);

		// write an initial clear code
		bitWriter.writeBits(clearCode, codeBits);
	}

	/**
	 * Compresses the corresponding uncompressed input bytes.
	 * 
	 * @param input
	 *        the uncompressed bytes
	 * @param offIn
	 *        offset of the first byte to compress
	 * @param len
	 *        number of bytes to compress
	 */
	public final void compress(byte input[], int offIn, int len) throws Exception {
		int i;
		int last = offIn + len;

		for (i = offIn; i < last; ++i) {
			byte c = input[i];

			short code = dictionary.findString((short) prefixCode, c);

			if (code != -1) { // string already exists? go on
				prefixCode = (short) code;
			} else {
				bitWriter.writeBits(prefixCode, codeBits);

				if (dictionary.addString((short) prefixCode, c) > maxCode) {
					// maximum code size reached?
					if (codeBits == 12) {
						bitWriter.writeBits(clearCode, codeBits);
						dictionary.resetTable(minCodeBits);
						codeBits = minCodeBits + 1; // size reset
					} else {
						codeBits++;
					}
					maxCode = (1 << codeBits) - 1;
					if (earlyChange) {
						maxCode -= 1;
					}
				}
				prefixCode = (short) (((short) c) & 0xFF);
			}
		}
	}

	/**
	 * Finishes the encoding.
	 * 
	 */
	public final void flush() throws Exception {
		if (prefixCode != -1) {
			bitWriter.writeBits(prefixCode, codeBits);
		}
		bitWriter.writeBits((int) endCode, codeBits);
		bitWriter.flush();
	}
}
