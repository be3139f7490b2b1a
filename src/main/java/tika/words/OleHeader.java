/*
 * Builds an OleHeader from bytes: parse reads the 32-bit values at offsets 0 and 4 and returns a
 * field-less instance.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class OleHeader {

    private OleHeader() {
    }

    static OleHeader parse(byte[] data) {
        OleHeader metrics;
        metrics = new OleHeader();
        CollectionUtil.readIntAt(data, 0);
        CollectionUtil.readIntAt(data, 4);
        return metrics;
    }
}
