package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChunkReader;

/**
 * Recognizes plain text: the last check of format detection, made once every binary, XML and
 * Markdown check has failed. The start of the decoded text is scanned; it is text when at most 1%
 * of the characters are control characters other than the line and space controls (the same
 * limit the Markdown scan uses).
 */
final class TextFormatDetector
{
    private TextFormatDetector()
    {
    }

    /**
     * The scan covers the first 1024 characters, like the Markdown scan. An empty input is not
     * recognized and gives null.
     */
    static FileFormatInfo detect(ChunkReader reader) throws Exception
    {
        int read = 0;
        int controls = 0;
        while (read < SCAN_LENGTH && reader.hasMoreChars())
        {
            char c = reader.readChar();
            read++;
            if (isControl(c) && !isSpaceLike(c))
                controls++;
        }

        if (read == 0 || (double) controls / read > MAX_CONTROL_RATIO)
            return null;

        FileFormatInfo info = new FileFormatInfo();
        info.setLoadFormat(LoadFormat.TEXT);
        info.setEncodingInternal(reader.getDecoder());
        return info;
    }

    /**
     * The C0 and C1 control characters and DEL, which ordinary text hardly contains.
     */
    static boolean isControl(char c)
    {
        return Character.isISOControl(c);
    }

    /**
     * The controls that lay out ordinary text: tab, line feed, vertical tab, form feed and carriage
     * return.
     */
    static boolean isSpaceLike(char c)
    {
        return c == '\t' || c == '\n' || c == '\u000b' || c == '\f' || c == '\r';
    }

    private static final int SCAN_LENGTH = 1024;
    private static final double MAX_CONTROL_RATIO = 0.01;
}
