/*
 * Serves as a fallback character stream: each character or surrogate pair handed to it becomes a
 * hexadecimal character reference, which is then read back one char at a time.
 */
package tika.words.internal;

final class EntityCharStream extends CharStream {

    @Override
    public final boolean encodeChar(char c) {
        return loadEntity(c);
    }

    @Override
    public final boolean encodeSurrogatePair(char c, char d) {
        // The pair is combined into a single code point, so a supplementary character becomes one
        // reference rather than two.
        return loadEntity(CollectionUtil.toCodePoint(c, d));
    }

    @Override
    public final char nextChar() {
        if (position < buffer.length()) {
            char c = buffer.charAt(position);
            position++;
            return c;
        }
        // Returns '\0' once the reference has been fully read.
        return '\0';
    }

    @Override
    public final boolean movePrevious() {
        position--;
        if (position >= 0)
            return true;
        // Stepping back past the start resets position to 0 and reports failure.
        position = 0;
        return false;
    }

    @Override
    public final int getRemaining() {
        return buffer.length() - position;
    }

    // Replaces the buffer with a hexadecimal character reference for the code point.
    private boolean loadEntity(int c) {
        buffer = "&#x" + NumberParser.toHexString(c) + ";";
        position = 0;
        return true;
    }

    private String buffer = "";
    private int position;
}
