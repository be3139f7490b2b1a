/*
 * Holds a count and parallel key and value arrays, read from and written to a binary record: count
 * and entry count as 16-bit fields, a 16-bit field skipped on read and written as 0, then one pair
 * of 32-bit ints per entry.
 */
package tika.words;

final class SmartTagEntry {
    SmartTagEntry(int i, int i2) {
        this.count = i;
        this.keys = new int[i2];
        this.values = new int[i2];
    }

    SmartTagEntry(tika.words.internal.StreamReader reader) throws Exception {
        // Masking with 65535 reads the 16-bit field as unsigned, so 0xFFFF gives 65535 rather than
        // -1.
        this.count = reader.readInt16() & 65535;
        int length = reader.readInt16() & 65535;
        this.keys = new int[length];
        this.values = new int[length];
        reader.readInt16();
        for (int i = 0; i < length; i++) {
            this.keys[i] = reader.readInt32();
            this.values[i] = reader.readInt32();
        }
    }

    final void write(tika.words.internal.StreamWriter writer) throws Exception {
        writer.writeInt16((short) this.count);
        writer.writeInt16((short) this.keys.length);
        writer.writeInt16((short) 0);
        for (int i = 0; i < this.keys.length; i++) {
            writer.writeInt32(this.keys[i]);
            writer.writeInt32(this.values[i]);
        }
    }

    int[] values;
    int[] keys;
    int count;
}
