/*
 * Reads text from a ChunkReader one line at a time, stopping once the reader position reaches
 * 1024. Tabs become four spaces, and "\r", "\n" and "\r\n" each become a single '\n'. Each
 * readNextLine moves the current line and type set into the previous slots and starts a new empty
 * type set that callers fill through getCurrentTypes. isBlockContinued then judges the previous
 * line from its text and its types 3 or 6.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Iterator;

final class LineReader
{
    LineReader(ChunkReader source)
    {
        this.source = source;
    }

    /**
     * Returns true when a line was produced; a last line without a line break is still returned if
     * non-empty. Example: "a\r\nb" yields "a\n", then "b", then false.
     */
    final boolean readNextLine() throws Exception
    {
        this.previousLine = this.currentLine;
        this.previousTypes = this.currentTypes;
        this.currentTypes = new ObjectSet<>();

        StringBuilder stringBuilder = new StringBuilder();
        while (this.hasMoreChars())
        {
            char c = this.source.readChar();
            // Counted before the switch, so tabs and line breaks are counted too whenever they are
            // control characters that are not space-like.
            if (TextFormatDetector.isControl(c) && !TextFormatDetector.isSpaceLike(c))
                this.charCount++;

            switch (c)
            {
                case '\t':
                    NodeUtils.append(stringBuilder, MessageFormatter.repeat(' ', 4));
                    break;
                case '\n':
                    stringBuilder.append('\n');
                    this.currentLine = stringBuilder.toString();
                    return true;
                case '\r':
                    stringBuilder.append('\n');
                    // A lone '\r' also ends the line; consumeLineEnd drops the '\n' of a "\r\n"
                    // pair so it does not produce an extra empty line.
                    consumeLineEnd('\n');
                    this.currentLine = stringBuilder.toString();
                    return true;
                default:
                    stringBuilder.append(c);
                    break;
            }
        }

        this.currentLine = stringBuilder.toString();
        if (this.currentLine.length() > 0)
            return true;

        return false;
    }

    // Skips the '\n' of a "\r\n" pair.
    private void consumeLineEnd(char lineEnd) throws Exception
    {
        // A character other than '\n' is pushed back so the next line begins with it.
        if (this.hasMoreChars() && '\n' != this.source.readChar())
            this.source.unreadChar();
    }

    final String getLineText()
    {
        return this.currentLine;
    }

    /**
     * True on the first line, when previousLine is null, after an empty read, or when the previous
     * line's types include 3 or 6.
     */
    final boolean isBlockContinued()
    {
        return MessageFormatter.isNullOrEmpty(this.previousLine) ||
               anyBreakType(this.previousTypes);
    }

    /**
     * Checks the source alone, without the 1024 position cap or the applyLimit retry that
     * hasMoreChars uses.
     */
    final boolean isAtEnd() throws Exception
    {
        return !this.source.hasMoreChars();
    }

    final ObjectSet<Integer> getCurrentTypes()
    {
        return this.currentTypes;
    }

    final ObjectSet<Integer> getPreviousTypes()
    {
        return this.previousTypes;
    }

    static boolean anyBreakType(ObjectSet<Integer> types)
    {
        // An empty set returns false.
        Iterator iterator = types.iterator();
        while (iterator.hasNext())
            if (isBreakType((Integer) iterator.next()))
                return true;
        return false;
    }

    private static boolean isBreakType(int type)
    {
        return type == 3 || type == 6;
    }

    final Encodings getLocation()
    {
        return this.source.getDecoder();
    }

    final long getAvailable() throws Exception
    {
        // Capped at 1024, the same bound hasMoreChars puts on the reader position.
        return Math.min(this.source.getStream().length(), 1024L);
    }

    final int getCharCount()
    {
        return this.charCount;
    }

    private boolean hasMoreChars() throws Exception
    {
        // At position 1024 or beyond, reading stops even if the source has more.
        if (this.source.getPosition() >= 1024)
            return false;

        if (!this.source.hasMoreChars())
        {
            // applyLimit is given one chance to make more characters available before the reader
            // reports the end.
            this.source.applyLimit();
            if (!this.source.hasMoreChars())
                return false;
        }

        return true;
    }

    private ChunkReader source;
    private String previousLine;
    private String currentLine;
    /**
     * Null until the first readNextLine call.
     */
    private ObjectSet<Integer> currentTypes;
    private ObjectSet<Integer> previousTypes;
    private int charCount;
}
