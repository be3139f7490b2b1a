package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * The "\u0003LinkInfo" stream of a linked OLE object: the path of the linked file and the item
 * inside it (the link target), each a 16-bit character count and that many ANSI (code page 1251)
 * characters, the closing null included.
 */
final class LinkInfoRecord extends NamedStorageEntry {

    private static final String STREAM_NAME = "\u0003LinkInfo";

    /** The record of the storage, or null when it has no link information stream. */
    static LinkInfoRecord readFrom(CompoundFile storage) throws Exception {
        if (!storage.hasStream(STREAM_NAME))
            return null;
        com.drarorel.tika.asp.words.internal.ByteBuffer2 stream = storage.getStream(STREAM_NAME);
        stream.setPosition(0L);
        return new LinkInfoRecord(new BinaryReader(stream));
    }

    LinkInfoRecord(String path, String target) {
        this.path = path;
        this.target = target;
    }

    private LinkInfoRecord(BinaryReader reader) throws Exception {
        path = NodeUtils.readPrefixedString(reader, 1251);
        target = NodeUtils.readPrefixedString(reader, 1251);
    }

    @Override
    protected final void writeData(LittleEndianWriter writer) throws Exception {
        NodeUtils.writeString(writer, path == null ? "" : path, 1251, true);
        NodeUtils.writeString(writer, target == null ? "" : target, 1251, true);
    }

    @Override
    protected final String getName() {
        return STREAM_NAME;
    }

    /** The path of the linked file. */
    final String getPath() {
        return path;
    }

    /** The item of the linked file the link points at (a range, a bookmark), or "". */
    final String getTarget() {
        return target;
    }

    private String path;
    private String target;
}
