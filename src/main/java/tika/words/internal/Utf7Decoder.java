package tika.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Bytes outside a shift become chars one to one; inside "+...-" each run of 16 bits from base64
 * digits becomes one char.
 */
final class Utf7Decoder extends CharsetDecoder {

	private final Base64Alphabet alphabet;
	private final byte plus;
	private final byte minus;
	private final boolean strict;
	

	private boolean inShift;
	private int bitCount, bits;
	private boolean pendingPlus;
	private boolean lastWasPlus; // set when a shift was closed by '-'

	Utf7Decoder(Base64Charset cs, Base64Alphabet bs, boolean strict) {
		super(cs, 0.6f, 1.0f);
		this.alphabet = bs;
		this.strict = strict;
		this.plus = (byte) '+';
		this.minus = (byte) '-';
	}

	@Override
	protected final CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
		while (in.hasRemaining()) {
			byte b = in.get();
			if (inShift) {
				if (b == minus) {
					// '-' ends the shift; "+-" stands for a literal '+'
					if (hasPendingBits())
						return malformedAt(in);

					// pendingPlus stays true only while nothing has followed the '+', so "+-"
					// yields a '+'.
					if (pendingPlus) {
						if (!out.hasRemaining())
							return overflowAt(in);
						out.put((char) plus);
					} else {
						lastWasPlus = true;
					}
					resetShift();
				} else {
					if (!out.hasRemaining())
						return overflowAt(in);

					CoderResult result;
					if ((result = decodeBase64Byte(in, out, b)) != null)
						return result;
				}
				// Any byte read inside a shift means the '+' is no longer bare.
				pendingPlus = false;
			} else {
				if (b == plus) {
					inShift = true;
					if (lastWasPlus && strict) // a new shift right after one closed by '-'
												// is not allowed
						return malformedAt(in);
					pendingPlus = true;
				} else {
					// Direct char
					if (!out.hasRemaining())
						return overflowAt(in);
					out.put((char) b);
					lastWasPlus = false;
				}
			}
		}
		return CoderResult.UNDERFLOW;
	}

	private static CoderResult overflowAt(ByteBuffer in) {
		// Steps back one byte so it is read again once the caller has drained the output.
		in.position(in.position() - 1);
		return CoderResult.OVERFLOW;
	}

	private CoderResult decodeBase64Byte(ByteBuffer in, CharBuffer out, byte b) {
		CoderResult result = null;
		int i;
		if ((i = alphabet.indexOf(b)) >= 0) {
			bitCount += 6;
			// Example: digits i1, i2, i3 give bits i1<<10, then i2<<4; the third makes bitCount
			// 18, emits the char with i3>>2 and keeps i3's low 2 bits at the top.
			if (bitCount < 16) {
				bits = bits + (i << (16 - bitCount)); // extend bits to 16 for
														// right shift
			} else {
				bitCount = bitCount - 16;
				bits = bits + (i >> bitCount);
				out.put((char) bits);
				bits = (i << (16 - bitCount)) & 0xffff;
			}

		} else if (strict) {
			// If strict - only base64 characters may appear inside a shift
			return malformedAt(in);
		} else {
			// If not strict - pass through next byte and switch shift mode to
			// false

			out.put((char) b);

			// If shift has pending bits, also return malformed char
			if (hasPendingBits())
				result = malformedAt(in);

			resetShift();
		}
		return result;
	}

	@Override
	protected final CoderResult implFlush(CharBuffer out) {
		// Reads as (inShift && strict) || hasPendingBits(): an open shift in strict mode, or bits
		// left unused, is malformed at end of input.
		if (inShift && strict || hasPendingBits())
			return CoderResult.malformedForLength(1);
		return CoderResult.UNDERFLOW;
	}

	@Override
	protected final void implReset() {
		resetShift();
		lastWasPlus = false;
	}

	private static CoderResult malformedAt(ByteBuffer in) {
		in.position(in.position() - 1);
		return CoderResult.malformedForLength(1);
	}

	/**
	 * Fewer than 6 zero bits are padding; nonzero bits or a whole unused digit are not.
	 */
	private boolean hasPendingBits() {
		if (bits != 0 || bitCount >= 6) {
			return true;
		}
		return false;
	}

	private void resetShift() {
		inShift = false;
		bitCount = 0;
		bits = 0;
	}
}
