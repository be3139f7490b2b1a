/*
 * Font format that writes a subset through writeCompact into a byte buffer and returns its bytes,
 * closing the buffer even when writing throws. It reports "ttf" as both MIME subtype and
 * extension, and "truetype" as the CSS format.
 */
package com.drarorel.tika.asp.words.internal;

final class TrueTypeFormat extends FontFormat
{
    @Override
    final byte[] encode(FontSubset subset) throws Exception
    {
        var output = new ByteBuffer2();

        try
        {
            subset.writeCompact(output);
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
        return "ttf";
    }

    @Override
    final String getExtension()
    {
        return "ttf";
    }

    @Override
    final String getCssFormat()
    {
        return "truetype";
    }
}
