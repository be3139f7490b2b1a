/*
 * Finds ISO-2022-KR by its one designator sequence: no escape found means no match, and otherwise
 * the countEscapes rating becomes the confidence.
 */
package tika.words.internal;

final class Iso2022KrProber extends Iso2022EscapeProber
{
    @Override
    public final String getName() {
        return "ISO-2022-KR";
    }
    
    @Override
    public final CharsetMatch match(final CharsetDetector charsetDetector) {
        int confidence;
        if ((confidence = countEscapes(charsetDetector.getSampleBuffer(), charsetDetector.getSampleLength(), this.ESCAPE_SEQUENCES)) == 0) {
            return null;
        }
        return new CharsetMatch(this, confidence);
    }
    
    private byte[][] ESCAPE_SEQUENCES;
    
    Iso2022KrProber() {
        this.ESCAPE_SEQUENCES = new byte[][] { { 27, 36, 41, 67 } };
    }
}
