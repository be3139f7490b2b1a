/*
 * Decodes characters from an InputSource through a BufferedReader, which is built lazily on the
 * first call that needs it. Before that reader exists, up to four leading bytes are read to look
 * for a byte order mark. A mark chooses the charset and is skipped; otherwise the given encoding,
 * or UTF-8, is used and the bytes are pushed back. Every read method goes through open, so the
 * encoding is fixed by whichever call comes first. peek uses mark/reset on the same reader, so it
 * never consumes input.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads characters from an InputSource, decoding its bytes with an encoding. A byte order mark at
 * the start of the source overrides the encoding: UTF-8, UTF-16 (both byte orders) and UTF-32LE
 * are recognised, and the mark itself is not returned as text. Without a mark the given encoding
 * is used, UTF-8 when none is given.
 * <p>
 * Lines end at "\r\n", "\r" or "\n"; readLine does not return the line break.
 */
public class InputSourceReader extends LineReader
{
    private final InputSource source;
    private final Encodings encoding;
    /**
     * The encoding is null until open runs; getCurrentEncoding calls open so that it never returns
     * this null.
     */
    private Encodings currentEncoding;
    /**
     * The reader is built once and never replaced, so the encoding it was made with holds for the
     * rest of the source.
     */
    private BufferedReader reader;

    public InputSourceReader(InputSource source)
    {
        this(source, null);
    }

    public InputSourceReader(InputSource source, Encodings encoding)
    {
        if (source == null)
        {
            throw new NullPointerException("source");
        }
        this.source = source;
        this.encoding = encoding;
    }

    /**
     * The source the characters are read from.
     */
    public final InputSource getBaseStream()
    {
        return this.source;
    }

    /**
     * The encoding in use: the one a byte order mark selected, or else the one given. It is known
     * once the first character has been read or peeked.
     */
    public final Encodings getCurrentEncoding() throws Exception
    {
        // Calling open here may consume the byte order mark from the source, even if no text has
        // been read yet.
        open();
        return this.currentEncoding;
    }

    /**
     * Reads one character and returns it, or -1 at the end.
     */
    public final int read() throws Exception
    {
        return open().read();
    }

    /**
     * Reads up to count characters into buffer at index and returns how many were read, 0 at the
     * end.
     */
    public final int read(char[] buffer, int index, int count) throws Exception
    {
        int n = open().read(buffer, index, count);
        // BufferedReader returns -1 at the end; that becomes 0 so this reader follows the same end
        // convention as InputSource.read.
        return n < 0 ? 0 : n;
    }

    /**
     * Returns the next character without consuming it, or -1 at the end.
     */
    public final int peek() throws Exception
    {
        BufferedReader r = open();
        // A read-ahead limit of 1 is enough, because exactly one char is read before reset.
        r.mark(1);
        int c = r.read();
        r.reset();
        return c;
    }

    /**
     * Reads the next line without its line break, or returns null at the end.
     */
    public final String readLine() throws Exception
    {
        return open().readLine();
    }

    /**
     * Reads all the characters left.
     */
    public final String readToEnd() throws Exception
    {
        BufferedReader r = open();
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        // A read into a non-empty buffer returns at least one char or -1, so the loop only stops
        // at the end of the input.
        while ((n = r.read(buffer, 0, buffer.length)) > 0)
        {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * Closes the reader and its source.
     */
    public final void close() throws Exception
    {
        // Before anything has been read there is no reader over the source, so the source itself
        // is closed directly.
        if (this.reader != null)
        {
            this.reader.close();
        }
        else
        {
            this.source.close();
        }
    }

    private BufferedReader open() throws IOException
    {
        if (this.reader == null)
        {
            // The pushback buffer holds 4 bytes, the longest mark tested, so every byte read while
            // detecting can be unread.
            PushbackInputStream in = new PushbackInputStream(new SourceInputStream(this.source), 4);
            Charset charset = detectByteOrderMark(in);
            if (charset != null)
            {
                this.currentEncoding = Encodings.fromCharset(charset);
            }
            else
            {
                this.currentEncoding = this.encoding != null ? this.encoding : Encodings.getUtf8();
                // The given encoding supplies its own charset through resolve, while the fallback
                // is UTF-8 both as the Encodings value and as the charset.
                charset = this.encoding != null ? this.encoding.resolve() : StandardCharsets.UTF_8;
            }
            this.reader = new BufferedReader(new InputStreamReader(in, charset));
        }
        return this.reader;
    }

    // Consumes a byte order mark and gives its charset, or pushes the bytes back and gives null.
    private static Charset detectByteOrderMark(PushbackInputStream in) throws IOException
    {
        byte[] head = new byte[4];
        int n = 0;
        int read;
        // A single read may return fewer bytes than asked for, so reading repeats until 4 bytes
        // are in or the stream ends; with an empty source n stays 0 and no mark is found.
        while (n < head.length && (read = in.read(head, n, head.length - n)) > 0)
        {
            n += read;
        }
        int length = 0;
        Charset charset = null;
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
        {
            length = 3;
            charset = StandardCharsets.UTF_8;
        }
        else if (n >= 4 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE && head[2] == 0 && head[3] == 0)
        {
            length = 4;
            charset = Charset.forName("UTF-32LE");
        }
        else if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
        {
            length = 2;
            charset = StandardCharsets.UTF_16LE;
        }
        else if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
        {
            length = 2;
            charset = StandardCharsets.UTF_16BE;
        }
        // Only bytes after the mark are pushed back; for example, EF BB BF 41 gives length 3 and n
        // 4, so the single byte 41 is unread and decoded as text. With no mark, length is 0 and
        // all n bytes go back.
        if (n > length)
        {
            in.unread(head, length, n - length);
        }
        return charset;
    }
}
