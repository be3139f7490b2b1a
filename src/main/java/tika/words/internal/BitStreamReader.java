package tika.words.internal;

final class BitStreamReader extends BitCursor implements DisposableNode {
	private StreamReader reader;

	public BitStreamReader(OutputSink stream, boolean msbFirst) throws Exception {
		super(msbFirst);
		this.reader = new StreamReader(stream);
	}

	/**
	 * Reads the next bit with the given {@link #msbFirst ordering}.
	 * 
	 * @return The value represented by the next bit, as a boolean.
	 */
	public final boolean readBit() throws Exception {
		// A new byte is read only when idx is 0: on the first call and after every eighth
		// bit.
		if (idx == 0) {
			this.b = reader.readByte();
		}

		boolean result = nextBit();
		idx++;
		if (idx == 8) {
			idx = 0;
		}

		return result;
	}

	/**
	 * Read the specified number of sequential bits with the given
	 * {@link #msbFirst ordering}
	 * 
	 * @param length
	 *            the number of bits to read
	 * @return the value represented by the next sequence of bits
	 * @exception UnsupportedOperationException
	 *            when trying to read bits with LSB ordering.
	 */
	public final long readBits(int length) throws Exception {
		if (!msbFirst) {
			throw new UnsupportedOperationException("Reading LSB ordered values is not supported.");
		}

		// At most 63 bits, so the top weight 1L << 62 keeps the result non-negative. A length of 0
		// returns 0 without reading.
		if (length < 0 || length > 63) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values."
					+ "\r\nParameter name: length");
		}

		if (length == 0) {
			return 0;
		}

		long d = 0;
		// Bits are weighted MSB-first. For length 3, the bits 1, 0, 1 give 4 + 0 + 1 = 5.
		long i = (long) 1 << (length - 1);
		for (int j = 0; j < length; j++) {
			d += readBit() ? i : 0;
			i >>= 1;
		}

		return d;
	}

	@Override
	public final void dispose() throws Exception {
		reader.close();
	}
	
	private boolean nextBit() {
		return CollectionUtil.hasFlag(b, currentMask());
	}
}
