/*
 * Handles a reference of type 14 carrying a GUID string, a library path and a major and minor
 * version. The values are written and read back in the same order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;

final class VbaProjectReference extends VbaReference {
    VbaProjectReference(String name) {
        super(name);
    }

    @Override
    final void writeTo(VbaDirWriter dirWriter) throws Exception {
        dirWriter.writeNameRecord((short) 22, getName());
        dirWriter.writeStringRecord((short) 62, Encodings.getUnicode(), getName());
        dirWriter.writeId((short) getType());
        byte[] guidData = dirWriter.getCodec().getBytes(this.guid);
        byte[] pathData = dirWriter.getCodec().getBytes(this.libPath);
        // 14 counts the two 4-byte length prefixes, the 4-byte major version and the 2-byte minor
        // version.
        dirWriter.writeInt(guidData.length + pathData.length + 14);
        dirWriter.writeLibString(this.guid);
        dirWriter.writeLibString(this.libPath);
        dirWriter.writeCount(this.majorVersion);
        // writeId is used because writeShort would write zero instead of the minor version.
        dirWriter.writeId(this.minorVersion);
    }

    @Override
    final void readFields(VbaDirReader reader) throws Exception {
        // The record size is read and discarded; the fields follow in the order writeTo emits
        // them.
        reader.readCount();
        this.guid = reader.readString();
        this.libPath = reader.readString();
        this.majorVersion = reader.readInt();
        this.minorVersion = reader.readUShort();
    }

    @Override
    public final int getType() {
        return 14;
    }

    @Override
    public final String getLibId() {
        return this.guid;
    }

    private String guid;

    private String libPath;

    private int majorVersion;

    private short minorVersion;
}
