/*
 * Describes the WOFF output format, taking bytes from the font object's writeFontAlt instead of
 * writeFont, and reports "x-font-woff", "woff" and "woff" as MIME subtype, extension and format
 * name.
 */
package tika.words.internal;

final class WoffFont extends FontFormat {

    @Override
    final byte[] getFontData(FontObject value) throws Exception {
        ByteBuffer2 stream = new ByteBuffer2();
        try {
            value.writeFontAlt(stream);
            return stream.toByteArray();
        } finally {
            // The buffer is closed even when writing the font throws.
            stream.close();
        }
    }

    @Override
    final String getMimeType() {
        return "x-font-woff";
    }

    @Override
    final String getFileExtension() {
        return "woff";
    }

    @Override
    final String getFormatName() {
        return "woff";
    }
}
