/*
 * Font format that writes a subset through writeFull into a byte buffer and returns its bytes,
 * closing the buffer even when writing throws. It reports the "x-font-woff" MIME subtype, with
 * "woff" as extension and CSS format.
 */
package com.drarorel.tika.asp.words.internal;

final class WoffFormat extends FontFormat
{
    @Override
    final byte[] encode(FontSubset subset) throws Exception
    {
        var output = new ByteBuffer2();

        try
        {
            subset.writeFull(output);
            return output.toByteArray();
        }
        finally
        {
            output.close();
        }
    }

    @Override
    final String getMimeType()
    {
        return "x-font-woff";
    }

    @Override
    final String getExtension()
    {
        return "woff";
    }

    @Override
    final String getCssFormat()
    {
        return "woff";
    }
}
