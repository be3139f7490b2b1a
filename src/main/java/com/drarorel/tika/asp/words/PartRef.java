/*
 * Holds a pair of 32-bit integers, set by the constructor as offset and size or filled by
 * readFrom. writeTo emits them in the same order, first then second, so writing and then reading
 * restores both values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class PartRef {
    int first;

    int second;

    PartRef() {
        first = 0;
        second = 0;
    }

    PartRef(int offset, int size) {
        first = offset;
        second = size;
    }

    final void readFrom(BinaryReader reader) throws Exception {
        first = reader.readInt32();
        second = reader.readInt32();
    }

    final void writeTo(LittleEndianWriter writer) throws Exception {
        writer.writeInt(first);
        writer.writeInt(second);
    }

    @Override
    public final String toString() {
        // Both zero prints as "-"; a pair such as (8, 20) prints as "8, 20".
        if (first == 0 && second == 0) {
            return "-";
        } else {
            return MessageFormatter.format("{0}, {1}", first, second);
        }
    }
}
