/*
 * Compresses each written chunk separately through Checks.compress, straight into the wrapped
 * sink, for use under /FlateDecode.
 */
package tika.words.internal;

final class DeflateStream extends FilterStream
{
	DeflateStream(OutputSink output)
	{
		super(output);
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws Exception
	{
		Checks.compress(buffer, offset, length, super.getOutput());
	}
}
