package tika.words.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Splits Jpeg image content to segments.
 * Stream class skips bytes until a segment position.
**/
public final class JpegSegmentInputStream extends FilterInputStream
{
	/**
	 * The standalone marker set is filled before any segment is read.
	 */
	public JpegSegmentInputStream(InputStream stream)  { super(stream); this.initStandaloneMarkers(); }
	/** Gets a next segment. */
	public final JpegSegment nextSegment() throws IOException
	{
		// If current segment is not a tail segment...
		if (!this.segment.isUnboundedSegment()) // If current segment has a length...
		{
			// Toggle segment began.
			this.segmentEnded = false;

			// Skip to next segment.
			while (true)
			{
				// Skip a segment body.
				long remains = (long)this.segment.length - this.position + this.segment.offset;
				long n;
				// A skip returning 0 before the segment end counts as end of stream. Remaining
				// bytes are end minus position, e.g. offset 20, length 14, position 25 gives 9.
				if ((n = this.in.skip(remains)) == -1
					|| (n == 0  && this.position < this.segment.length + this.segment.offset))
				{
					// Unexpected end of the stream.
					this.segment = new JpegSegment(0, position, -1);
					return null;
				}
				// Position is an int, so streams past Integer.MAX_VALUE bytes are not tracked.
				this.position += (int)n;

				// If the position reached segment end...
				if (this.position >= this.segment.length + this.segment.offset) // If the stream reached segment end...
				{
					// If the segment is SOS segment...
					if (this.segment.marker == 65498) // If the segment is SOS marker...
					{
						// Return a tail segment.
						this.segment = new JpegSegment(0, this.position, -1);
						// 65498 is 0xFFDA. Data after this header has no length field, so it
						// becomes an unbounded tail segment.
						return this.segment;
					}
					break;
				}
			}
		}

		// Read each starting from a next segment.
		while (!this.segmentEnded)
		{
			// Find a next header marker.
			int c;
			while (true)
			{
				// A 0xFF left over from a previous read starts the next marker.
				if (this.pendingFF)
				{
					c = 255;
					this.pendingFF = false;
				}
				else
				{
					c = this.readInt();
				}
				if (c == -1)
				{
					// Unexpected end of the stream.
					return null;
				}
				if (c == 255)
					break;
			}

			// Ended started segment.
			this.segmentEnded = true;

			// Read the byte following 0xFF.
			c = this.readInt();
			if (c == -1)
			{
				// Unexpected end of the stream.
				return null;
			}

			// Toggle segment began on stuffed bytes (0xFF00 => 0xFF).
			if (c == 0)
			{
				// 0xFF 0x00 is stuffed data, not a marker, so scanning resumes.
				this.segmentEnded = false;
				continue;
			}

			// Check for byte stuffing (255, 255). The second byte lives in the
			// stream, so we must remember to inject the first 255 when it is read.
			if (c == 255)
			{
				// In 0xFF 0xFF the second byte may start the real marker, so it is kept as
				// pending.
				this.pendingFF = true;
				this.segmentEnded = false;
			}
			else
			{
				// Prefix read 0xFF as marker.
				this.marker = 0xff00 | c;
			}
		}

		// Toggle segment begin.
		this.segmentEnded = false;

		// If the marker requires no segment body...
		if (this.standaloneMarkers.contains(this.marker))
		{
			// Return it immediately;
			this.segment = new JpegSegment(0xff00 | this.marker, position, -1);
		}
		// Else, if the segment continues to next segments...
		else
		{
			// Get a length of current segment.
			int length = this.readInt() << 8 | this.readInt();
			// The length field counts its own two bytes, so the body is length - 2, e.g. 16 gives
			// 14.
			if (length < 2)
				throw new IOException(new StringBuilder("JpegSegmentInputStream found illegal segment length ").append(length).append(" after marker ").append(Integer.toHexString(this.marker)).append(" at offset ").append(this.position).append(".").toString());
			// The offset is the position just after the length field, which later remaining-byte
			// arithmetic relies on.
			this.segment = new JpegSegment(0xff00 | this.marker, this.position, length - 2);
		}
		return this.segment;
	}
	/**
	 * The default segment is unbounded, so the first nextSegment call scans for a marker instead
	 * of skipping.
	 */
	private JpegSegment segment = new JpegSegment();
	/** Represents stream was read to end. */
	private boolean segmentEnded;
	/** Current position on the original stream. */
	private int position = 0;
	/** Initializes standaloneMarkers. */
	private void initStandaloneMarkers()
	{
		// Markers 0xFFD0-0xFFD9 (RST0-RST7, SOI, EOI)
		for (int i = 0xFFD0; i <= 0xFFD9; i++)
			this.standaloneMarkers.add(i);
		// Marker 0xFF01
		this.standaloneMarkers.add(0xFF01);
		// Markers 0xFFF0-0xFFFD
		for (int i = 0xFFF0; i <= 0xFFFD; i++)
			this.standaloneMarkers.add(i);
		// Marker 0xFFFF
		this.standaloneMarkers.add(0xFFFF);
	}
	private final HashSet<Integer> standaloneMarkers = new HashSet<>();
	/** Reads a 1 byte as int value. */
	private int readInt() throws IOException
	{
		// Position advances only when a byte was actually read.
		int b = this.in.read();
		if (b != -1)
			this.position++;
		return b;
	}
	/** Flag indicating a previous FF is sub paired. This cannot set outside of segment. */
	private boolean pendingFF;
	/** Current segment marker. */
	private int marker;

