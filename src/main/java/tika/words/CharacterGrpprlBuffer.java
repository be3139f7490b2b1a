package tika.words;

final class CharacterGrpprlBuffer {
    CharacterGrpprlBuffer() {
        reset();
    }

    /**
     * The style field is left as it is. A new buffer still has style null, and kind -1 is the same
     * as the plain-character kind.
     */
    private void reset() {
        isSpecial = false;
        isFirst = false;
        isLast = false;
        isFormatted = false;
        kind = -1;
        ch = 0;
        text = null;
    }

    boolean isSpecial;
    boolean isFirst;
    boolean isLast;
    boolean isFormatted;
    int kind;
    char ch;
    String text;
    FieldCodes style;

    /**
     * The end marker is special with kind 0 and carries no character or text.
     */
    static CharacterGrpprlBuffer ofEnd() {
        final int KIND_END = 0;
        CharacterGrpprlBuffer buffer = new CharacterGrpprlBuffer();
        buffer.isSpecial = true;
        buffer.kind = KIND_END;
        return buffer;
    }

    /**
     * Kind -1 marks a plain character. The text is stored as given.
     */
    static CharacterGrpprlBuffer ofChar(char value, String text) {
        final int KIND_CHAR = -1;
        CharacterGrpprlBuffer buffer = new CharacterGrpprlBuffer();
        buffer.isSpecial = false;
        buffer.kind = KIND_CHAR;
        buffer.ch = value;
        buffer.text = text;
        return buffer;
    }
}
