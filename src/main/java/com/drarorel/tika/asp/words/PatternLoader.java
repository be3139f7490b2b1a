/*
 * Reads a hyphenation dictionary into lines and picks its encoding from the first line. load makes
 * two passes over the source: the header bytes are first decoded to look up an encoding name, then
 * the source is read again line by line with the chosen encoding. A recognised header is dropped
 * from the lines; otherwise the default encoding is used and the first line is kept as data.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.LineBuffer;

import java.util.ArrayList;

import static com.drarorel.tika.asp.words.internal.NodeUtils.add;

final class PatternLoader
{
    final void load(final InputSource source) throws Exception
    {
        source.seek(0L, 0);
        encoding = readEncoding(source);
        boolean excludeFirstLine = encoding == null;
        if (excludeFirstLine)
        {
            encoding = Encodings.getDefault();
        }

        // readHeaderLine consumed bytes, so the source is sought back to offset zero before the
        // second pass.
        source.seek(0L, 0);
        ArrayList<String> output = new ArrayList<String>();
        InputSourceReader reader = new InputSourceReader(source, encoding);
        try
        {
            if (!excludeFirstLine)
            {
                reader.readLine();
            }
            for (String line; (line = reader.readLine()) != null; )
            {
                add(output, line);
            }
        }
        finally
        {
            // The reader is closed even when reading fails.
            reader.close();
        }
        patterns = output.toArray(new String[0]);
    }

    final Encodings getEncoding()
    {
        return encoding;
    }

    final String[] getPatterns()
    {
        return patterns;
    }

    private static Encodings readEncoding(final InputSource source) throws Exception
    {
        // The first line may name the dictionary's encoding.
        String encodingName = readHeaderLine(source);
        if (encodingName == null)
        {
            return null;
        }
        try
        {
            return Encodings.getEncoding(encodingName);
        }
        catch (IllegalArgumentException argEx)
        {
            return null;
        }
    }

    private static String readHeaderLine(final InputSource source) throws Exception
    {
        LineBuffer lineBuffer = new LineBuffer();

        char[] decodedLineBuffer = new char[250];
        byte b;
        // Leading CR and LF bytes are skipped; the first line break after content, or the end of
        // data, ends the header.
        for (int next = source.readByte(); next >= 0; next = source.readByte())
        {
            b = (byte) next;
            if (b == '\r' || b == '\n')
            {
                if (lineBuffer.getCount() != 0)
                {
                    break;
                }
            }
            else
            {
                lineBuffer.append(b);
            }
        }

        if (lineBuffer.getCount() == 0)
        {
            // A source with no content gives null, which load treats as having no header.
            return null;
        }
        byte[] lineData = lineBuffer.toByteArray();
        // The header line is decoded with the default encoding.
        int len = Encodings.getDefault().getChars(
            lineData, 0, lineBuffer.getCount(), decodedLineBuffer, 0);
        return new String(decodedLineBuffer, 0, len);
    }

    private Encodings encoding;
    /**
     * Empty until load runs; getEncoding returns null until then.
     */
    private String[] patterns = new String[0];
}
