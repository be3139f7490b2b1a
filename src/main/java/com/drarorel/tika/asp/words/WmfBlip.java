/*
 * Bitmap image record whose body is the UIDs, one compression flags byte and the image data.
 * Reading notes where the data starts and how long it is, then skips past it. WmfData fetches the
 * bytes through the same reader the first time getImageBytes is called, and the result is cached.
 * Type 7 data is read through ImageUtils.readBitmap, and on write the first 14 bytes of its image
 * data are left out.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteKey;
import com.drarorel.tika.asp.words.internal.ImageUtils;

final class WmfBlip extends BlipRecord {
    WmfBlip() {
    }
    
    WmfBlip(ByteKey uid, byte[] imageBytes, int compressionFlags) throws Exception {
    	super(uid);
    	
    	this.compressionFlags = compressionFlags;
        // Only codes 5, 6 and 7 are accepted; other codes that setImageFormat allows are rejected
        // by the switch.
        setImageFormat(FileFormatUtil.toLoadFormatCode(ImageUtils.getImageType(imageBytes)));
        switch ((getImageType())) {
        	case 5:
        	case 6:
        	case 7:
        		this.imageBytes = imageBytes;
        		break;
        	default:
        		throw new IllegalStateException("Not expected other image formats here.");
        }
    }
    
    @Override
    final byte[] getImageBytes() throws Exception {
        if (imageBytes == null && metafile != null) {
        	imageBytes = metafile.getWmfBytes();
        }

        return imageBytes;
    }

    @Override
    final int getCompressionFlags() {
        return compressionFlags;
    }

    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        int contentStart = (int)stream.getBaseStream().position();
        readUids(stream);
        compressionFlags = stream.readByte() & 0xFF;
        // The header is 17 bytes with one UID or 33 with two, so a body length of 1017 with one
        // UID leaves 1000 image bytes.
        int headerSize = (int)stream.getBaseStream().position() - contentStart;
        int imageSize = getHeader().getLength() - headerSize;

        //Create and store the image data, we will read it when the image is queried by the user.
        metafile = new WmfData(stream, (int)stream.getBaseStream().position(), imageSize, getImageType());
        // Jumping to the record end leaves the reader ready for the next record while the image
        // bytes are read later.
        stream.getBaseStream().setPosition(contentStart + getHeader().getLength());
    }

    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        //Write the data to the stream.
        super.writeUids(stream);
        stream.writeByte((byte)compressionFlags);

        //For the TYPE7 images ignore the first 14 bytes as they are not relevant in the OfficeArt file format.
        if (getImageType() == 7) {
            final int wmfHeaderSize = 14;
            stream.write(imageBytes, wmfHeaderSize, imageBytes.length - wmfHeaderSize);
        } else {
            stream.write(imageBytes);
        }
    }
    
    static final class WmfData {
        WmfData(BinaryReader reader, int streamOffset, int imageSize, int imageType) {
        	this.reader = reader;
        	offset = streamOffset;
        	length = imageSize;
        	this.imageType = imageType;
        }
        
        final byte[] getWmfBytes() throws Exception {
        	// Seeks the shared reader, so its position changes for anyone else reading that
        	// stream.
        	reader.getBaseStream().setPosition(offset);
            if (imageType == 7) {
                return ImageUtils.readBitmap(reader, length);
            } else {
                return reader.readBytes(length);
            }
        }
        
        private BinaryReader reader;
        private int offset;
        private int length;
        private int imageType;
    }

    private int compressionFlags;
    private WmfData metafile;
    private byte[] imageBytes;
}
