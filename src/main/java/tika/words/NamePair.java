/*
 * Reads two names from a byte table. The stream stores int offsets into the table, and each name
 * runs from its offset up to the next zero byte or the table's end. Returns null when either array
 * is null, and both strings are normalized.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextEncoding;

final class NamePair {
    private String primaryName;
    private String secondaryName;

    private NamePair(String primaryName, String secondaryName) {
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
    }

    static NamePair parse(byte[] stream, byte[] table, TextEncoding encoding) {
        if (stream == null || table == null) {
            return null;
        }
        String secondary = MessageFormatter.normalize(readString(stream, table, 104, encoding));
        String primary = MessageFormatter.normalize(readString(stream, table, 96, encoding));
        return new NamePair(primary, secondary);
    }

    final String getPrimaryName() {
        return primaryName;
    }

    final String getSecondaryName() {
        return secondaryName;
    }

    // Reads a zero-terminated string from the table at the offset stored in the stream.
    private static String readString(byte[] stream, byte[] table, int pos, TextEncoding encoding) {
        // The offset sits 8 bytes after pos: for pos 96 it is read at byte 104, and for pos 104 at
        // byte 112.
        int offset = CollectionUtil.readInt(stream, pos + 8);
        int end = offset;
        // Without a zero byte the string runs to the table's end. If the offset is at or past the
        // end, end stays at offset and the decoded length is zero.
        while (end < table.length && table[end] != 0) {
            end++;
        }
        return encoding.decode(table, offset, end - offset);
    }
}
