/*
 * Escapes strings by marking, in three 128-entry lookup tables, which ASCII characters need
 * rewriting, then streaming a string to a TextWriter with each marked character replaced. escapeTo
 * uses indexOfEscapable to find the first such character and writes the untouched prefix. It then
 * walks the rest, flushing each pending run of plain characters before writing the current
 * character's escape. Plain runs and hex escapes pass through a caller-held char buffer in a Ref,
 * which is reused and replaced whenever it is too short.
 */
package tika.words.internal;

import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

/**
 * Per-character escape tables and backslash-style escaping of strings.
 */
final class CharEscaper
{
    /**
     * Each table is indexed by char code and a true entry marks a character to escape; codes of
     * 128 or more fall outside every table.
     */
    private static boolean[] doubleQuoteEscapeTable = new boolean[128];
    private static boolean[] htmlEscapeTable = new boolean[128];
    static boolean[] jsEscapeTable = new boolean[128];

    static
    {
        // Base set shared by all three tables: the named escapes plus every code 0 through 31.
        // This repeats some entries, which is harmless because each one only sets a flag to true.
        ArrayList<Character> arrayList = new ArrayList<>();
        arrayList.add(Character.valueOf('\n'));
        arrayList.add(Character.valueOf('\r'));
        arrayList.add(Character.valueOf('\t'));
        arrayList.add(Character.valueOf('\\'));
        arrayList.add(Character.valueOf('\f')); // form feed
        arrayList.add(Character.valueOf('\b')); // backspace
        for (char ch1 = '\0'; ch1 < ' '; ch1++)
        {
            arrayList.add(Character.valueOf(ch1));
        }
        for (char ch2 : arrayList)
        {
            jsEscapeTable[ch2] = true;
        }
        // The JS table adds the single quote, the double-quote table adds the double quote, and
        // the HTML table adds both quotes, the angle brackets and the ampersand.
        jsEscapeTable['\''] = true;
        for (char c : arrayList)
        {
            doubleQuoteEscapeTable[c] = true;
        }
        doubleQuoteEscapeTable['"'] = true;
        for (char c : arrayList)
        {
            htmlEscapeTable[c] = true;
        }
        char[] arrayOfChar = {'"', '\'', '<', '>', '&'};
        // '\005' is just the number 5, the length of arrayOfChar.
        for (char ch = 0; ch < '\005'; ch++)
        {
            char ch2 = arrayOfChar[ch];
            htmlEscapeTable[ch2] = true;
        }
    }

