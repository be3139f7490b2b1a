/*
 * Holds one glyph's index together with its advance, advance offset and ascender offset as shorts,
 * and scales the advance into a width at a given point size.
 */
package com.drarorel.tika.asp.words;

public class Glyph
{
    public Glyph(int index, short adv, short advOffset, short ascender)
    {
        mGlyphIndex = index;
        setAdvance(adv);
        mAdvanceOffset = advOffset;
        mAscenderOffset = ascender;
    }
    
    public int getGlyphIndex()
    {
        return mGlyphIndex;
    }
    
    public short getAdvance()
    {
        return mAdvance;
    }
    public void setAdvance(short value)
    {
        mAdvance = value;
    }
    
    public short getAdvanceOffset()
    {
        return mAdvanceOffset;
    }

    public short getAscenderOffset()
    {
        return mAscenderOffset;
    }
    
    public float getWidth(int unitsPerEm, float pointSize)
    {
        // Computed in float because pointSize is float: an advance of 1024 at 12 points with 2048
        // units per em gives 1024 * 12 / 2048 = 6.0.
        return getAdvance() * pointSize / unitsPerEm;
    }
    
    public Glyph deepClone()
    {
        return new Glyph(getGlyphIndex(), getAdvance(), getAdvanceOffset(), getAscenderOffset());
    }

    private int mGlyphIndex;
    private short mAdvance;
    private short mAdvanceOffset;
    private short mAscenderOffset;
}
