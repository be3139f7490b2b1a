/*
 * Runs each write through a fresh FaxEncoder set for alignment 1, no end-of-line codes and black
 * not as 1, so every call is encoded on its own.
 */
package tika.words.internal;

import java.util.Arrays;

final class FaxEncodingStream extends FilterStream
{
	private int components;

	private float resolution;

	private int columns;

	FaxEncodingStream(OutputSink output, int components, float resolution, int columns)
	{
		super(output);
		this.components = components;
		this.resolution = resolution;
		this.columns = columns;
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws Exception
	{
		FaxEncoder encoder = new FaxEncoder();
		encoder.setAlignment(1);
		encoder.setEndOfLine(false);
		encoder.setBlackIs1(false);
		// Copies only when the slice is not the whole array, because encode takes a bare array.
		byte[] data = (offset == 0 && length == buffer.length) ? buffer : Arrays.copyOfRange(buffer, offset, offset + length);
		encoder.encode(data, components, resolution, columns, super.getOutput());
	}
}
