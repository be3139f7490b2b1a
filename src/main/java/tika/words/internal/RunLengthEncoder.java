/*
 * Encodes each write in the run-length scheme of /RunLengthDecode: a state machine either collects
 * literal bytes in lookahead or counts repeats, emits blocks of at most 128 bytes and ends with
 * byte 128.
 */
package tika.words.internal;

final class RunLengthEncoder extends FilterStream
{
	RunLengthEncoder(OutputSink output)
	{
		super(output);
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws Exception
	{
		final int Initial = 0;
		final int Sampled = 1;
		final int Raw = 2;
		final int Encoded = 3;

		byte[] lookahead = new byte[128];
		int i = 0;
		int value1 = 0;
		int value2 = 0;
		int state = Initial;

		for (int n = 0; n < length; n++) {
			// Java doesn't use unsigned bytes.
			int position = offset + n;
			// After the first byte, value1 is the current byte and value2 is the one before it.
			if (state != Initial) {
				value1 = buffer[position] & 0xff;
				value2 = buffer[position - 1] & 0xff;
			}

			switch (state) {
				case Initial:
					state = Sampled;
					i = 0;
					value1 = buffer[position] & 0xff;

					break;

				// Raw keeps up to 128 pending literals that precede the current byte, and Encoded
				// counts identical bytes, the current one included, in i.
				case Sampled:
					if (value1 == value2) {
						state = Encoded;
						i = 2;
					} else {
						state = Raw;
						lookahead[0] = (byte) value2;
						i = 1;
					}

					break;

				case Raw:
					if (value1 == value2) {
						flushLiteral(lookahead, i);
						state = Encoded;
						i = 2;
					} else {
						lookahead[i] = (byte) value2;
						i++;
						// A full 128-byte literal block is flushed and the current byte starts a
						// new sample.
						if (i == 128) {
							flushLiteral(lookahead, i);
							state = Sampled;
							i = 0;
						}
					}

					break;

				case Encoded:
					if (value1 != value2) {
						writeRun(value2, i);
						state = Sampled;
						i = 0;
					} else {
						i++;
						if (i == 128) {
							writeRun(value1, i);
							state = Initial;
						}
					}

					break;

				default:
					throw new IllegalStateException("Unknown RLE state.");
			}
		}

		// Pending bytes are written here: for AAB the loop emits 255 A, then B goes out as 0 B,
		// and 128 ends the data; empty input yields 128 alone.
		switch (state) {
			case Initial:
				break;

			case Sampled:
			case Raw:
				lookahead[i] = (byte) value1;
				i += 1;
				flushLiteral(lookahead, i);
				break;

			case Encoded:
				writeRun(value1, i);
				break;

			default:
				throw new IllegalStateException("Unknown RLE state.");
		}

		super.getOutput().writeByte((byte) 128);
	}

	private void flushLiteral(byte[] source, int length) throws Exception
	{
		// The header length-1 ranges from 0 to 127 for 1 to 128 literal bytes.
		super.getOutput().writeByte((byte) (length - 1));
		super.getOutput().write(source, 0, length);
	}

	private void writeRun(int value, int length) throws Exception
	{
		// The header 257-length gives 255 for a run of 2 and 129 for a run of 128.
		super.getOutput().writeByte((byte) (257 - length));
		super.getOutput().writeByte((byte) value);
	}
}
