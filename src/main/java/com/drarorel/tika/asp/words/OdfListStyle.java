/*
 * Holds a List, a consecutive-numbering flag and nine level-text slots indexed by level, on top of
 * what TextBoxProperties carries.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Besides the list itself, keeps one level-text slot per level, holding the style-name read for
 * that level.
 */
class OdfListStyle extends TextBoxProperties
{
    final List getList()
    {
        return list;
    }

    final void setList(List value)
    {
        list = value;
    }

    /**
     * The live field is returned, not a copy, so a caller's set() changes this style's slots;
     * indexes 0 to 8 are valid.
     */
    final ArrayList<String> getLevelTexts()
    {
        return levelTexts;
    }

    final boolean isConsecutiveNumbering()
    {
        return consecutiveNumbering;
    }

    final void setConsecutiveNumbering(boolean numbering)
    {
        consecutiveNumbering = numbering;
    }

    /**
     * Starts with nine null level texts, indexed by level index, so that set() works for every
     * level.
     */
    OdfListStyle()
    {
        // Numbering starts as non-consecutive until setConsecutiveNumbering is called.
        consecutiveNumbering = false;
        levelTexts = new ArrayList<String>();
        
        for (int i = 0; i < 9; i++) 
        	com.drarorel.tika.asp.words.internal.NodeUtils.add(levelTexts, null);
    }

    private List list;
    private ArrayList<String> levelTexts;
    private boolean consecutiveNumbering;
}
