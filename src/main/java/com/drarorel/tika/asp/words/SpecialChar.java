package com.drarorel.tika.asp.words;

/**
 * Node that holds a single special character.
 */
public class SpecialChar extends com.drarorel.tika.asp.words.Inline {
    /// <summary>
    /// Creates new instance of SpecialChar.
    /// </summary>
    SpecialChar(com.drarorel.tika.asp.words.DocumentBase doc, char text, com.drarorel.tika.asp.words.RunAttrCollection scope) {
        super(doc, scope);
        // Kept as a one-character string, so getText always returns exactly that character.
        this.text = Character.toString(text);
    }

    /**
     * Returns SpecialChar.
     */
    @Override
    public int getNodeType() {
        return NodeType.SPECIAL_CHAR;
    }

    /**
     * Accepts a visitor.
     *
     * <p>
     * Calls {@link DocumentVisitor#visitSpecialChar(com.drarorel.tika.asp.words.SpecialChar)}.
     * </p>
     */
    @Override
    public boolean accept(com.drarorel.tika.asp.words.DocumentVisitor visitor) throws Exception {
        // Turns the visitor's action code into the boolean that accept returns.
        return visitorActionToBool(visitor.visitSpecialChar(this));
    }

    @Override
    public String getText() {
        return text;
    }

    private String text;

}
