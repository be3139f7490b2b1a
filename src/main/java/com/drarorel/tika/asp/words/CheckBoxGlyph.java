/*
 * Pairs a font name with a character code to describe the symbol drawn for one check box state,
 * with static default instances for checked and unchecked. copy() returns a memberwise clone,
 * which is a full copy because the only fields are a String and an int.
 */
package com.drarorel.tika.asp.words;

/**
 Represents the glyph used in the check box structured document tag (content control).
 */
final class CheckBoxGlyph implements Cloneable 
{
    CheckBoxGlyph(String fontName, int charCode)
    {
        this.fontName = fontName;
        this.charCode = charCode;
    }
    
    final CheckBoxGlyph copy()
    {
        return (CheckBoxGlyph)this.memberwiseClone();
    }
    
    final String getFontName() { return this.fontName; }
    
    private String fontName;
    
    final int getCharCode() { return this.charCode; }
    
    private int charCode;
    
    static CheckBoxGlyph CHECKED = new CheckBoxGlyph("MS Gothic", 0x2612); // "☒"
    
    static CheckBoxGlyph UNCHECKED = new CheckBoxGlyph("MS Gothic", 0x2610); // "☐"

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
