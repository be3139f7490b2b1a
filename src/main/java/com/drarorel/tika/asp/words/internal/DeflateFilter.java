/*
 * Supplies the Flate encoding for PDF streams. wrap returns a sink that compresses each write with
 * java.util.zip.Deflater straight into the given output. The filter name and the null decode
 * parameters describe that encoding. The sink passes open state, length, position, flush and close
 * through to the output, and it refuses reads, seeks and length changes.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * The PDF /FlateDecode filter (text compression 3): zlib data, without decode parameters.
 * <p>
 * Each write to the wrapped stream is encoded as one complete zlib stream, so a stream's content is
 * written in a single call, as ContentStream and XRefStreamWriter write it; the stream needs no
 * closing, and its length is the length of the output written so far.
 */
final class DeflateFilter extends StreamFilter
{
    @Override
    InputSource wrap(InputSource output)
    {
        // The sink keeps no buffer of its own, so an unclosed sink loses nothing, and closing it
        // closes output as well.
        return new DeflateSink(output);
    }

    @Override
    String getDecodeParms()
    {
        // Null: the Flate data carries no decode parameters, such as a predictor.
        return null;
    }

    @Override
    String getFilterName()
    {
        return "/FlateDecode";
    }

    /**
     * A write-only stream that deflates what is written to it into output.
     */
    private static final class DeflateSink extends InputSource
    {
        DeflateSink(InputSource output)
        {
            this.output = output;
        }

        @Override
        public boolean isOpen() throws Exception
        {
            return this.output.isOpen();
        }

        @Override
        public boolean isWritable()
        {
            return true;
        }

        @Override
        public long length() throws Exception
        {
            // Counts compressed bytes already written to output, not the bytes handed to write.
            return this.output.length();
        }

        @Override
        public void setKnownLength(long knownLength)
        {
            throw new UnsupportedOperationException("A deflate stream cannot change its length.");
        }

        @Override
        public long position() throws Exception
        {
            return this.output.position();
        }

        @Override
        public void setPosition(long position)
        {
            throw new UnsupportedOperationException("A deflate stream cannot seek.");
        }

        @Override
        public long seek(long offset, int origin)
        {
            throw new UnsupportedOperationException("A deflate stream cannot seek.");
        }

        @Override
        public void flush() throws Exception
        {
            this.output.flush();
        }

        @Override
        public void close() throws IOException
        {
            this.output.close();
        }

        @Override
        public int read(byte[] b, int off, int len)
        {
            throw new UnsupportedOperationException("A deflate stream cannot be read.");
        }

        @Override
        public int readByte()
        {
            throw new UnsupportedOperationException("A deflate stream cannot be read.");
        }

        @Override
        public void write(byte[] b, int off, int len) throws Exception
        {
            // A new Deflater per call makes each write a complete zlib stream with its own header
            // and checksum. Ending it in finally frees its native memory even when output.write
            // throws.
            Deflater deflater = new Deflater();
            try
            {
                deflater.setInput(b, off, len);
                // finish comes before the loop, so deflate is told the input is complete and keeps
                // producing until finished() is true. Each pass emits at most 8192 bytes, so 20000
                // compressed bytes go out as 8192, 8192 and 3616.
                deflater.finish();
                byte[] chunk = new byte[8192];
                while (!deflater.finished())
                {
                    int size = deflater.deflate(chunk);
                    this.output.write(chunk, 0, size);
                }
            }
            finally
            {
                deflater.end();
            }
        }

        @Override
        public void writeByte(byte value) throws Exception
        {
            // Goes through write, so a single byte also becomes its own complete zlib stream.
            write(new byte[] { value }, 0, 1);
        }

        private final InputSource output;
    }
}
