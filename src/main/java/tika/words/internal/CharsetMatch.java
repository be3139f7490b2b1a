/*
 * Holds a prober's result: charset name, language and an integer confidence. Matches are ordered
 * by confidence alone, so matches with different names but equal confidence compare as 0.
 */
package tika.words.internal;

public final class CharsetMatch implements Comparable
{
    private int confidence;
    private String charsetName;
    private String language;
    
    public final String getName() {
        return this.charsetName;
    }
    
    public final String getLanguage() {
        return this.language;
    }
    
    /**
     * Returns 1, -1 or 0 from the confidences only; null is rejected instead of ranking lowest.
     */
    public final int compareConfidence(final CharsetMatch other) {
        if (other == null) {
            throw new IllegalArgumentException("object is not a CharsetMatch");
        }
        int result = 0;
        if (this.confidence > other.confidence) {
            result = 1;
        }
        else if (this.confidence < other.confidence) {
            result = -1;
        }
        return result;
    }
    
    /**
     * Name and language are copied from the prober when the match is built.
     */
    CharsetMatch(final CharsetProber prober, final int confidence) {
        this.confidence = confidence;
        this.charsetName = prober.getName();
        this.language = prober.getLanguage();
    }
    
    CharsetMatch(final int confidence, final String charsetName, final String language) {
        this.confidence = confidence;
        this.charsetName = charsetName;
        this.language = language;
    }
    
    @Override
    public final int compareTo(final Object o) {
        // Any object that is not a CharsetMatch makes the cast throw ClassCastException.
        return this.compareConfidence((CharsetMatch)o);
    }
}
