/*
 * Checks the joining type and a shaped form of one Arabic letter.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Shaping data of Arabic letters. */
class ArabicCharInfoTest {
    @Test
    void yehWithHamzaJoinsOnBothSidesAndHasAFinalForm() {
        // U+0626 ARABIC LETTER YEH WITH HAMZA ABOVE, a letter of ordinary Arabic text.
        assertEquals(2, ArabicCharInfo.getJoiningType('\u0626'));
        // Form 2 is asked for, and the expected character is this letter's final presentation
        // form.
        assertEquals('\uFE8A', ArabicCharInfo.getShapedForm('\u0626', 2));
    }
}
