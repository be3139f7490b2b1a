/*
 * Gives a mark-supporting input stream random, read-only access. The stream is marked once at
 * construction, so any position is reached by resetting to that mark and skipping forward. A
 * tracker keeps the current offset and the furthest offset ever reached, and the length is found
 * once by reading to the end and then cached.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.InputStream;

public class RewindableInputSource extends InputSource 
{
    private PositionTracker tracker;
    private InputStream input;
    /**
     * -1 means the length is not yet known; setKnownLength can supply it and skip the read to the
     * end.
     */
    private long knownLength;
    private boolean closed;
    
    public RewindableInputSource(final InputStream stream) throws Exception
    {
		super();
		this.tracker = new PositionTracker();
		this.knownLength = -1L;
		this.closed = false;
		if (stream == null)
		{
			throw new IOException("InputStream is null");
		}
		InputStream original = stream;
		if (!stream.markSupported())
		{
			throw new IOException("Only rewindable two-way streams can be wrapped!");
		}
		this.input = stream;
		// All later offsets count from where the stream stood at construction, since every
		// reposition resets to this mark.
		this.input.mark(Integer.MAX_VALUE);
	}
    
    @Override
    public final boolean isOpen() throws Exception
    {
		if (!this.closed)
		{
			return true;
		}
		return false;
	}
    
    @Override
    public final boolean isWritable() throws Exception
    {
		return false;
	}
    
    /**
     * Counting starts at the furthest offset already reached, so bytes before it are not read
     * again, e.g. maxPosition 100 plus 50 more bytes gives 150. The position is then restored.
     */
    @Override
    public final long length() throws Exception
    {
        if (this.knownLength >= 0L)
        {
            return this.knownLength;
        }
        long current = this.tracker.position;
        this.setPosition(this.tracker.maxPosition);
        final long total = this.seekForward(Long.MAX_VALUE) + this.tracker.position;
        this.knownLength = total;
        this.setPosition(current);
        return total;
    }
    
    @Override
    public final void setKnownLength(final long knownLength) throws Exception
    {
        this.knownLength = knownLength;
    }
    
    @Override
    public long position() throws Exception
    {
        return this.tracker.position;
    }
    
    /**
     * Seeking backwards needs no read ahead. The tracker takes the count skip really returned, so
     * on a 10-byte stream a request for 15 leaves the position at 10.
     */
    @Override
    public void setPosition(final long n) throws Exception
    {
		// read ahead up to the target, then rewind to the mark and skip to it
		this.seekForward(n);
		this.input.reset();
		final long skip = this.input.skip(n);
		this.tracker.setPosition(skip);
	}
    
    /**
     * Origin 0 is absolute, 1 is relative to the current position and 2 relative to the length,
     * which may first be computed by reading to the end; the result can be smaller than asked if
     * the stream ends first.
     */
    @Override
    public final long seek(final long offset, final int origin) throws Exception
    {
		switch (origin)
		{
			case 2:
			{
				this.setPosition(length() + offset);
				break;
			}
			case 0:
			{
				this.setPosition(offset);
				break;
			}
			case 1:
			{
				this.setPosition(this.tracker.position + offset);
				break;
			}
			default:
			{
				throw new IllegalStateException("Unknown SeekOrigin type.");
			}
		}
		return this.tracker.position;
    }
    
    @Override
    public final void flush() throws Exception
    {
    }
    
    @Override
    public final void close() throws IOException
    {
		this.input.close();
		this.closed = true;
	}
    
    /**
     * End of stream is reported as 0, not -1, and the tracker is left unchanged; SourceInputStream
     * turns a 0 back into -1.
     */
    @Override
    public final int read(final byte[] b, final int off, final int len) throws Exception
    {
        int n;
        if ((n = this.input.read(b, off, len)) < 0)
        {
            return 0;
        }
        this.tracker.advance(n);
        return n;
    }
    
    /**
     * Returns -1 at end of stream without moving the tracker.
     */
    @Override
    public final int readByte() throws Exception
    {
        final int read;
        if ((read = this.input.read()) >= 0)
        {
            this.tracker.advance(1L);
        }
        return read;
    }
    
    @Override
    public final void write(final byte[] b, final int off, final int len) throws Exception
    {
		throw new Exception("Can't write to the backing InputStream.");
	}
    
    @Override
    public final void writeByte(final byte b) throws Exception
    {
		throw new Exception("Can't write to the backing InputStream.");
	}
    
    /**
     * Reads whole buffers instead of calling skip, with number / 65536 + 1 as the most reads, so
     * it can consume up to one buffer more than number; setPosition rewinds afterwards and length
     * wants everything to the end anyway.
     */
    private long skipForward(final long number) throws IOException
    {
        final long chunks = number / 65536L + 1L;
        final byte[] buffer = new byte[65536];
        long skipped = 0L;
        for (long i = 0L; i < chunks; ++i)
        {
            final int read;
            if ((read = this.input.read(buffer)) < 0)
            {
                return skipped;
            }
            skipped += read;
        }
        return skipped;
    }
    
    /**
     * Returns 0 when the target is at or behind the tracked position; the bytes it consumes are
     * never added to the tracker.
     */
    private long seekForward(final long target) throws IOException
    {
        final long distance = target - this.tracker.position;
        if (distance <= 0L)
        {
            return 0L;
        }
        return this.skipForward(distance);
    }
    
    /**
     * maxPosition only grows, so it marks the furthest offset known to exist in the stream.
     */
    static final class PositionTracker
    {
        long position;
        long maxPosition;
        
        private PositionTracker()
        {
            this.position = 0L;
            this.maxPosition = 0L;
        }
        
        final long advance(final long n)
        {
            this.position += n;
            this.updateMaxPosition();
            return this.position;
        }
        
        private void updateMaxPosition()
        {
            if (this.position > this.maxPosition)
            {
                this.maxPosition = this.position;
            }
        }
        
        final void setPosition(final long position)
        {
            this.position = position;
            this.updateMaxPosition();
        }
    }
}
