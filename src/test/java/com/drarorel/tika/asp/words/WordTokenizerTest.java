/*
 * Tokenizes a two-word text and checks that the tokens' words, joined in order, give back the
 * whole text.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Tokens of a text for a word-level comparison. */
class WordTokenizerTest {
    @Test
    void tokensCoverTheWordsAndTheSpaceBetweenThem() throws Exception {
        // Two words and a space: edits are cut from the text by summing token lengths.
        WordTokenizer tokens = new WordTokenizer("quick brown", new HashMap<String, Integer>(),
                new CompareContext(null, null, new CompareOptions()));
        StringBuilder text = new StringBuilder();
        // Edits are cut from the text by summing token lengths, so the pieces must cover all 11
        // characters, the space included.
        for (int i = 0; i < tokens.getCount(); i++)
            text.append(tokens.getEntry(i).word);

        assertEquals("quick brown", text.toString());
    }
}
