/*
 * Writes go into the inherited buffer; each flush sends only what lies between the last flushed
 * position and the current one to the wrapped stream. flush copies from savedPosition, flushes the
 * stream, then advances savedPosition to the position held before the copy. close flushes if still
 * open, always closes the buffer, and wraps non-IO failures in IOException.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.OutputStream;

public final class OutputStreamSink extends ByteBuffer2 
{
	private final OutputStream stream;
	private long savedPosition;
	
	public OutputStreamSink(OutputStream stream)
	{
		if (stream == null)
		{
			throw new NullPointerException("OutputStream cannot be null");
		}
		else
		{
			this.stream = stream;
		}
	}
	
	@Override
	public final void flush() throws Exception
	{
		super.flush();
		try
		{
			long current = this.position();
			this.setPosition(this.savedPosition);
			StreamUtil.copy(this, this.stream);
			this.stream.flush();
			this.savedPosition = current;
		}
		catch (Exception e)
		{
			Log.error(e);
			throw e;
		}
	}
	
	@Override
	public final void close() throws java.io.IOException
	{
		try
		{
			if (this.isOpen())
				this.flush();
		}
		catch (java.io.IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new java.io.IOException(e);
		}
		finally
		{
			super.close();
		}
	}

}
