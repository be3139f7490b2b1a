package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.drarorel.tika.asp.words.internal.Encodings;
import org.junit.jupiter.api.Test;

/** Finding the break points of a word with a hyphenation dictionary. */
class HyphenatorTest {
    @Test
    void wholeWordKeepsDictionaryMinimumAndNoBreakAtApostrophe() {
        Hyphenator hyphenator = new Hyphenator(new String[] {"LEFTHYPHENMIN 3", "n1i"}, Encodings.getDefault(), null);
        // "un-ity's" is below the left minimum of 3 and "unity-'s" breaks next to the apostrophe.
        assertArrayEquals(new int[7], hyphenator.hyphenate("unity's", false, false).getHyphenPoints());
    }
}
