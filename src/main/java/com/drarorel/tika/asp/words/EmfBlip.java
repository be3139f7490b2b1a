/*
 * Metafile image record whose data stays in the stream on read and is decoded only when the image
 * bytes are first requested. On read it notes where the size, bounds and compression fields begin
 * and skips to the record end. MetafileData later seeks back through the same reader, checks the
 * stored size against that end, and inflates or copies the data. On write it emits the UIDs, the
 * uncompressed size, six bounds values, then either compressed data after a 0 marker or raw data
 * after a 0xFE marker.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ByteKey;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class EmfBlip extends BlipRecord {
    EmfBlip() {
    }    

    EmfBlip(ByteKey uid, byte[] imageBytes) throws Exception {
    	super(uid);

    	// setImageFormat throws for codes outside 2 to 7, and the switch then narrows the accepted
    	// codes to 2, 3 and 4.
    	setImageFormat(FileFormatUtil.toLoadFormatCode(ImageUtils.getImageType(imageBytes)));
        switch (getImageType()) {
        	case 2:
        	case 3:
        	case 4:
        		this.imageBytes = imageBytes;
        		break;
        	default:
        		throw new IllegalStateException("Not expecting this image format here.");
        }
    }
    
    @Override
    protected final void readBody(BinaryReader stream) throws Exception {
        int contentStart = (int)stream.getBaseStream().position();
        readUids(stream);

        //Create and store the metafile data, we will read it when the image is queried by the user.
        metafile = new MetafileData(stream, (int)stream.getBaseStream().position());
        // end bounds the later size check; if it were never set it would stay Long.MAX_VALUE and
        // any size would pass.
        metafile.end = contentStart + getHeader().getLength();
        // Jumping to the record end lets the next record be read now while the metafile is decoded
        // later.
        stream.getBaseStream().setPosition(contentStart + getHeader().getLength());
    }

    @Override
    protected final void writeBody(OfficeArtOutput stream) throws Exception {
        // Calling getImageBytes first also fills the imageBytes field for a read record, which
        // readImageInfo below uses directly.
        byte[] compressedBytes = ImageUtils.prepareMetafile(getImageBytes());

        //Write the data to the stream.
        super.writeUids(stream);

        //Write image information.
        stream.write(compressedBytes.length); //write the metafile size.
        ImageInfo properties = ImageUtils.readImageInfo(imageBytes);
        stream.write(properties.getLeft());
        stream.write(properties.getTop());
        stream.write(properties.getRight());
        stream.write(properties.getBottom());
        stream.write(properties.getWidth());
        stream.write(properties.getHeight());

        boolean alwaysCompress = stream.getSaveOptions() == null ? false :
        	stream.getSaveOptions().getAlwaysCompressMetafiles();
        // Data over 16384 bytes is always compressed; a 20000-byte metafile takes the compressed
        // branch even without the save option.
        if (alwaysCompress || compressedBytes.length > 16*1024) {
            //Compress
            ByteBuffer2 source = new ByteBuffer2(compressedBytes);
            ByteBuffer2 dest = new ByteBuffer2();
            NodeUtils.compress(source, dest, 1);
            
            stream.write((int)dest.length());
            // The first marker byte 0 tells getMetafileBytes to decompress; the other branch
            // writes 0xFE, meaning the bytes are stored as is.
            stream.writeByte((byte)0);
            stream.writeByte((byte)0xFE);
            stream.write(dest.getBuffer(), 0, (int)dest.length());
            dest.close();
            source.close();
        } else {
            //Dont compress, just write them out.
            stream.write(compressedBytes.length);
            stream.writeByte((byte)0xFE);
            stream.writeByte((byte)0xFE);
            stream.write(compressedBytes);
        }

    }
     
    @Override
    final byte[] getImageBytes() throws Exception {
        if (imageBytes == null && metafile != null) {
        	imageBytes = metafile.getMetafileBytes();
        }

        return imageBytes;
    }
    
    @Override
    final int getCompressionFlags() {
        //Always 0xFF for metafiles.
        return 0xFF;
    }
    
    static final class MetafileData {
        MetafileData(BinaryReader reader, int streamOffset) {
        	this.reader = reader;
        	offset = streamOffset;
        }

        final byte[] getMetafileBytes() throws Exception {
            byte[] decompressedImage = null;
            // Seeking moves the shared reader, so other readers of that stream can't rely on its
            // position after this call; each call re-reads and decodes, and EmfBlip caches the
            // result.
            reader.getBaseStream().setPosition(offset);
            // Fields come in the order writeBody emits them: size, six bounds values, stored size
            // and two marker bytes, 34 bytes before the data.
            int emfSize = reader.readInt32();
			ImageInfo emfBounds = ImageInfo.create(
            		reader.readInt32(), reader.readInt32(), reader.readInt32(), reader.readInt32(), reader.readInt32(), reader.readInt32());
            int compressedSize = reader.readInt32();
            if (compressedSize <= 0) {
                return null;
            }

            int ff = reader.readByte() & 0xFF;
            reader.readByte(); //0xfe
            // The stored size must fit before the record end, counted after both marker bytes are
            // consumed.
            if (compressedSize > end - reader.getBaseStream().position()) {
                throw new IllegalStateException("Invalid metafile size.");
            }
            byte[] compressedBytes = reader.readBytes(compressedSize);
            switch (ff) {
				case 0:
					try {
						decompressedImage = NodeUtils.decompress(compressedBytes, emfSize, 1);
					} catch (Exception e) {
						// Data that fails to decompress yields placeholder bytes from ImageUtils
						// instead of an error.
						decompressedImage = ImageUtils.getNoImageBytes();
					}
					
					break;
				case 0xFE:
					decompressedImage = compressedBytes;
					break;
				default:
					throw new IllegalStateException("Invalid metafile compression method.");
            }

            decompressedImage = ImageUtils.needsImageInfo(decompressedImage) ?
            	ImageUtils.applyImageInfo(decompressedImage, emfBounds) : decompressedImage;
            return decompressedImage;
        }
        
        private BinaryReader reader;
        private int offset;
        private long end = Long.MAX_VALUE;
    }
    
    private MetafileData metafile;
    private byte[] imageBytes;
}