    public static void escapeTo(TextWriter textWriter, String str, char escapeChar, boolean jsStyle, boolean[] escapeTable,
                                int suffixLen, CharSource charSource, Ref<char[]> bufferRef)
    {
        try
        {
            // Returns without writing anything when MessageFormatter.isEmpty reports str as empty.
            if (MessageFormatter.isEmpty(str))
            {
                return;
            }
            char ch;
            int i;
            if ((i = indexOfEscapable(str, escapeTable, 0)) != -1)
            {
                // j is the start of the plain run not yet written; it begins at i because the
                // prefix before i is written right here.
                int j = i;
                if (j != 0)
                {
                    if (bufferRef.get() == null || ((char[]) bufferRef.get()).length < j)
                    {
                        bufferRef.set(CollectionUtil.resize(((CharSource) null), j, (char[]) bufferRef.get()));
                    }
                    MessageFormatter.copyChars(str, 0, bufferRef.get(), 0, j);
                    textWriter.write(bufferRef.get(), 0, j);
                }
                for (int c = i; c < str.length(); ++c)
                {
                    // Any char of 128 or more enters the switch, but only 133, 8232 and 8233 get
                    // an escape. Other such chars leave escaped null, so j does not move and the
                    // char goes out with the next plain run.
                    if ((ch = str.charAt(c)) >= escapeTable.length || escapeTable[ch])
                    {
                        String escaped = null;
                        switch (ch)
                        {
                        case 133:
                            escaped = "\\u0085";
                            break;

                        case 8232:
                            escaped = "\\u2028";
                            break;

                        case 8233:
                            escaped = "\\u2029";
                            break;

                        case 13:
                            escaped = "\\r";
                            break;

                        case 9:
                            escaped = "\\t";
                            break;

                        case 8:
                            escaped = "\\b";
                            break;

                        case 92:
                            escaped = "\\\\";
                            break;

                        case 12:
                            escaped = "\\f";
                            break;

                        case 10:
                            escaped = "\\n";
                            break;

                        // A marked char with no named escape gets a backslash form if it is a
                        // quote. Anything else, such as '<' in the HTML table or code 1, gets a
                        // six-char hex form that CollectionUtil.writeHex puts at the start of the
                        // buffer, flagged by the sentinel "!".
                        default:
                            if (ch < escapeTable.length)
                            {
                                if (ch == 39)
                                {
                                    escaped = "\\'";
                                    break;
                                }
                                if (ch == 34)
                                {
                                    escaped = "\\\"";
                                    break;
                                }
                                if (bufferRef.get() == null || bufferRef.get().length < 6)
                                {
                                    bufferRef.set(CollectionUtil.resize(((CharSource) null), 6, (char[]) bufferRef.get()));
                                }
                                CollectionUtil.writeHex(ch, bufferRef.get());
                                escaped = "!";
                            }
                            break;
                        }
                        if (escaped != null)
                        {
                            // "!" means the hex escape already sits in the first 6 chars of the buffer
                            boolean bool = StringUtil.equalsText(escaped, "!");
                            // Flushes the plain run from j up to c first. With a hex escape the
                            // first six buffer chars are taken, so the run is copied in after
                            // offset 6 and the needed length grows by 6.
                            if (c > j)
                            {
                                int i1 = c - j;
                                if (bool)
                                {
                                    i1 += 6;
                                }
                                int n = bool ? 6 : 0;
                                if (bufferRef.get() == null || bufferRef.get().length < i1)
                                {
                                    // A fresh buffer replaces the short one, and the six hex chars
                                    // are carried over so they can still be written after the run.
                                    char[] tmpBuffer = CollectionUtil.resize(((CharSource) null), i1);
                                    if (bool)
                                    {
                                        System.arraycopy(bufferRef.get(), 0, tmpBuffer, 0, 6);
                                    }
                                    bufferRef.set(tmpBuffer);
                                }
                                MessageFormatter.copyChars(str, j, bufferRef.get(), n, i1 - n);
                                textWriter.write(bufferRef.get(), n, i1 - n);
                            }
                            // Example with the double-quote table on ab"cd, newline, e: i is 2, so
                            // "ab" is written first. At c=2 the quote is written escaped and j
                            // becomes 3. At c=5, "cd" is flushed, then \n, and j becomes 6. The
                            // loop ends and the tail "e" follows.
                            j = c + 1;
                            if (!bool)
                            {
                                textWriter.write(escaped);
                            }
                            else
                            {
                                textWriter.write(bufferRef.get(), 0, 6);
                            }
                        }
                    }
                }
                int k = str.length() - j;
                if (k > 0)
                {
                    if (bufferRef.get() == null || bufferRef.get().length < k)
                    {
                        bufferRef.set(CollectionUtil.resize(((CharSource) null), k, (char[]) bufferRef.get()));
                    }
                    MessageFormatter.copyChars(str, j, bufferRef.get(), 0, k);
                    textWriter.write(bufferRef.get(), 0, k);
                }
                return;
            }
            textWriter.write(str);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the first index whose char is marked in escapeTable, or lies past the table when i
     * is 1, or is 133, 8232 or 8233; returns -1 if there is none. The scan starts at index 0, and
     * i only decides whether every char beyond the table counts.
     */
    private static int indexOfEscapable(String str, boolean[] escapeTable, int i)
    {
        for (int j = 0; j != str.length(); j++)
        {
            char ch;
            if ((ch = str.charAt(j)) < escapeTable.length)
            {
                if (escapeTable[ch])
                {
                    return j;
                }
                continue;
            }
            if (i == 1)
            {
                return j;
            }
            switch (ch)
            {
            default:
                break;
            case 133:
            case 8232:
            case 8233:
                return j;
            }
        }
        return -1;
    }
}
