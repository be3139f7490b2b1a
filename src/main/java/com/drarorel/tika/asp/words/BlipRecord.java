/*
 * Base for image records that turns an image format code into a record header type and instance,
 * and reads or writes the 16-byte UIDs that begin each image body; subclasses supply the image
 * bytes and compression flags.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteKey;

abstract class BlipRecord extends OfficeArtRecord {
	protected BlipRecord() {
	}

	protected BlipRecord(ByteKey uid) {
		this.uid = uid;
	}
	
    final ByteKey getUid() {
    	return uid;
    }

    final int getImageType() {
        // Inverse of setImageFormat: a header type of 0xF01C gives image type 4.
        return getHeader().getType() - 0xF018;
    }
    
    /**
     * Sets the header type and instance based on the image format.
     */
    final void setImageFormat(int format) {
    	getHeader().setType(format + 0xF018);
    	// Every instance returned below is even, so records set up this way carry only the primary
    	// UID; a code outside 2 to 7 throws only after the type has already been changed.
    	getHeader().setInstance(getBlipInstance(format));
    }

    private static int getBlipInstance(int imageFormat) {
        switch (imageFormat) {
        	case 2:
        		return 980;
        	case 3:
        		return 534;
        	case 4:
        		return 1346;
        	case 5:
        		return 1130;
        	case 6:
        		return 1760;
        	case 7:
        		return 1960;
        	default:
        		throw new IllegalStateException("Unknown image format.");
        }
    }

    abstract byte[] getImageBytes() throws Exception;
    abstract int getCompressionFlags();

    //Reads the UID(s) from the stream.
    protected final void readUids(BinaryReader stream) throws Exception {
    	uid = readUid(stream);
        // Bit 0 of the instance selects a second UID, so an odd instance means 32 bytes of UIDs
        // instead of 16; writeUids tests the same bit, which keeps reads and writes in step.
        if ((getHeader().getInstance() & 1) != 0) {
        	secondaryUid = readUid(stream);
        }
    }

    //Writes the UID('s) into the stream.
    protected final void writeUids(OfficeArtOutput stream) throws Exception {
        stream.write(uid.toByteArray());
        if ((getHeader().getInstance() & 1) != 0) {
            stream.write(secondaryUid.toByteArray());
        }
    }

    //Reads the UID from the stream.
    private static ByteKey readUid(BinaryReader stream) throws Exception {
        return new ByteKey(stream.readBytes(0x10));
    }

    private ByteKey uid = ByteKey.EMPTY;
    private ByteKey secondaryUid = ByteKey.EMPTY;
}
