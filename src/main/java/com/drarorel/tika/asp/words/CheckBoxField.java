/*
 * Holds the state of a check box content control: whether it is checked, and the glyph shown for
 * each state. The glyphs start as the shared defaults from CheckBoxGlyph. copy() first clones
 * every field through memberwiseClone. It then gives the clone its own copies of both glyphs, so
 * the copy and the original never share glyph objects.
 */
package com.drarorel.tika.asp.words;

/**
 A check box structured document tag (content control).
 */
final class CheckBoxField extends StructuredTagBase implements Cloneable
{
    @Override
    final int getType()
    {
        return 13;
    }
    
    @Override
    final StructuredTagBase copy()
    {
        CheckBoxField anotherSdt = (CheckBoxField)this.memberwiseClone();
        // Glyphs are copied one by one after the memberwise clone; a glyph set to null through a
        // setter makes this line throw a NullPointerException.
        anotherSdt.checkedGlyph = this.checkedGlyph.copy();
        anotherSdt.uncheckedGlyph = this.uncheckedGlyph.copy();
        return anotherSdt;
    }
    
    final boolean getChecked() { return this.checked; }
    
    final void setChecked(boolean value) { this.checked = value; }
    
    private boolean checked;
    
    final CheckBoxGlyph getCheckedGlyph() { return this.checkedGlyph; }
    
    final void setCheckedGlyph(CheckBoxGlyph value) { this.checkedGlyph = value; } 
    
    private CheckBoxGlyph checkedGlyph = CheckBoxGlyph.CHECKED;
    
    final CheckBoxGlyph getUncheckedGlyph() { return this.uncheckedGlyph; }
    
    final void setUncheckedGlyph(CheckBoxGlyph value) { this.uncheckedGlyph = value; }
    
    private CheckBoxGlyph uncheckedGlyph = CheckBoxGlyph.UNCHECKED;
    
    @Override
    protected final Object memberwiseClone()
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
