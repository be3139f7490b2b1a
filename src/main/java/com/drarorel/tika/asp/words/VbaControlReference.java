/*
 * Handles a directory reference of type 47 made of a library id, a library path, 16 raw bytes and
 * a flags int. readFields parses these from a VbaDirReader, and writeTo emits the name records,
 * the type id and the same fields through a VbaDirWriter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;

class VbaControlReference extends VbaReference {
    VbaControlReference(String referenceName) {
        super(referenceName);
    }

    @Override
    void writeTo(VbaDirWriter dirWriter) throws Exception {
        dirWriter.writeNameRecord((short) 22, getName());
        dirWriter.writeStringRecord((short) 62, Encodings.getUnicode(), getName());
        dirWriter.writeId((short) getType());
        byte[] libIdData = dirWriter.getCodec().getBytes(this.libId);
        // The size covers the libId bytes plus 10: its 4-byte length prefix, the 4-byte zero and
        // the 2-byte zero that follow.
        dirWriter.writeInt(libIdData.length + 10);
        dirWriter.writeLibString(this.libId);
        dirWriter.writeInt(0);
        dirWriter.writeShort((short) 0);
        dirWriter.writeId((short) 48);
        byte[] libpathData = dirWriter.getCodec().getBytes(this.libPath);
        // The 30 extra bytes are the 4-byte length prefix, the int and the short zeros, 16 bytes
        // of extraData and the 4-byte flags.
        dirWriter.writeInt(libpathData.length + 30);
        dirWriter.writeLibString(this.libPath);
        dirWriter.writeInt(0);
        dirWriter.writeShort((short) 0);
        dirWriter.writeBytes(this.extraData);
        dirWriter.writeInt(this.flags);
    }

    @Override
    void readFields(VbaDirReader reader) throws Exception {
        reader.readCount();
        this.libId = reader.readString();
        reader.readCount();
        reader.readShort();
        // When the next id is 22, a name record and an optional record 62 sit inside the
        // reference; they are read and dropped.
        if (reader.peekUShort() == 22)
            reader.readStringOrDefault(22, 62);
        reader.readShort();
        reader.readCount();
        this.libPath = reader.readString();
        reader.readCount();
        reader.readShort();
        // Exactly 16 bytes are taken, which is the same count the size written at 140 assumes.
        this.extraData = reader.readBytes(16);
        this.flags = reader.readCount();
    }

    @Override
    public int getType() {
        return 47;
    }

    @Override
    public String getLibId() {
        return this.libId;
    }

    private String libId;

    private String libPath;

    private byte[] extraData;

    private int flags;
}
