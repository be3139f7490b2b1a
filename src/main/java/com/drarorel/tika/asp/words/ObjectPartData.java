/*
 * An ObjectList of ObjectInfo entries, passing 22 to the base constructor and reading each with
 * ObjectInfo's reader constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ObjectPartData extends ObjectList<ObjectInfo> {

    ObjectPartData() {
        super(22);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new ObjectInfo(reader);
    }
}
