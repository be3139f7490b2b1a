/*
 * Write-only sink that forwards to a wrapped OutputSink and is the base for the encoding and
 * encrypting streams, which override write. Flush and close do nothing, so the wrapped sink stays
 * open; seeking, reading and setStart throw IllegalStateException; position and length report the
 * wrapped sink's values.
 */
package tika.words.internal;

public class FilterStream extends OutputSink
{
	private OutputSink output;

	FilterStream(OutputSink output)
	{
		this.output = output;
	}

	@Override
	public final void flush()
	{
	}

	@Override
	public final void close()
	{
	}

	@Override
	public final long seekFrom(long position, int origin)
	{
		throw new IllegalStateException();
	}

	@Override
	public final void setPosition(long position)
	{
		throw new IllegalStateException();
	}

	@Override
	public final int readUnsignedByte()
	{
		throw new IllegalStateException();
	}

	@Override
	public final int read(byte[] buffer, int offset, int length)
	{
		throw new IllegalStateException();
	}

	@Override
	public void writeByte(byte value) throws Exception
	{
		// Routes the single byte through write, so a subclass that only overrides write still
		// transforms it.
		write(new byte[] { value }, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws Exception
	{
		output.write(buffer, offset, length);
	}

	@Override
	public final boolean canRead()
	{
		return false;
	}

	@Override
	public final boolean canWrite()
	{
		return true;
	}

	@Override
	public final long getPosition() throws Exception
	{
		return output.getPosition();
	}

	@Override
	public final long getLength() throws Exception
	{
		return output.getLength();
	}

	@Override
	public final void setStart(long length)
	{
		throw new IllegalStateException();
	}

	public final OutputSink getOutput()
	{
		return output;
	}
}
