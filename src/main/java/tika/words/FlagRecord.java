/*
 * Holds one boolean stored as an unsigned 16-bit word: on reading, any nonzero value becomes true,
 * and writing emits 1 or 0.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class FlagRecord implements ListEntry {
    boolean enabled;

    FlagRecord() {
    }

    FlagRecord(StreamReader streamReader) throws Exception {
        boolean enabled = streamReader.readUShort() != (short) 0;
        this.enabled = enabled;
    }

    @Override
    public final void writeBody(StreamWriter streamWriter) throws Exception {
        streamWriter.writeUShort(this.enabled ? (short) 1 : (short) 0);
    }
}
