/*
 * Shapes the characters of the inherited layoutContext into textBuilder in two passes, which build
 * runs in this order. classifyJoining gives each character a contextual form from its joining type
 * and from the last joining character. applyLigatures then appends each character's shaped form
 * and writes a lam followed by an alef variant as one lam-alef ligature, chosen by the lam's form
 * from the first pass.
 */
package com.drarorel.tika.asp.words;

final class ArabicLigatureShaper extends AbstractCharWriter
{
    ArabicLigatureShaper(ShapingContext context)
    {
        super(context);
    }

    @Override
    final void build()
    {
        this.applyLigatures(this.classifyJoining());
    }

    // Resulting forms: 0 initial, 1 medial, 2 final, 3 isolated.
    private int[] classifyJoining()
    {
        int[] array = new int[this.layoutContext.getLength()];
        int prevJoiningType = 4;
        int prevForm = 3;
        int prevIndex = 0;
        char prevChar = this.layoutContext.charAt(0);
        for (int i = 0; i < this.layoutContext.getLength(); ++i)
        {
            final char charAt = this.layoutContext.charAt(i);
            final int joiningType = com.drarorel.tika.asp.words.internal.ArabicCharInfo.getJoiningType(charAt);
            // A character joins only if its type is 0, 2 or 3, the last joining character's type
            // is 1, 2 or 3, and the previous character is not a zero-width non-joiner; the
            // starting type of 4 therefore makes the first character isolated.
            if (joiningType != 0 && joiningType != 2 && joiningType != 3
                    || prevJoiningType != 1 && prevJoiningType != 2 && prevJoiningType != 3 || prevChar == '\u200c')
            {
                if (joiningType != 5)
                {
                    array[i] = 3;
                    prevForm = 3;
                    prevJoiningType = joiningType;
                    prevIndex = i;
                }
                else
                {
                    // Type 5 characters stay isolated but do not become the last joiner, so the
                    // characters on either side of them can still join.
                    array[i] = 3;
                }
            }
            else
            {
                // Joining upgrades the last joiner, isolated to initial and final to medial; three
                // type-2 characters go 3, then 0,2, then 0,1,2.
                if (prevForm == 3 && (prevJoiningType == 2 || prevJoiningType == 1))
                {
                    array[prevIndex] = 0;
                }
                else if (prevForm == 2 && prevJoiningType == 2)
                {
                    array[prevIndex] = 1;
                }
                array[i] = 2;
                prevForm = 2;
                prevJoiningType = joiningType;
                prevIndex = i;
            }
            prevChar = charAt;
        }
        return array;
    }

    private void applyLigatures(final int[] array)
    {
        char c = '\uffff';
        int i = 0;
        int length = 0;
        for (int j = 0; j < this.layoutContext.getLength(); ++j)
        {
            final char charAt = this.layoutContext.charAt(j);
            final int joiningType = com.drarorel.tika.asp.words.internal.ArabicCharInfo.getJoiningType(charAt);
            // A pending lam is dropped when the next character is neither an alef variant nor of
            // type 5, or when a zero-width non-joiner appears.
            if ((c == '\u0644') && charAt != '\u0627' && charAt != '\u0622' && charAt != '\u0623' && charAt != '\u0625' && joiningType != 5
                    || charAt == '\u200c')
                c = '\uffff';
            if (charAt == '\u0644')
            {
                // Records the lam's index, to read its form later, and the builder length before
                // its shaped form is appended; writeCharRun receives that length if an alef
                // follows.
                c = charAt;
                i = j;
                length = this.textBuilder.getLength();
            }
            if (c == '\u0644')
            {
                // A medial lam takes the final-form ligatures and an initial lam takes the
                // isolated-form ones; a lam in any other form gets no ligature.
                if (array[i] == 1)
                {
                    switch (charAt)
                    {
                        case '\u0622':
                            // Setting c to the ligature ends the pending lam, and continue skips
                            // appending the alef.
                            this.writeCharRun('\ufef6', length, j);
                            c = '\ufef6';
                            continue;
                        case '\u0623':
                            this.writeCharRun('\ufef8', length, j);
                            c = '\ufef8';
                            continue;
                        case '\u0625':
                            this.writeCharRun('\ufefa', length, j);
                            c = '\ufefa';
                            continue;
                        case '\u0627':
                            this.writeCharRun('\ufefc', length, j);
                            c = '\ufefc';
                            continue;
                    }
                }
                else if (array[i] == 0)
                {
                    switch (charAt)
                    {
                        case '\u0622':
                            this.writeCharRun('\ufef5', length, j);
                            c = '\ufef5';
                            continue;
                        case '\u0623':
                            this.writeCharRun('\ufef7', length, j);
                            c = '\ufef7';
                            continue;
                        case '\u0625':
                            this.writeCharRun('\ufef9', length, j);
                            c = '\ufef9';
                            continue;
                        case '\u0627':
                            this.writeCharRun('\ufefb', length, j);
                            c = '\ufefb';
                            continue;
                    }
                }
            }
            // Characters not merged into a ligature, the lam included, are appended in their
            // classified form along with their source index.
            final char shaped = com.drarorel.tika.asp.words.internal.ArabicCharInfo.getShapedForm(charAt, array[j]);
            this.textBuilder.append(shaped, j);
        }
        this.textBuilder.flush();
    }
}
