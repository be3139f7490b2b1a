/*
 * Overrides all three write forms as empty methods, so no call reaches OutputStream's defaults.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
final class NullOutputStream extends OutputStream
{
    /**
     * Because this form is overridden as well, a null array passes without error.
     */
    @Override
    public final void write(byte[] b)
        throws IOException
    {

    }

    @Override
    public final void write(byte[] b, int off, int len)
        throws IOException
    {

    }

    @Override
    public final void write(int b)
        throws IOException
    {

    }
}
