/*
 * Wraps another CharsetEncoder and hands the chars it reports as malformed or unmappable to an
 * EncodeStrategy instead of failing. encodeLoop first drains bytes queued by an earlier overflow,
 * then lets the delegate encode until it stops. On an error result it takes the rejected run out
 * of the input and writes the strategy's bytes, or queues them when the output has no room.
 */
package tika.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedList;

public final class BufferingEncoder extends CharsetEncoder{
	static final class SurrogateAwareStrategy implements EncodeStrategy {
		private final ReorderingBuffer buffer;
		private final StringBuilder output;

		@Override
		public final byte[] encodeChunk(BufferingEncoder encoder, char[] input) {
			for (int i = 0; i < input.length; i++) {
				final char ch = input[i];
				if (Character.isHighSurrogate(ch)) {
					i++; // skip to next
					if (i < input.length && Character.isLowSurrogate(input[i])) {
						buffer.appendPair(ch, input[i]);
						continue; // retrieved a full surrogate pair!
					}
				}
				buffer.append(ch);
			}

			while (buffer.movePrevious()) {
				// step back until movePrevious reports false
			}

			output.setLength(0); // clear buffer
			while (buffer.pendingCount() > 0) {
				output.append(buffer.takeNext());
			}

			if (output.length() > 0) {
				final CharBuffer finalBuffer = CharBuffer.wrap(output);
				// Charset.encode replaces malformed and unmappable input instead of reporting it,
				// so this call yields bytes even for chars the delegate rejected.
				final ByteBuffer encoded = encoder.charset().encode(finalBuffer);
				final byte[] bytes = new byte[encoded.remaining()];
				encoded.get(bytes);
				return bytes;
			}
			return EMPTY;
		}

		public SurrogateAwareStrategy(BufferSource source) {
			buffer = source.getBuffer();
			source.reset();
			output = new StringBuilder();
		}

		private static final byte[] EMPTY = new byte[0];
	}

	private final LinkedList<byte[]> pendingChunks = new LinkedList<byte[]>();
	private int pendingLength = 0;

	private final CharsetEncoder delegate;
	private final EncodeStrategy strategy;

	private BufferingEncoder(CharsetEncoder delegate, EncodeStrategy strategy) {
		super(delegate.charset(), delegate.averageBytesPerChar(), delegate.maxBytesPerChar(), delegate.replacement());
		this.strategy = strategy;
		this.delegate = delegate;
		// REPORT makes the delegate stop at bad input with an error result, and encodeLoop uses
		// that result's length as the chunk size.
		this.delegate.onMalformedInput(CodingErrorAction.REPORT);
		this.delegate.onUnmappableCharacter(CodingErrorAction.REPORT);
	}

	public BufferingEncoder(CharsetEncoder delegate, BufferSource source) {
		this(delegate, new SurrogateAwareStrategy(source));
	}

	@Override
	protected final CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
		/* Check leftovers */
		if (pendingLength > out.remaining()) {
			return CoderResult.OVERFLOW;
		}

		for (byte[] data : pendingChunks) {
			out.put(data);
		}

		pendingChunks.clear();
		pendingLength = 0;

		while (in.remaining() > 0) {
			CoderResult result;
			if ((result = delegate.encode(in, out, false)).isUnderflow() || result.isOverflow()) {
				return result;
			}

			// The chunk is consumed from in before it is encoded, so bytes queued after an
			// overflow are not produced again on the next call.
			final char[] chunk = new char[result.length()];
			in.get(chunk);

			final byte[] data = strategy.encodeChunk(this, chunk);
			if (data.length > out.remaining()) {
				pendingChunks.add(data);
				pendingLength += data.length;
				return CoderResult.OVERFLOW;
			}
			out.put(data);
		}
		return CoderResult.UNDERFLOW;
	}

}
