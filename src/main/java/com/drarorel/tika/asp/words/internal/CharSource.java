package com.drarorel.tika.asp.words.internal;

/**
 * The replacement characters for one run of input that an encoding cannot map, handed out by a
 * {@link ScannerBase}. The encoding offers the unmappable character (or surrogate pair) to an
 * accept method, then reads the replacement with next until it gives '\0'.
 */
public abstract class CharSource {
    /**
     * Offers one unmappable character.
     *
     * @return true when a replacement follows through next.
     */
    public abstract boolean acceptNoMatch(char startChar);

    /**
     * Offers an unmappable surrogate pair.
     *
     * @return true when a replacement follows through next.
     */
    public abstract boolean acceptPair(char startChar, char endChar);

    /**
     * The next replacement character, or '\0' once the replacement is used up.
     */
    public abstract char next();

    /**
     * Steps back one replacement character.
     *
     * @return false when there is none to step back to.
     */
    public abstract boolean movePrevious();

    /**
     * The number of replacement characters not yet read.
     */
    public abstract int remaining();
}
