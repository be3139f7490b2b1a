package com.drarorel.tika.asp.words;

/**
 * The special character properties of one run, read from or written as character sprms: the
 * symbol character and its font, the picture or object position, and the special-character flags.
 */
final class CharacterGrpprlBuffer {
    CharacterGrpprlBuffer() {
        reset();
    }

    /**
     * A sequence of -1 means no position is set.
     */
    private void reset() {
        special = false;
        nested = false;
        showCode = false;
        embedded = false;
        dirty = false;
        formula = null;
        sequence = -1;
        fieldChar = 0;
        text = null;
    }

    boolean special;
    boolean nested;
    boolean showCode;
    boolean embedded;
    boolean dirty;
    BoolEx formula;
    int sequence;
    char fieldChar;
    String text;

    /**
     * The properties of a special character; it carries no symbol or text.
     */
    static CharacterGrpprlBuffer createStart() {
        CharacterGrpprlBuffer buffer = new CharacterGrpprlBuffer();
        buffer.special = true;
        return buffer;
    }

    /**
     * A symbol character drawn from the named font. The text is stored as given.
     */
    static CharacterGrpprlBuffer createSymbol(char value, String fontName) {
        CharacterGrpprlBuffer buffer = new CharacterGrpprlBuffer();
        buffer.fieldChar = value;
        buffer.text = fontName;
        return buffer;
    }
}
