/*
 * Presents an InputSource as an OutputStream, passing writes, flush and close straight through and
 * rethrowing every failure as an IOException that carries only the original message.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.OutputStream;

public final class SourceOutputStream extends OutputStream 
{
	private InputSource target;
	
	public SourceOutputStream(InputSource target)
	{
		this.target = target;
	}
	
	@Override
	public final void write(int b) throws IOException
	{
		try
		{
			// The cast keeps the low 8 bits, so 0x1FF writes 0xFF; a read-only source throws here,
			// which surfaces as an IOException.
			this.target.writeByte((byte)b);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final void write(byte[] buf, int offset, int len) throws IOException
	{
		try
		{
			this.target.write(buf, offset, len);
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final void close() throws IOException
	{
		try
		{
			this.target.close();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final void flush() throws IOException
	{
		try
		{
			this.target.flush();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}

}
