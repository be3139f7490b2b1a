/*
 * An ICC colour profile stream whose header declares three components and whose content is the
 * Java platform's sRGB profile data, written in beforeWrite.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * The destination output profile of the PDF/A output intent that the catalog writes: an ICC
 * stream holding the sRGB IEC61966-2.1 profile, the colour space the document's colours are in.
 */
final class OutputIntent extends ContentStream
{
    OutputIntent(DocumentContext context) throws Exception
    {
        super(context);
    }

    /**
     * Three colour components (RGB).
     */
    @Override
    void writeHeaderEntries(PdfOutput output) throws Exception
    {
        // /N has to match the profile's colour space, and sRGB has three components.
        output.writeIntEntry("/N", 3);
    }

    /**
     * The profile bytes are put in the stream just before it is written.
     */
    @Override
    protected void beforeWrite() throws Exception
    {
        // The profile's raw bytes become the stream data right before the base class writes the
        // stream.
        write(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData());
    }
}
