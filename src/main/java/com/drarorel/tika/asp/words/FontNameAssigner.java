/*
 * A document visitor whose visitRun scans each run's text once, noting East Asian and
 * right-to-left characters. It then copies the matching default font names onto the run's font,
 * and it returns 0 for every run.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharClasses;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Run after a plain text load. The text is written in one monospaced font, which the loader gives
 * to every font slot of a run; that font has no East Asian or right-to-left glyphs. A run holding
 * such text is given the document's default font names for those slots (East Asian and complex
 * script), so those characters keep a font that shows them.
 */
final class FontNameAssigner extends DocumentVisitor
{
    @Override
    public int visitRun(Run run) throws Exception
    {
        String text = run.getText();
        if (text == null || text.length() == 0)
            return 0;

        boolean eastAsian = false;
        boolean rightToLeft = false;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The two flags are set independently across the loop, so mixed text sets both. A CJK
            // character is not also tested for right-to-left.
            if (StringUtil2.isCjk(c))
                eastAsian = true;
            else if (CharClasses.isRightToLeft(c))
                rightToLeft = true;
        }
        if (!eastAsian && !rightToLeft)
            return 0;

        Font defaults = run.getDocument().getStyles().getDefaultFont();
        Font font = run.getFont();
        if (eastAsian)
        {
            String name = defaults.getNameFarEast();
            // The name is written only when it differs, and a null default leaves the run's
            // setting unchanged.
            if (name != null && !name.equals(font.getNameFarEast()))
                font.setNameFarEast(name);
        }
        if (rightToLeft)
        {
            String name = defaults.getNameBi();
            if (name != null && !name.equals(font.getNameBi()))
                font.setNameBi(name);
        }
        return 0;
    }
}
