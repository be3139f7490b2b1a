/*
 * Presents an InputSource as an InputStream. Every source failure is rethrown as an IOException
 * carrying only its message. Mark and reset store and restore the source's position, and
 * readAheadLimit is ignored.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.InputStream;

public final class SourceInputStream extends InputStream 
{
	private InputSource source;
	private long markedPosition = -1L;
	
	public SourceInputStream(InputSource source)
	{
		this.source = source;
	}
	
	@Override
	public final int read() throws IOException
	{
		try
		{
			return this.source.readByte();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final int read(byte[] b, int off, int len) throws IOException
	{
		// A zero-length request returns at once, so a 0 from the source can always be read as end
		// of stream.
		if (len == 0)
		{
			return 0;
		}
		try
		{
			int read = this.source.read(b, off, len);
			if (read == 0)
			{
				return -1;
			}
			return read;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final long skip(long off) throws IOException
	{
		try
		{
			//当前位置
			long before = this.source.position();
			//相对当前位置移动
			long after = this.source.seek(off, 1);
			// The distance moved can be smaller than off when the source ends first.
			return after - before;
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final int available() throws IOException
	{
		try
		{
			// On a rewindable source length() may read to the end of the stream the first time it
			// is needed.
			return (int)(this.source.length() - this.source.position());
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
			this.source.close();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public final boolean markSupported()
	{
		return true;
	}
	
	@Override
	public final synchronized void mark(int readAheadLimit)
	{
		try
		{
			// A failure is only logged, leaving any earlier mark in place.
			this.markedPosition = this.source.position();
		}
		catch (Exception e)
		{
			Log.error(e);
		}
	}
	
	@Override
	public final synchronized void reset() throws IOException
	{
		// Without a mark, reset does nothing; repositioning failures are logged, not thrown.
		if (this.markedPosition > -1L)
		{
			try
			{
				this.source.setPosition(this.markedPosition);
			}
			catch (Exception e)
			{
				Log.error(e);
			}
		}
	}
}
