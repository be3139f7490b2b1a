/*
 * Escapes characters of a string while writing it to a BufferedWriter2, using one of three static
 * 128-entry tables that mark which ASCII characters need escaping. writeEscaped first asks
 * findEscapeIndex for the first character that needs work. If there is none, the string is written
 * whole. Otherwise unchanged runs are copied out through the caller's char buffer, and each
 * flagged character is replaced by a backslash escape or a six-character hex escape. The buffer
 * held in the Ref is grown on demand and stays with the caller for later calls.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

final class CharEscaper {
    /**
     * Indexed by char code: a true entry means writeEscaped must escape that character, and codes
     * of 128 and up fall outside every table.
     */
    static boolean[] escapeSingleQuoted = new boolean[128];
    private static  boolean[] escapeDoubleQuoted = new boolean[128];
    private static boolean[] escapeAttribute = new boolean[128];

    static {
        // Characters flagged in all three tables. The named control characters are repeated by the
        // 0 to 31 loop, which does no harm since marking a slot twice leaves it true, and the
        // backslash is the only entry above 31.
        ArrayList list;
        (list = new ArrayList()).add('\n');
        list.add('\r');
        list.add('\t');
        list.add('\\');
        list.add('\f');
        list.add('\b');

        for (int i = 0; i < 32; ++i) {
            list.add((char) i);
        }

        for (Character character : (ArrayList<Character>) list) {
            char ch = character;
            escapeSingleQuoted[ch] = true;
        }

        escapeSingleQuoted[39] = true;

        for (Character character : (ArrayList<Character>) list) {
            char ch = character;
            escapeDoubleQuoted[ch] = true;
        }

        escapeDoubleQuoted[34] = true;

        for (Character character : (ArrayList<Character>) list) {
            char ch = character;
            escapeAttribute[ch] = true;
        }

        // Characters with markup meaning, flagged only in the attribute table.
        char[] markupChars = new char[]{'"', '\'', '<', '>', '&'};

        for (int i = 0; i < 5; ++i) {
            char ch = markupChars[i];
            escapeAttribute[ch] = true;
        }

    }

    public static void writeEscaped(BufferedWriter2 out, String s, char delimiter, boolean allowNonAscii, boolean[] allowedCharacters, int backslashEscape, CharSource charSource, Ref<char[]> charBuffer) {
        try {
            // Returns at once, writing nothing, when MessageFormatter.isNullOrEmpty reports the
            // input.
            if (MessageFormatter.isNullOrEmpty(s)) return;

            int n = -1;
            // Passes 0 as the last argument, so of the characters past the table only U+0085,
            // U+2028 and U+2029 make findEscapeIndex report a position.
            if ((n = findEscapeIndex(s, allowedCharacters, 0)) != -1) {
                int remaining;
                // Writes the clean prefix before the first flagged character; with n of 0 there is
                // nothing to copy.
                if (n != 0) {
                    if (charBuffer.get() == null || charBuffer.get().length < n) {
                        charBuffer.set(NodeUtils.allocate(null, n, charBuffer.get()));
                    }

                    MessageFormatter.getChars(s, 0, charBuffer.get(), 0, n);
                    out.write(charBuffer.get(), 0, n);
                }

                // n marks the start of the literal run not yet written, and i scans ahead; the run
                // is flushed only when an escape must be emitted.
                for (int i = n; i < s.length(); ) {
                    char ch;
                    String str;
                    // Enters for table-flagged characters and for every character beyond the
                    // table; the latter leave with str null unless they are one of the three line
                    // separators handled below.
                    if ((ch = s.charAt(i)) >= allowedCharacters.length || allowedCharacters[ch]) {
                        switch (ch) {
                            case '\b':
                                str = "\\b";
                                break;
                            case '\t':
                                str = "\\t";
                                break;
                            case '\n':
                                str = "\\n";
                                break;
                            case '\f':
                                str = "\\f";
                                break;
                            case '\r':
                                str = "\\r";
                                break;
                            case '\\':
                                str = "\\\\";
                                break;
                            case '\u0085':
                                str = "\\u0085";
                                break;
                            case '\u2028':
                                str = "\\u2028";
                                break;
                            case '\u2029':
                                str = "\\u2029";
                                break;
                            default:
                                // Here ch lies inside the table and is flagged: quotes get a
                                // backslash escape, anything else, such as < in the attribute
                                // table, gets the hex escape.
                                if (ch < allowedCharacters.length) {
                                    if (ch == '\'') {
                                        str = "\\'";
                                        break;
                                    }

                                    if (ch == '"') {
                                        str = "\\\"";
                                        break;
                                    }

                                    if (charBuffer.get() == null || charBuffer.get().length < 6) {
                                        charBuffer.set(NodeUtils.allocate(null, 6, charBuffer.get()));
                                    }

                                    // "!" marks that the six-character hex escape is already in the buffer
                                    NodeUtils.writeHexEscape(ch, charBuffer.get());
                                    str = "!";
                                } else {
                                    // A character past the table that is not a line separator
                                    // stays as literal text in the pending run.
                                    str = null;
                                }
                        }

                        String str2 = str;
                        if (str != null) {
                            boolean needsEscape = MessageFormatter.areEqual(str, "!");
                            int copyOffset;
                            int length;
                            // Flushes the pending run s[n, i). When the hex escape occupies buffer
                            // slots 0 to 5, the run is copied after them, and a replacement buffer
                            // receives those six characters first, so the escape survives the
                            // flush.
                            if (i > n) {
                                length = i - n + (needsEscape ? 6 : 0);
                                copyOffset = needsEscape ? 6 : 0;
                                if (charBuffer.get() == null || charBuffer.get().length < length) {
                                    char[] array = NodeUtils.allocate(null, length, null);
                                    if (needsEscape) {
                                        System.arraycopy(charBuffer.get(), 0, array, 0, 6);
                                    }
                                    charBuffer.set(array);
                                }
                                MessageFormatter.getChars(s, n, charBuffer.get(), copyOffset, length - copyOffset);
                                out.write(charBuffer.get(), copyOffset, length - copyOffset);
                            }

                            // The next literal run starts just past the escaped character.
                            length = i + 1;
                            n = length;
                            if (!needsEscape) {
                                out.write(str2);
                            } else {
                                out.write(charBuffer.get(), 0, 6);
                            }

                        }
                    }

                    ++i;

                }

                // Flushes any literal tail left after the last escape. For example, with the
                // attribute table and "ab<c", findEscapeIndex gives 2 and "ab" goes out as the
                // prefix. Then < becomes its six-character escape with n set to 3, and this step
                // writes "c".
                if ((remaining = s.length() - n) > 0) {
                    if (charBuffer.get() == null || charBuffer.get().length < remaining) {
                        charBuffer.set(NodeUtils.allocate(null, remaining, charBuffer.get()));
                    }

                    MessageFormatter.getChars(s, n, charBuffer.get(), 0, remaining);
                    out.write(charBuffer.get(), 0, remaining);
                }
            } else {
                out.write(s);
            }
        } catch (Exception exception) {
            // Any exception raised while copying or writing surfaces unchecked, wrapped in a
            // RuntimeException.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Returns the index of the first character that needs escaping, or -1 when there is none,
     * including for an empty string. A code inside the table counts when its entry is true. A code
     * beyond the table always counts when backslashEscapeValues is 1, and otherwise only for
     * U+0085, U+2028 and U+2029.
     */
    private static int findEscapeIndex(String s, boolean[] allowedCharacters, int backslashEscapeValues) {
        int i;
        char ch;
        for (i = 0; i != s.length(); ++i) {
            if ((ch = s.charAt(i)) < allowedCharacters.length) {
                if (allowedCharacters[ch]) {
                    return i;
                }
            } else {
                if (backslashEscapeValues == 1) {
                    return i;
                }

                switch (ch) {
                    case '\u0085':
                    case '\u2028':
                    case '\u2029':
                        return i;
                    default:
                        break;
                }
            }
        }

        return -1;
    }
}
