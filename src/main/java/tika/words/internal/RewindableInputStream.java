/*
 * Turns a mark-capable InputStream into a read-only DataStream with random access. The source is
 * marked once at its start, so every seek rewinds to that mark and skips forward to the target. A
 * StreamPosition tracks the current offset and the furthest offset reached. The length is found by
 * reading to the end once and then cached. Writes always throw, and read reports end of data as 0
 * rather than -1.
 */
package tika.words.internal;

import java.io.IOException;
import java.io.InputStream;

/** 
 * This class is responsible for the handling of InputStreams
 * that supports seek-back operations. The class will pass all 
 * function calls to the decorated InputStream and in some cases,
 * like for seeking and reading data, it enables the user to jump
 * and read data to any position available on the stream. Seeking
 * past the current stream cursor reads and discards the data in between.
 * WARNING: Only InputStreams that can be seeked back (e.g. markSupported()) works, the rest
 * will throw exceptions on InputStream acquisition. 
 *
 */

public class RewindableInputStream extends DataStream {
    
	private InputStream source;
    
    public RewindableInputStream(InputStream source) throws Exception {
        
        if (source == null) {
            throw new IOException("InputStream is null");
        }
        
        InputStream is = source;
        
        //check whether the wrapper can support seek-back operations.
        if (!source.markSupported()) {
            throw new IOException("Only rewindable two-way streams can be wrapped!");
        }

        this.source = source;
        // Marking with the largest limit asks the source to keep offset 0 reachable by reset,
        // however far the stream is read later.
        this.source.mark(Integer.MAX_VALUE);
        
    }
    
    public final boolean canRead() throws Exception {
        if (!closed) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean canWrite() throws Exception {
        return false;
    }

    /**
     * On the first call, seeks to the furthest offset seen, reads and discards everything after
     * it, and adds that count; e.g. maxOffset 300 plus 700 more bytes gives 1000. The result is
     * cached and the earlier position restored, so later calls, or a value given to setLength,
     * skip the scan.
     */
    public final long getLength() throws Exception {
        
        if (cachedLength >= 0) {
            return cachedLength;
        }
        
        //the current position of the decorated stream
        
        long savedOffset = positionTracker.offset;
        
        //seek to the furthest known offset
        seekTo(positionTracker.maxOffset);
        
        //skip the whole thing
        long skipped = skipForward(Long.MAX_VALUE);
        
        long length = (skipped + positionTracker.offset);
        
        //restore
        cachedLength = length;
        seekTo(savedOffset);
        return length;
    }
    
    public final void setLength(long length) throws Exception {
        cachedLength = length; //lets the caller specify the length so it does not have to be computed
    }
    
    public long getPosition() throws Exception {
        return positionTracker.offset;
    }

    private StreamPosition positionTracker = new StreamPosition(); //current offset
    private long cachedLength = -1;
    private boolean closed = false;
    
    /**
     * Reads in 64 KB chunks, at most length/65536 + 1 times, stops early at end of stream and
     * returns the bytes actually consumed; e.g. length 100000 allows two reads. The position
     * tracker is not updated here.
     */
    private long readDiscard(long length) throws IOException {
        
        long count = 0; 
        int read = 0; 
        byte[] buffer = new byte[0x10000]; //64kb
        
        long i = 0;
        long blocks = (length / buffer.length) + 1;
        while (i < blocks) {
            read = source.read(buffer);
        	if (read < 0) { //stream end			
                break;
        	}
            count += read;
            i++;
        }
        return count;
    }
    
    /** Skips stream data until the stream position reaches the point instructed
     * by the desiredStreamPosition parameter. This is considered an
     * expensive operation. */
    private long skipForward(long desiredStreamPosition) throws IOException {
        
        //difference between the requested position and the current stream position
        long difference = desiredStreamPosition - positionTracker.offset;
        
        //seeking backwards is not handled here
        if (difference <= 0) { 
            return 0;
        }

        //now we have to read x bytes to the function and discard it.
        return readDiscard(difference);
        
    }
        
    /**
     * First reads ahead from the source's current point by the distance to the target, then resets
     * to the start mark and skips streamPosition bytes. The tracker takes the count that skip
     * reports, so a target past the end leaves the position where skip stopped.
     */
    public void seekTo(long streamPosition) throws Exception {
        
        //skip forward from the current position until the destiny, if the 
        //difference is negative, skipforward assumes 0 bytes and will stop.
       
        skipForward(streamPosition);
        
        //rewind to the mark and skip to the destiny.
        source.reset();
        
        long skipped = source.skip(streamPosition);
        positionTracker.setOffset(skipped);
        
    }
    
    /**
     * offset follows reads and seeks, while maxOffset only grows; this gives getLength a known
     * point from which the remaining bytes can be counted.
     */
    static final class StreamPosition {
        
        long offset; //current position in the stream
        long maxOffset; //max offset ever had in the stream (not a reliable way to get length)
        
        private StreamPosition() {
            this.offset = 0;
            this.maxOffset = 0;
        }
        
        final long advance(long count) {
            offset += count;
            updateMax();
            return offset;
        }
        
        final void setOffset(long offset) {
            this.offset = offset;
            updateMax();
        }
        
        private void updateMax() {
            if (offset > maxOffset) {
                maxOffset = offset;
            }
        }
        
    }
    
    /**
     * Returns the offset after the seek. Mode 1 first advances the tracker, which also raises
     * maxOffset, and then seeks there. Mode 2 adds the value to the computed length, so a negative
     * value counts back from the end.
     */
    public final long seekFrom(long streamPosition, int mode) throws Exception {
        
        switch (mode) {
        	case 0: //from the beginning
        		seekTo(streamPosition);
        		break;
        	case 1: //from the current position
        		seekTo(positionTracker.advance(streamPosition));
        		break;
            case 2: //from the end
                seekTo(getLength() + streamPosition);
                break;
            default:
                throw new IllegalStateException("Unknown SeekOrigin type.");
        }
        return positionTracker.offset;
    }
    
    public final void flush() throws Exception {
        //nothing to flush for an InputStream
    }

    public final void close() throws IOException {
        source.close();
        // Once closed, canRead reports false; if source.close throws, the flag stays unset.
        closed = true;
    }

    /**
     * End of stream is reported as 0, not -1, and the tracker advances only by the bytes actually
     * read.
     */
    public final int read(byte[] buffer, int offset, int count) throws Exception {
        
        int read;
        
        read = source.read(buffer, offset, count);
        
        if (read < 0) {
            return 0;
        } else {
            positionTracker.advance(read);
            return read;    
        }
        
    }

    /**
     * Unlike read, this returns -1 at end of stream and leaves the position unchanged.
     */
    public final int readByte() throws Exception {
        int read;
        if ((read = source.read()) >= 0) {
            positionTracker.advance(1);
        }
        return read;
    }

    public final void write(byte[] buffer, int offset, int count) throws Exception {
        throw new Exception("Can't write to the backing InputStream.");
    }

    public final void writeByte(byte value) throws Exception {
        throw new Exception("Can't write to the backing InputStream.");
    }
    
}
