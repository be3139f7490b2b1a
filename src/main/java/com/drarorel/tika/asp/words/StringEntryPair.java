/*
 * Walks a run of records, each a 2-byte type and a 2-byte length followed by that many data bytes.
 * It keeps the last non-empty normalized string of type 0 as the first value and of type 2 as the
 * second.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class StringEntryPair {
    private String firstValue;
    private String secondValue;

    private StringEntryPair(String value1, String value2) {
        firstValue = value1;
        secondValue = value2;
    }

    static StringEntryPair parse(byte[] infoStream, Encodings encoding) {
        // A null buffer still yields a pair, with both values null.
        if (infoStream == null) return new StringEntryPair(null, null);
        String value1 = null;
        String value2 = null;
        // The first four bytes are skipped.
        int i = 4;
        // A record is read only if its header is followed by at least one more byte, so a header
        // at the very end stops the loop.
        while (i < infoStream.length && i + 4 < infoStream.length) {
            int type = NodeUtils.readShortAt(infoStream, i);
            int length = NodeUtils.readShortAt(infoStream, i + 2);
            i += 4;
            if (type == 0 || type == 2) {
                // A record whose data runs past the end stops parsing, and the values found so far
                // are kept.
                if (i + length > infoStream.length)
                    break;
                if (length > 0) {
                    // The last data byte is left out as the terminator, so a length of 6 decodes 5
                    // bytes.
                    String str = encoding.getString(infoStream, i, length - 1);
                    str = MessageFormatter.normalize(str);
                    // An empty result never replaces an earlier value. A later non-empty record of
                    // the same type does replace it.
                    if (StringUtil2.isNotEmpty(str))
                        if (type == 0) {
                            value1 = str;
                        } else {
                            value2 = str;
                        }
                }
            }
            // Records of other types are stepped over by their length, and a zero length advances
            // past the header only.
            i += length;
        }
        return new StringEntryPair(value1, value2);
    }

    final String getFirstValue() {
        return firstValue;
    }

    final String getSecondValue() {
        return secondValue;
    }
}
