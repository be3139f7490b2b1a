/*
 * Reads a flagged property block from a stream into a DefaultPropertyMap keyed by numeric ids. The
 * constructor skips two shorts and reads a flag word, which it sets on a PropertyReader. That
 * reader then pulls ints, one blob and strings, each paired with a single-bit mask and a target
 * id. The getters unbox ints stored under those ids.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;

final class OlePropertyParser {
    private DefaultPropertyMap propertyTable = new DefaultPropertyMap();

    OlePropertyParser(final StreamReader source) throws Exception {
        source.skipShort();
        source.skipShort();
        final int flags = (int) (long) source.readUnsignedInt();
        final PropertyReader collector;
        (collector = new PropertyReader(source, this.propertyTable)).flagBits = flags;
        // codePage and locale are passed again below as the second argument of the readString
        // calls for masks 1 and 2, so these reads must come before those calls.
        final int codePage = collector.readInt(1, 4, 31999);
        final int locale = collector.readInt(2, 4, 31999);
        collector.readInt(4, 4, 31265);
        collector.readInt(8, 4, 31270);
        collector.readInt(16, 4, 31275);
        collector.readInt(32, 4, 31280);
        collector.readInt(64, 2, 31285);
        collector.readInt(128, 2, 31290);
        collector.readInt(512, 2, 31295);
        // These four values are passed in the same way to the readString calls for masks 2048
        // through 16384.
        final int length2048 = collector.readInt(2048, 4, 31999);
        final int length4096 = collector.readInt(4096, 4, 31999);
        final int length8192 = collector.readInt(8192, 4, 31999);
        final int length16384 = collector.readInt(16384, 4, 31999);
        collector.readString(1, codePage, 31300);
        collector.readString(2, locale, 31305);
        collector.readBlob(256, 8, 31026);
        collector.readString(2048, length2048, 31310);
        collector.readString(4096, length4096, 31315);
        collector.readString(8192, length8192, 31320);
        collector.readString(16384, length16384, 31325);
    }

    final int getOptionValue() {
        return (int) (long) (int) this.propertyTable.get(31290);
    }

    final int getOptionCount() {
        return (int) (long) (int) this.propertyTable.get(31280);
    }

    private int getDataSize() {
        return (int) (long) (int) this.propertyTable.get(31265);
    }

    /**
     * Prefixes "i" to the value stored under id 31265, formatted with the d2 pattern.
     */
    final String getIndexLabel() {
        return MessageFormatter.format("i{0:d2}", (Object) this.getDataSize());
    }
}
