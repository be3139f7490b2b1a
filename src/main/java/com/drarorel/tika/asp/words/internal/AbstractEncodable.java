/*
 * Base for encodable values: toByteArray allocates getLength bytes and has the subclass's writeTo
 * fill them from offset zero.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class AbstractEncodable<T> implements Encodable<T> {
    @Override
    public abstract int getLength();

    public abstract int writeTo(byte[] out, int offset);

    AbstractEncodable() {
    }

    @Override
    public final byte[] toByteArray() {
        byte[] out = new byte[getLength()];
        writeTo(out, 0);
        return out;
    }
}
