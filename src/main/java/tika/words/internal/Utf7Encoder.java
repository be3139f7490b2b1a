/*
 * Encodes chars as UTF-7: chars the charset marks as direct go out as single ASCII bytes, and
 * other chars are packed 16 bits at a time into base64 digits inside a shift opened by '+'.
 * inShift, bits and bitCount carry a partial digit between calls until a direct char or implFlush
 * closes the shift with any leftover digit and a '-'.
 */
package tika.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class Utf7Encoder extends CharsetEncoder {

	private final Base64Charset charset;
	private final Base64Alphabet alphabet;
	private final byte plus;
	private final byte minus;
	private final boolean strict;
	

	private boolean inShift;
	private int bitCount, bits;

	private static boolean checkLength = true;

	Utf7Encoder(Base64Charset cs, Base64Alphabet bs, boolean strict) {
		super(cs, 1.5f, 5.0f);
		this.charset = cs;
		this.alphabet = bs;
		this.strict = strict;
		this.plus = (byte) '+';
		this.minus = (byte) '-';
	}

	@Override
	protected final void implReset() {
		inShift = false;
		bits = bitCount = 0;
	}

	@Override
	protected final CoderResult implFlush(ByteBuffer output) {
		if (inShift) {
			// There must be room for both the leftover digit and the '-' before either is written.
			if (output.remaining() < 2)
				return CoderResult.OVERFLOW;
			if (bitCount != 0)
				output.put(alphabet.charAt(bits));
			output.put(minus);
		}
		return CoderResult.UNDERFLOW;
	}

	@Override
	protected final CoderResult encodeLoop(CharBuffer input, ByteBuffer output) {
		while (input.hasRemaining()) {
			// Four bytes cover the worst case for one char: '+' plus two digits when opening a
			// shift, three digits when leftover bits are carried, or a pending digit, '-' and the
			// direct char.
			if (output.remaining() < 4)
				return CoderResult.OVERFLOW;
			char c = input.get();
			if (charset.isDirectChar(c)) {
				endShift(output, c);
				output.put((byte) c);
			} else if (!inShift && c == '+') {
				output.put(plus);
				output.put(minus);
			} else {
				appendBits(c, output);
			}
		}
		// while a shift is still open, report overflow unless the output was sized for the maximum
		if (inShift && checkLength && output.limit() != 5.00F * input.limit())
			return CoderResult.OVERFLOW;
		return CoderResult.UNDERFLOW;
	}

	private void endShift(ByteBuffer output, char nextChar) {
		if (!inShift)
			return;

		if (bitCount != 0)
			output.put(alphabet.charAt(bits));

		// If next char in base64 alphabet, add '-' even if not strict
		// mode.
		if (alphabet.containsChar(nextChar) || nextChar == '-' || strict)
			output.put(minus);

		inShift = false;
		bits = 0;
		bitCount = 0;
	}

	/**
	 * Example: 'é' (0xE9) arriving with no shift open writes '+', then 'A' (bits 15-10) and 'O'
	 * (bits 9-4), leaving bits = 36 and bitCount = 4; flushing then adds 'k' and '-', giving
	 * "+AOk-".
	 */
	private void appendBits(char c, ByteBuffer output) {
		if (!inShift)
			output.put(plus);
		inShift = true;

		bitCount += 16;
		while (bitCount >= 6) {
			bitCount -= 6;
			bits = bits + (c >> bitCount);
			bits &= 0x3f;
			output.put(alphabet.charAt(bits));
			bits = 0;
		}
		bits = (c << (6 - bitCount)) & 0x3f;
	}

}
