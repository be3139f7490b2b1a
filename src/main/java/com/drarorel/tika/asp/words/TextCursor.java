package com.drarorel.tika.asp.words;

/**
 * A cursor positioned on sequential characters of a string.
 * Neighbor characters are pre-fetched for each move.
 * The character U+FFFF is returned for positions before the start or past the end of the string.
 */
final class TextCursor {
    /**
     * Order matters: "\r\n" is collapsed first so the pair becomes one "\n" rather than two. Any
     * U+FFFF in the input becomes '\0', so U+FFFF is only ever the out-of-range marker.
     */
    TextCursor(String text) {
        StringBuilder sb = new StringBuilder(text);
        // Normalize line breaks and keep the end marker character out of the text.
        com.drarorel.tika.asp.words.internal.NodeUtils.replace(sb, "\r\n", "\n");
        com.drarorel.tika.asp.words.internal.NodeUtils.replaceChar(sb, '\r', '\n');
        com.drarorel.tika.asp.words.internal.NodeUtils.replaceChar(sb, '\uffff', '\0');
        this.text = sb.toString();
        // Starts before the first character, so the first advance() lands on index 0. Until then
        // getCurrent() returns U+FFFF and getNext() returns the first character.
        setPosition(-1);
    }

    /// <summary> Moves the cursor to the next character </summary>
    final void advance() {
        advanceBy(1);
    }

    /// <summary> Moves the cursor forward by several characters. </summary>
    final void advanceBy(int offset) {
        int pos = position + offset;
        text.length();
        setPosition(pos);
    }

    /// <summary> Moves the cursor to the previous character. </summary>
    final void retreat() {
        setPosition(position - 1);
    }

    /// <summary>
    /// Gets the substring of the specified length following the current character.
    /// </summary>
    final String readAhead(int length) {
        // Returns "" unless every requested index lies inside the text; e.g. at position 2,
        // readAhead(3) reads indexes 3 to 5.
        if (length <= 0) return "";
        int start = position + 1;
        int end = start + length - 1;
        return isValidIndex(start) && isValidIndex(end) ? text.substring(start, start + length) : "";
    }

    /// <summary>
    /// Saves the current position and returns a token that can be used to reset the cursor to this position.
    /// </summary>
    final LocatedElement mark() {
        return new LocatedElement(this, position);
    }

    /// <summary>
    /// Resets the cursor position to a previously saved location.
    /// </summary>
    final void reset(LocatedElement mark) {
        mark.validate();
        setPosition(mark.getPosition());
    }

    /**
     * Gets the character at current cursor position.
     *
     * The current character is updated whenever the position changes.
     * 
     * @return The character at current position or U+FFFF if position
     *         is before the start or past the end of the string.
     */
    final char getCurrent() {
        return current;
    }

    /**
     * Gets the character following the current character.
     *
     * The next character is updated whenever the position changes.
     * 
     * @return The character following the current one or U+FFFF if
     *         there is no such character.
     */
    final char getNext() {
        return next;
    }

    /**
     * Set position of the cursor.
     *
     * Updates current and next.
     */
    private void setPosition(int value) {
        // The position is never clamped; any out-of-range value is kept and both neighbors read as
        // U+FFFF.
        position = value;
        current = isValidIndex(position) ? text.charAt(position) : '\uffff';
        int nextPos = position + 1;
        next = isValidIndex(nextPos) ? text.charAt(nextPos) : '\uffff';
    }
    
    private boolean isValidIndex(int i) { 
    	if( i >= 0 && i < text.length() )
    	{
    		return true; 
    	}
        return false;
    } 

    private String text;
    private int position;
    private char current;
    private char next;
}
