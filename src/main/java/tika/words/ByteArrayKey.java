/*
 * Wraps a byte array so it can act as a hash key by content: hashCode passes the array to
 * HashUtil, and equals compares arrays with ArrayUtil rather than by reference. The array given to
 * the constructor, or read from the stream, is stored as it is and returned by getData.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.HashUtil;
import tika.words.internal.LangUtil;
import tika.words.internal.StreamReader;

class ByteArrayKey implements Cloneable {
    private byte[] data;

    ByteArrayKey() {
    }

    ByteArrayKey(byte[] data) {
        this.data = data;
    }

    ByteArrayKey(StreamReader streamReader, int length) throws Exception {
        this.data = streamReader.readBytes(length);
    }

    @Override
    public int hashCode() {
        return (int) ((long) HashUtil.hash(this.data));
    }

    @Override
    public boolean equals(Object obj) {
        if (LangUtil.referenceEquals(null, obj)) {
            return false;
        }
        if (LangUtil.referenceEquals(this, obj)) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a ByteArrayKey,
        // even with the same bytes.
        if (obj.getClass() != ByteArrayKey.class) {
            return false;
        }
        return sameData((ByteArrayKey) obj);
    }

    public final boolean sameData(ByteArrayKey obj) {
        return ArrayUtil.areEqual(this.data, obj.data);
    }

    final byte[] getData() {
        return this.data;
    }
}
