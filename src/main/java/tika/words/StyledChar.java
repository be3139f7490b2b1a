/*
 * Pairs one char with a style collection. getNext and getPrevious return new upper- or lower-cased
 * copies that share the same style object, rather than neighbouring nodes.
 */
package tika.words;

import tika.words.internal.CharNode;

final class StyledChar implements CharNode {
    private char character;
    private PropertyCollection2 style;

    StyledChar(char c, PropertyCollection2 style) {
        character = c;
        this.style = style;
    }

    @Override
    public final char getChar() {
        return this.character;
    }

    @Override
    public final CharNode getNext() {
        // Text2.toUpperCase depends on this returning a cased copy.
        return toUpperCase();
    }

    final StyledChar toUpperCase() {
        return new StyledChar(Character.toUpperCase(this.character), this.style);
    }

    @Override
    public final CharNode getPrevious() {
        return toLowerCase();
    }

    final StyledChar toLowerCase() {
        return new StyledChar(Character.toLowerCase(this.character), this.style);
    }

    final char getCharacter() {
        return character;
    }

    final PropertyCollection2 getStyle() {
        return this.style;
    }

    /**
     * Its NUL character is used by TextBuilder2.setLength to pad.
     */
    static StyledChar EMPTY_CHAR = new StyledChar('\0', new PropertyCollection2());
}
