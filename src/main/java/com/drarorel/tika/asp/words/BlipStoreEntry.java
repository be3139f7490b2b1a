/*
 * Blip store entry with a fixed 36-byte header (reference count, type, 16-byte digest, tag, size,
 * reference, offset and four single bytes), optionally followed by an embedded image record. An
 * embedded image is read and written inline by readBody and writeBody. Otherwise the container
 * calls readBlipReference or writeBlipReference, which fetch or place the image at blipOffset in a
 * separate stream.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class BlipStoreEntry extends OfficeArtRecord {
    BlipStoreEntry() {
        super(61447, 2);
    }    
    
    //Reads the BLIP pointed to by the blipOffset.
    final void readBlipReference(BinaryReader stream) throws Exception {
    	// Nothing is read when the offset is all ones or the reference or reference count is zero,
    	// and blip then stays null.
    	if ((blipOffset & 0xFFFFFFFFL) == 0xFFFFFFFFL || blipRef == 0 || refCount == 0) {
    		return;
    	}
    	
    	// The offset is treated as unsigned and as an absolute position in the given stream.
    	stream.getBaseStream().setPosition(blipOffset & 0xFFFFFFFFL);
    	blip = NodeUtils.safeCast(OfficeArtUtils.readRecord(stream, getWarningCallback()), BlipRecord.class);
    }

    //Writes the BLIP into the stream and sets the blipOffset.
    final void writeBlipReference(OfficeArtOutput stream) throws Exception {
    	// The offset is taken before writing, so it points at the start of the image record; blip
    	// must already be set.
    	blipOffset = (int)stream.getPosition().position();
    	blipSize = blip.writeRecord(stream);
    }
    
    final boolean isHasBlip() {
    	return hasBlip;
    }
    
    final void setHasBlip(boolean value) {
    	hasBlip = value;
    }
    
    final BlipRecord getBlip() {
    	return blip;
    }
    
    final void setBlip(BlipRecord value) {
    	blip = value;
    }
    
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        @SuppressWarnings("unused")
		int contentType = getHeader().getType();
        // The end is computed before the 36-byte header is consumed, so the loop below covers only
        // the records after it.
        int contentEnd = (int)(stream.getBaseStream().position() + getHeader().getLength());

        readHeader(stream);
        while (stream.getBaseStream().position() < contentEnd) {
            hasBlip = true;
            BlipRecord blip = null;
            // Records that are not images are read and dropped, and if several images follow, the
            // last one is kept; hasBlip becomes true as soon as any record follows the header.
            if ((blip = NodeUtils.safeCast(OfficeArtUtils.readRecord(stream, getWarningCallback()), BlipRecord.class)) != null) {
            	this.blip = blip;
            }
        }
    }

    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
    	int pos = (int)stream.getPosition().position();
        //Write a placeholder header since the current data is likely to change...
    	writeHeader(stream);
        if (hasBlip) {
        	// blipSize is known only after the image is written, so the header is rewritten at its
        	// saved start and the position is then restored to the end for whatever follows.
        	blipSize = blip.writeRecord(stream);
            int endPos = (int)stream.getPosition().position();
            stream.getPosition().setPosition(pos);
            writeHeader(stream);
            stream.getPosition().setPosition(endPos);
        }
    }
    
    private void readHeader(BinaryReader reader) throws Exception {
        refCount = reader.readByte() & 0xFF;
        blipType = reader.readByte() & 0xFF;
        digest = reader.readBytes(16);
        tag = reader.readUInt16();
        blipSize = reader.readInt32();
        blipRef = reader.readInt32();
        blipOffset = reader.readUInt32();
        usage = reader.readByte() & 0xFF;
        nameLength = reader.readByte() & 0xFF;
        unused1 = reader.readByte() & 0xFF;
        unused2 = reader.readByte() & 0xFF;

        // A nonzero name length is rejected, since no name bytes are read after the header.
        if (nameLength > 0) {
            throw new IllegalStateException("Found a BLIP with a name and this is not yet supported.");
        }
    }

    private void writeHeader(OfficeArtOutput writer) throws Exception {
        writer.writeByte((byte)refCount);
        writer.writeByte((byte)blipType);
        writer.write(digest);
        writer.writeShort((short)tag);
        writer.write(blipSize);
        writer.write(blipRef);
        writer.writeInt((int)(long)blipOffset);
        writer.writeByte((byte)usage);
        writer.writeByte((byte)nameLength);
        writer.writeByte((byte)unused1);
        writer.writeByte((byte)unused2);
    }
    
    int refCount;
    private int usage;
    int blipType;
    byte[] digest;
    int tag;
    private int blipSize;
    int blipRef;
    int blipOffset;
    private int nameLength;
    private int unused1;
    private int unused2;    

    private BlipRecord blip;
    private boolean hasBlip;
}
