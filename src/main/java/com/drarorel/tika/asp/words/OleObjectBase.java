/*
 * Base of the two OLE object kinds. read parses the link-info header and dispatches on its type: 1
 * gives an embedded object and 2 gives a link, and each subclass reads the rest of the stream and
 * writes it back through writeData.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class OleObjectBase
{
    protected OleObjectBase()
    {
    }

    static OleObjectBase read(BinaryReader reader) throws Exception
    {
        OleLinkInfo linkInfo = OleLinkInfo.read(reader);
        // With no header there is no object, and the reader is not consumed any further here.
        if (linkInfo == null)
            return null;

        switch (linkInfo.getType())
        {
            case 1:
                return new OleEmbeddedObject(linkInfo, reader);

            case 2:
                return new OleLinkObject(linkInfo, reader);

            default:
                // Any type other than 1 or 2 stops parsing with an exception rather than guessing
                // a layout.
                throw new IllegalStateException("Unexpected OleObjectType value.");
        }
    }

    abstract int getObjectType();

    abstract void writeData(LittleEndianWriter writer) throws Exception;

    final String getProgId() {return progId;}

    /**
     * Set by each subclass constructor, and written back in the link-info header.
     */
    protected String progId;
}
