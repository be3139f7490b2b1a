/*
 * Describes the TrueType output format: it collects a font object's writeFont output into a byte
 * array and reports "ttf" as both MIME subtype and extension, with "truetype" as the format name.
 */
package tika.words.internal;

final class TrueTypeFont extends FontFormat {

    @Override
    final byte[] getFontData(FontObject value) throws Exception {
        ByteBuffer2 stream = new ByteBuffer2();
        try {
            value.writeFont(stream);
            return stream.toByteArray();
        } finally {
            // The buffer is closed even when writing the font throws.
            stream.close();
        }
    }

    @Override
    final String getMimeType() {
        return "ttf";
    }

    @Override
    final String getFileExtension() {
        return "ttf";
    }

    @Override
    final String getFormatName() {
        return "truetype";
    }
}
