/*
 * Holds a byte array, either read from a reader or passed in, and compares instances by array
 * content, so equal bytes give equal instances and matching hash codes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.HashUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class ByteData implements Cloneable {


    ByteData() {
    }

    ByteData(byte[] data) {
        // The array is stored without copying, so later changes by the caller show through getData
        // and affect equality.
        this.data = data;
    }


    ByteData(BinaryReader reader, int length) throws Exception {
        data = reader.readBytes(length);
    }

    @Override
    public int hashCode() {
        return HashUtil.hashBytes(data);
    }

    @Override
    public boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        // The exact-class check means a subclass instance never equals a plain ByteData, which
        // keeps equals symmetric.
        if (obj.getClass() != ByteData.class)
            return false;

        return contentEquals((ByteData) obj);
    }

    public final boolean contentEquals(ByteData other) {
        return ArrayUtils.areEqual(data, other.data);
    }

    private byte[] data;

    final byte[] getData() {
        return data;
    }
}
