package com.drarorel.tika.asp.words.internal;

/**
 * Ordering uses confidence only, so matches with equal confidence compare as 0 whatever their
 * names.
 */
public final class CharsetMatch implements Comparable
{
	
	private int confidence;
	private String charsetName;
	private String language;

    /**
     * Get the name of the character set for this CharsetMatch.
     */
    public final String getName() {
        return charsetName;
    }

    /**
     * Get the ISO code for the language of this CharsetMatch.
     */
    public final String getLanguage() {
        return language;
    }

    /**
     * Compare to other CharsetMatch objects by confidence.
     */
    public final int compareConfidence(CharsetMatch other) {
        // A null argument throws IllegalArgumentException. Through compareTo, an object of another
        // type fails at the cast instead.
        if(other == null) {
            throw new IllegalArgumentException("object is not a CharsetMatch");
        }

        int compareResult = 0;

        if (confidence > other.confidence) {
            compareResult = 1;
        } else if (confidence < other.confidence) {
            compareResult = -1;
        } 

        return compareResult;
    }
    
    // 只能包内访问
    CharsetMatch(CharsetProber fxProber, int fxConfidence) 
    {
        // Name and language are read from the prober once, at construction.
        confidence = fxConfidence;
        charsetName = fxProber.getName();
        language = fxProber.getLanguage();
    }
    
    CharsetMatch(int fxConfidence, String fxCharsetName, String fxLanguage) 
    {
        confidence = fxConfidence;
        charsetName = fxCharsetName;
        language = fxLanguage;
    }
    
    @Override
    public final int compareTo(Object other)
    {
        return compareConfidence((CharsetMatch)other);
    }
}
