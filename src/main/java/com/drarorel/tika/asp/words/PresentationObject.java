package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 Classes derived from PresentationObject handles the different kinds of OLE presentation streams.

 */
/* package */ abstract class PresentationObject
{
    /**
     Reads the specified presentation stream and returns an instance of a specific PresentationObject
     derived class that describes the stream.
     */
    /* package */ static PresentationObject read(BinaryReader presentationReader) throws Exception
    {
        // There is no presentation stream.
        if (!CommonUtil.hasRemaining(presentationReader, 8))
            return new EmptyPresentationObject();

        // Not used.
        presentationReader.readInt32();

        // Only format ids 0 and 5 are accepted; any other value throws.
        int formatId = presentationReader.readInt32();

        // Depending on the format id, read more information to detect the desired type of handler.
        switch (formatId)
        {
            case 0x05:

                String typeName = OleEmbedding.readString(presentationReader);

                // There is no break after this switch. A type name other than METAFILEPICT falls
                // through to case 0x00 and yields an empty presentation.
                switch (metafilePictureId.indexOf(typeName))
                {
                    case 0:
                        // Object type is MetafilePicture
                        return new MetafilePictureObject(presentationReader);
                }
            case 0x00: // Empty
                break;
            default:
                throw new IllegalStateException("Unexpected FormatID value, PresentationObject is corrupted.");
        }

        return new EmptyPresentationObject();
    }

    /**
     Writes the PresentationObject file structure in the provided stream.
     */
    abstract void write(LittleEndianWriter presentationWriter) throws Exception;

    // Used to decode the type name of the object or picture.
    private static final KeywordTable metafilePictureId = new KeywordTable("METAFILEPICT");

}
