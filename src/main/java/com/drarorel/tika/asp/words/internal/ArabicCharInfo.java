/*
 * Builds, once at class load, a table from each Arabic letter to its contextual presentation forms
 * by scanning the platform's Unicode character names, and answers joining-type and shaped-form
 * queries from that table. getJoiningType decides from which forms a letter has, and getShapedForm
 * picks one form to draw.
 */
package com.drarorel.tika.asp.words.internal;

import java.text.Normalizer;

/**
 * Contextual shaping data of Arabic letters. Joining types: 0 right-joining (joins only the
 * character before it), 1 left-joining (joins only the character after it), 2 dual-joining,
 * 3 join-causing (tatweel, zero-width joiner), 4 non-joining, 5 transparent (marks, which
 * neighbours join across). Forms: 0 initial, 1 medial, 2 final, 3 isolated.
 * <p>
 * The data is taken from the presentation forms the platform knows (U+FB50 to U+FDFF and U+FE70
 * to U+FEFF): each form whose compatibility mapping, composed again, is a single letter gives that letter's
 * form, and a letter with an initial or medial form joins on both sides, one with only a final
 * form joins to the right.
 */
public final class ArabicCharInfo
{
    private ArabicCharInfo()
    {
    }

    public static int getJoiningType(char c)
    {
        // Joiners are decided first, because their joining behaviour cannot be read from
        // presentation forms.
        switch (c)
        {
            case '\u0640': // tatweel
            case '\u200D': // zero-width joiner
                return 3;
            case '\u200C': // zero-width non-joiner
                return 4;
        }
        char[] forms = FORMS[c];
        if (forms != null)
        {
            // An initial or medial form shows that the letter joins the following character, so it
            // joins both ways.
            if (forms[0] != 0 || forms[1] != 0)
                return 2;
            if (forms[2] != 0)
                return 0;
        }
        // Letters with no forms, or with only isolated forms, reach here and count as non-joining;
        // marks and format characters not handled above are transparent.
        switch (Character.getType(c))
        {
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.FORMAT:
                return 5;
            default:
                return 4;
        }
    }

    /**
     * The presentation form of the letter for the form code, or the letter itself when it has no
     * such form.
     */
    public static char getShapedForm(char c, int form)
    {
        char[] forms = FORMS[c];
        // Form codes outside 0 to 3, and forms the letter lacks, leave the letter unchanged.
        if (forms == null || form < 0 || form > 3 || forms[form] == 0)
            return c;
        return forms[form];
    }

    private static void addForms(int first, int last)
    {
        for (int cp = first; cp <= last; cp++)
        {
            // Unassigned code points have no name in the platform's Unicode data and are skipped.
            String name = Character.getName(cp);
            if (name == null)
                continue;

            int form;
            if (name.endsWith(" INITIAL FORM"))
                form = 0;
            else if (name.endsWith(" MEDIAL FORM"))
                form = 1;
            else if (name.endsWith(" FINAL FORM"))
                form = 2;
            else if (name.endsWith(" ISOLATED FORM"))
                form = 3;
            else
                continue;

            // NFKC maps a presentation form back to its base letter, for example a final form to
            // the plain letter.
            String base = Normalizer.normalize(String.valueOf((char) cp), Normalizer.Form.NFKC);
            // Ligatures and forms of marks decompose to more than one character; they are not
            // the form of a single letter.
            if (base.length() != 1)
                continue;

            char letter = base.charAt(0);
            if (FORMS[letter] == null)
                FORMS[letter] = new char[4];
            // The first form listed for a letter is kept.
            if (FORMS[letter][form] == 0)
                FORMS[letter][form] = (char) cp;
        }
    }

    /**
     * One slot per BMP character, null for characters without forms; each entry present holds four
     * forms indexed by form code.
     */
    private static final char[][] FORMS = new char[0x10000][];

    static
    {
        // The FE70 block is scanned first, so where both blocks give a form for the same letter
        // and form code, the FE70 form is the one kept.
        addForms(0xFE70, 0xFEFF);
        addForms(0xFB50, 0xFDFF);
    }
}
