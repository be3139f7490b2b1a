/*
 * Handles a reference of type 51 that holds its own library id. A type 47 control part may follow
 * it and is parsed into the inherited fields. writeTo emits the name records, the type id and
 * libId2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;

final class VbaOriginalReference extends VbaControlReference {
    VbaOriginalReference(String referenceName) {
        super(referenceName);
    }

    @Override
    final void writeTo(VbaDirWriter dirWriter) throws Exception {
        dirWriter.writeNameRecord((short) 22, getName());
        dirWriter.writeStringRecord((short) 62, Encodings.getUnicode(), getName());
        dirWriter.writeId((short) getType());
        dirWriter.writeLibString(this.libId2);
    }

    @Override
    final void readFields(VbaDirReader reader) throws Exception {
        this.libId2 = reader.readString();
        // Id 47 marks the control part; it is consumed first because the inherited readFields
        // starts right after the id.
        if (reader.peekUShort() == 47) {
            reader.readUShort();
            super.readFields(reader);
        }
    }

    @Override
    public final int getType() {
        return 51;
    }

    @Override
    public final String getLibId() {
        // Returns libId2, not the id of any embedded control part.
        return this.libId2;
    }

    private String libId2;
}