	/** Reads next value. */
	@Override public final int read() throws IOException
	{
		// Once a marker ends the tail, reads return -1 until nextSegment is called.
		if (this.segmentEnded)
			return -1;

		// Bounded segments are never read past their body end.
		if (!this.segment.isUnboundedSegment()
			&& (long)this.segment.length - this.position + this.segment.offset <= 0)
			return -1;
		
		// Read a byte...
		int b;
		
		// If a previous FF is sub paired... Pending FF is returned as 255.
		if (this.pendingFF)
		{
			this.pendingFF = false;
			b = 255;
		}
		else
			b = this.readInt();
		
		// If current segment is not tail, no marker detection is needed.
		if (!this.segment.isUnboundedSegment())
			return b;
		
		// If detected a paired FF...
		if (b == 255)
		{
			// Read next byte...
			b = this.readInt();
			
			// If a stuffed byte...
			if (b == 0)
				return 255;
			
			// If the second FF that belongs to next marker...
			if (b == 255)
			{
				// The first 0xFF is returned as data and the second is kept as a possible marker
				// start.
				this.pendingFF = true;
				return 255;
			}
			
			// This means next marker.
			this.segmentEnded = true;
			// nextSegment sees segmentEnded already set and uses this marker without scanning
			// again.
			this.marker = 0xff00 | b;
			return -1;
		}
		return b;	
	}

	/** Reads multiple bytes. */
	@Override public final int read(byte[] buffer, int index, int count) throws IOException
	{
		if (this.segmentEnded)
			return -1;
		
		// Tail data is read byte by byte so a following marker can be detected.
		if (this.segment.isUnboundedSegment())
		{
			int i;
			for (i = 0; i < count; i++)
			{
				int b = this.read();
				if (b == -1)
				{
					if (i == 0)
						return -1;
					break;
				}
				buffer[i + index] = (byte)b;
			}
			return i;
		}
		
		// Check current length.
		long remains = (long)this.segment.length - this.position + this.segment.offset;
		// Bounded segments are never read past their body end.
		if (remains <= 0)
			return -1;
		
		if (remains < count)
			count = (int)remains;

        int n;
        if ((n = this.in.read(buffer, index, count)) != -1)
            this.position += n;
        return n;
	}

	/** Skips bytes. */
	@Override public final long skip(long length) throws IOException
	{
		if (this.segmentEnded) // If the segment has ended...
			return -1;
        
		if (this.segment.isUnboundedSegment()) // If current segment is tail segment...
		{
			long i;
			// Tail skipping also goes through read so markers are still detected.
			for (i = 0; i < length; i++)
			{
				if (this.read() == -1)
					break;
			}
			return i;
		}
        
		// Check remaining position of the current segment.
		long remains = (long)this.segment.length - this.position + this.segment.offset;
		if(remains < length)
            length = (int)remains;
		
		long n;
		if ((n = this.in.skip(length)) != -1)
            this.position += n;
		return n;
	}

	@Override public final void close() throws IOException
	{		
		super.close();
	}
}
