/*
 * Packs an OfficeArt record header into two 32-bit ints: the first holds version, instance and
 * type, the second holds the body length.
 */
package tika.words;

import tika.words.internal.CommonUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StringFormatter;

final class RecordHeader3 {
    RecordHeader3(StreamReader reader) throws Exception {
        read(reader);
    }

    @Override
    public final String toString() {
        return StringFormatter.format("EsHeader, Type:{0:X}, Version:{1}, Instance:{2}, Length:{3}", new Object[]{Integer.valueOf(this.type), Integer.valueOf(this.version), Integer.valueOf(this.instance), Integer.valueOf(this.length)});
    }

    private void read(StreamReader reader) throws Exception {
        // With fewer than 8 bytes left, no fields are read and seek(0, 2) moves the stream
        // instead.
        if (!CommonUtil.hasRemaining(reader, 8)) {
            reader.getStream().seek(0, 2);
            return;
        }
        int s1 = reader.readInt();
        // Version is the low 4 bits, instance the next 12 and type the high 16, so 0xF00A0012
        // gives version 2, instance 1 and type 61450. Masking through long keeps the type positive
        // when the top bit is set.
        this.version = 15 & s1;
        this.instance = (65520 & s1) >> 4;
        this.type = (int) ((((long) s1) & 4294901760L) >> 16);
        this.length = reader.readInt();
    }

    final void write(RecordWriter2 writer) throws Exception {
        // Neither instance nor version is masked here, so they must fit in 12 and 4 bits or they
        // spill into the neighbouring fields.
        writer.write((this.instance << 4) | (this.version | 0) | (this.type << 16));
        writer.write(this.length);
    }

    final void setContainer(boolean value) {
        this.version = 15;
    }

    final void setVersion(int value) {
        this.version = value;
    }

    final int getInstance() {
        return this.instance;
    }

    final void setInstance(int value) {
        this.instance = value;
    }

    final int getType() {
        return this.type;
    }

    final void setType(int value) {
        this.type = value;
    }

    final int getLength() {
        return this.length;
    }

    final void setLength(int value) {
        this.length = value;
    }

    RecordHeader3() {
    }

    private int type;
    private int version;
    private int instance;
    private int length;
}
