/*
 * Text is appended to a StringBuilder and is turned into bytes only in chunks. Once the buffer
 * holds at least bufferSize characters it is encoded, as UTF-8 or with the given Encodings, and
 * written to the InputSource. flush drains a partly filled buffer and flushes the stream; close
 * flushes, closes and then drops the stream, so a second close does nothing.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Writes text to a stream in an encoding, collecting characters in a buffer until it is full or
 * flushed. Lines end with CR LF.
 */
public class BufferedWriter2
{
    private static final String NEW_LINE = "\r\n";
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private InputSource stream;
    private Encodings encoding;
    /**
     * Holds characters that are not yet encoded; it can grow past bufferSize because a whole
     * string is appended before the size is checked.
     */
    private StringBuilder buffer;
    /**
     * A threshold counted in chars, not in encoded bytes.
     */
    private int bufferSize;

    /**
     * Writes UTF-8.
     */
    public BufferedWriter2(InputSource stream)
    {
        this(stream, null);
    }

    /**
     * @param encoding null writes UTF-8
     */
    public BufferedWriter2(InputSource stream, Encodings encoding)
    {
        this(stream, encoding, DEFAULT_BUFFER_SIZE);
    }

    public BufferedWriter2(InputSource stream, Encodings encoding, int bufferSize)
    {
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        if (bufferSize <= 0)
        {
            throw new IllegalArgumentException("bufferSize");
        }
        this.stream = stream;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        // Only the initial capacity; the StringBuilder grows as needed.
        this.buffer = new StringBuilder(bufferSize);
    }

    /**
     * The stream written to, with the text written so far already passed on to it, so that bytes
     * written to the stream directly follow that text.
     */
    public InputSource getBaseStream() throws Exception
    {
        this.flush();
        return this.stream;
    }

    public void write(char ch) throws Exception
    {
        this.buffer.append(ch);
        this.flushIfFull();
    }

    public void write(String text) throws Exception
    {
        // A null string writes nothing and does not start a flush.
        if (text != null)
        {
            this.buffer.append(text);
            this.flushIfFull();
        }
    }

    public void write(char[] chars, int offset, int count) throws Exception
    {
        // StringBuilder.append checks offset and count against the array and throws when they are
        // out of range.
        this.buffer.append(chars, offset, count);
        this.flushIfFull();
    }

    /**
     * Ends the line.
     */
    public void writeLine() throws Exception
    {
        this.write(NEW_LINE);
    }

    public void writeLine(String text) throws Exception
    {
        this.write(text);
        this.writeLine();
    }

    public void writeLine(char[] chars, int offset, int count) throws Exception
    {
        this.write(chars, offset, count);
        this.writeLine();
    }

    /**
     * Writes a line made from a pattern with {0}-style places for the arguments.
     */
    public void writeLineFormat(String pattern, Object... args) throws Exception
    {
        this.writeLine(MessageFormatter.format(pattern, args));
    }

    /**
     * Encodes the buffered text and writes it to the stream.
     */
    public void flush() throws Exception
    {
        this.writeBuffer(this.buffer.length());
        // The stream is flushed even when the buffer was empty.
        this.stream.flush();
    }

    /**
     * Flushes, then closes the stream.
     */
    public void close() throws Exception
    {
        if (this.stream != null)
        {
            this.flush();
            this.stream.close();
            this.stream = null;
        }
    }

    private void flushIfFull() throws Exception
    {
        // Checked after each append, so one long string is encoded and written as a single chunk
        // rather than split into pieces of bufferSize.
        if (this.buffer.length() >= this.bufferSize)
        {
            int count = this.buffer.length();
            // a pair of surrogates is encoded as one character, so it is not split
            if (Character.isHighSurrogate(this.buffer.charAt(count - 1)))
            {
                // Example: with bufferSize 4, a buffer of "abc" plus a high surrogate writes "abc"
                // and keeps the surrogate at the front until its low half arrives.
                count--;
            }
            this.writeBuffer(count);
        }
    }

    private void writeBuffer(int count) throws Exception
    {
        // Nothing is encoded or written when the buffer is empty.
        if (count == 0)
        {
            return;
        }
        String text = this.buffer.substring(0, count);
        // The chunk is taken off the front of the buffer, so anything held back, such as a
        // surrogate, becomes the start of the next chunk.
        this.buffer.delete(0, count);
        byte[] bytes = this.encoding == null
            ? text.getBytes(java.nio.charset.StandardCharsets.UTF_8)
            : this.encoding.getBytes(text);
        this.stream.write(bytes, 0, bytes.length);
    }
}
