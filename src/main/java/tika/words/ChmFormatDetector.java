/*
 * Recognizes the format by a leading "ITSF" signature followed, 24 bytes further on, by two
 * 16-byte sequences that must equal the two byte tables exactly. A match yields format info with
 * load format 53 and the system default encoding; anything else yields null.
 */
package tika.words;

final class ChmFormatDetector {
    static FileFormatInfo detect(tika.words.internal.CharSource2 source) throws Exception {
        source.reset();
        if (!source.startsWith("ITSF"))
            return null;
        // The skip counts from wherever reset and startsWith leave the stream.
        source.getStream().setPosition(source.getStream().getPosition() + 24L);
        for (byte b : itsfGuid) {
            // Running out of data counts as a mismatch.
            if (!source.canRead() || b != (byte)source.getStream().readByte())
                return null;
        }
        for (byte b : itsfGuidAlt) {
            if (!source.canRead() || b != (byte)source.getStream().readByte())
                return null;
        }
        FileFormatInfo localFileFormatInfo;
        (localFileFormatInfo = new FileFormatInfo()).setLoadFormat(53);
        localFileFormatInfo.setEncodingInfo(tika.words.internal.TextEncoding.getSystemDefault());
        return localFileFormatInfo;

    }

    private static byte[] itsfGuid = {
            16, -3, 1, 124, -86, 123, -48, 17,
            -98, 12, 0, -96, -55, 34, -26, -20 
        };



    private static byte[] itsfGuidAlt = { 
            17, -3, 1, 124, -86, 123, -48, 17, 
            -98, 12, 0, -96, -55, 34, -26, -20 
    		};

}
