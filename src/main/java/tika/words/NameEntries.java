/*
 * Parses a byte stream of typed entries into two names. Entries of type 0 become the primary name
 * and entries of type 2 the secondary name; each value is decoded, normalized and kept only if
 * FileNameUtils.isValidName accepts it. A null stream yields both names as null, and a later
 * accepted entry of the same type replaces an earlier one.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextEncoding;

final class NameEntries {
    private String primaryName;
    private String secondaryName;

    private NameEntries(String primaryName, String secondaryName) {
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
    }

    static NameEntries parse(byte[] stream, TextEncoding encoding) {
        if (stream == null) {
            return new NameEntries(null, null);
        }
        String secondary = null;
        String primary = null;
        // The first four bytes of the stream are skipped before the first entry header.
        int pos = 4;
        // Each entry is a type and a length (two shorts) followed by the value bytes.
        while (pos < stream.length && pos + 4 < stream.length) {
            // The loop needs at least one byte after the 4-byte header; the first test is implied
            // by the second.
            short type = CollectionUtil.readShort(stream, pos);
            short len = CollectionUtil.readShort(stream, pos + 2);
            pos += 4;
            if (type == 0 || type == 2) {
                // An entry whose declared length runs past the stream ends parsing, and names
                // already found are kept.
                if (pos + len > stream.length) {
                    break;
                } else if (len > 0) {
                    // Decodes len - 1 bytes, leaving out the last byte of the value; for example,
                    // len 6 decodes 5 bytes.
                    String value = MessageFormatter.normalize(encoding.decode(stream, pos, len - 1));
                    if (FileNameUtils.isValidName(value)) {
                        if (type == 0) {
                            primary = value;
                        } else {
                            secondary = value;
                        }
                    }
                }
            }
            // Entries of other types, and rejected names, are skipped by advancing len bytes.
            pos += len;
        }
        return new NameEntries(primary, secondary);
    }

    final String getPrimaryName() {
        return primaryName;
    }

    final String getSecondaryName() {
        return secondaryName;
    }
}
