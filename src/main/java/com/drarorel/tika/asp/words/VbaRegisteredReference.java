/*
 * Handles a reference of type 13 holding one library id, written after the name records with a
 * size and two zero fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;

final class VbaRegisteredReference extends VbaReference {
    VbaRegisteredReference(String referenceName) {
        super(referenceName);
    }

    @Override
    final void writeTo(VbaDirWriter dirWriter) throws Exception {
        dirWriter.writeNameRecord((short) 22, getName());
        dirWriter.writeStringRecord((short) 62, Encodings.getUnicode(), getName());
        dirWriter.writeId((short) getType());
        byte[] libIdData = dirWriter.getCodec().getBytes(getLibId());
        // The size is the libId bytes plus 10: the 4-byte length prefix, a 4-byte zero and a
        // 2-byte zero.
        dirWriter.writeInt(libIdData.length + 10);
        dirWriter.writeLibString(getLibId());
        dirWriter.writeInt(0);
        dirWriter.writeShort((short) 0);
    }

    @Override
    final void readFields(VbaDirReader reader) throws Exception {
        reader.readCount();
        this.libId = reader.readString();
        // These read past the int and the short zeros that writeTo emits after the id.
        reader.readCount();
        reader.readShort();
    }

    @Override
    public final int getType() {
        return 13;
    }

    @Override
    public final String getLibId() {
        return this.libId;
    }

    private String libId;
}
