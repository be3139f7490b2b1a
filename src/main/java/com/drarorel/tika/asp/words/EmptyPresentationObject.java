package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 Handles empty OLE presentation stream.

 */
/* package */ final class EmptyPresentationObject extends PresentationObject
{
    /**
     Writes the PresentationObject file structure in the provided stream.
     */
    @Override
    /* package */ final void write(LittleEndianWriter presentationWriter) throws Exception
    {
        presentationWriter.writeInt(1281); // 0x0501
        // PresentationObject.read reads format id 0 back as an empty presentation.
        presentationWriter.writeInt(0);
    }
}
