/*
 * Holds a linked OLE object, object type 2: the program id, the source path and item, an optional
 * link string, an auto-update flag and a presentation trailer. It is built from an OleFormat or
 * read from a stream after the link-info header, and writeData writes the fields in the same order
 * they are read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class OleLinkObject extends OleObjectBase
{
    /**
     * linkData is not assigned by this constructor, so it is still null when writeData runs.
     */
    OleLinkObject(OleFormat oleFormat, byte[] picture) throws Exception
    {
        progId = oleFormat.getProgId();
        sourceFullName = oleFormat.getSourceFullName();
        sourceItem = oleFormat.getSourceItem();
        autoUpdate = oleFormat.getAutoUpdate();
        trailer = picture != null ? new MetafilePictureObject(picture) : new EmptyPresentationObject();
    }

    OleLinkObject(OleLinkInfo linkInfo, BinaryReader reader) throws Exception
    {
        progId = linkInfo.getName();
        sourceFullName = linkInfo.getLinkPath();
        sourceItem = linkInfo.getLinkTarget();
        linkData = OleEmbedding.readString(reader);
        // This 32-bit value is skipped, and writeData writes 0 in its place.
        reader.readInt32();
        // Only a stored value of 0 means auto-update.
        autoUpdate = reader.readInt32() == 0;
        trailer = PresentationObject.read(reader);
    }

    @Override
    final void writeData(LittleEndianWriter writer) throws Exception
    {
        OleLinkInfo linkInfo = new OleLinkInfo(2, progId, sourceFullName, sourceItem);
        linkInfo.write(writer);
        OleEmbedding.writeNullableString(writer, linkData);
        writer.writeInt(0);
        // Any nonzero update value that was read is written back as 2. For example, a stored 1 is
        // rewritten as 2.
        writer.writeInt(autoUpdate ? 0 : 2);
        trailer.write(writer);
    }

    @Override
    final int getObjectType() {return 2;}

    final String getSourceFullName() {return sourceFullName;}

    final String getSourceItem() {return sourceItem;}

    private String sourceFullName;
    private String sourceItem;
    private String linkData;
    private boolean autoUpdate;
    private PresentationObject trailer;
}
