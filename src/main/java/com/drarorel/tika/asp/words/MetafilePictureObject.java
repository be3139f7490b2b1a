package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 Handles OLE objects represented by a Metafile image.

 */
/* package */ final class MetafilePictureObject extends PresentationObject
{
    /**
     Creates a MetafilePictureObject by loading its data from the specified stream.
     */
    /* package */ MetafilePictureObject(BinaryReader presentationReader) throws Exception
    {
        // The two leading 32-bit values are read only to advance the reader to the size field.
        presentationReader.readInt32();
        presentationReader.readInt32();

        int pictureSize = presentationReader.readInt32();
        // Skip the two 32-bit values that write() emits between the size field and the picture.
        presentationReader.readInt32();
        presentationReader.readInt32();

        // The stored size includes 8 bytes that are not part of the picture data.
        if (pictureSize < 8 || !CommonUtil.hasRemaining(presentationReader, pictureSize - 8))
            throw new IllegalStateException("Unexpected picture size, PresentationObject is corrupted.");
        mPictureBytes = presentationReader.readBytes(pictureSize - 8);
    }

    /**
     Creates a MetafilePictureObject from the specified metafile data.
     */
    /* package */ MetafilePictureObject(byte[] pictureBytes)
    {
        // The array is stored as given, not copied, so later changes by the caller show up in
        // write().
        mPictureBytes = pictureBytes;
    }

    /**
     Writes the PresentationObject file structure in the provided stream.
     */
    @Override
    /* package */ final void write(LittleEndianWriter presentationWriter) throws Exception
    {
        // This is the same leading value that EmptyPresentationObject writes.
        presentationWriter.writeInt(1281); // 0x0501
        // Format id 5 is the value PresentationObject.read sends to the metafile branch.
        presentationWriter.writeInt(0x0005);

        // The type name must be METAFILEPICT, the only keyword read() accepts for this object.
        OleEmbedding.writeNullableString(presentationWriter, "METAFILEPICT");
        presentationWriter.writeInt(0);
        presentationWriter.writeInt(0);
        // The size counts the picture plus 8 bytes, and the reading constructor subtracts the same
        // 8. Example: a 100-byte picture is written as 108.
        presentationWriter.writeInt(mPictureBytes.length + 8);
        presentationWriter.writeInt(0);
        presentationWriter.writeInt(0);

        presentationWriter.writeBytes(mPictureBytes);
    }

    /**
     The bytes of the picture. A MetaFile.
     */
    private byte[] mPictureBytes;
}
