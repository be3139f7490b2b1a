/*
 * Treats one fixed character as a list label. A regex, built once in the constructor, recognises
 * text that starts with that character followed by one more character. Every label, text and
 * number this class produces is that character alone.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

abstract class CharSeparatorToken extends ListPattern
{
    protected CharSeparatorToken(final char separator) {
        this(separator, false);
    }
    
    protected CharSeparatorToken(final char separator, final boolean singleByteLabel) {
        super(true, false, 23);
        this.separator = separator;
        // The pattern is anchored at the start of the text and needs exactly one following
        // character: only whitespace when singleByteLabel is set, otherwise whitespace or a word
        // character.
        final String labelTokenRegex = singleByteLabel ? "\\s" : "(\\w|\\s)";
        this.separatorPattern = new RegexPattern(MessageFormatter.format("^\\u{0:X4}{1}", Integer.valueOf(this.separator), labelTokenRegex), 0);
    }
    
    @Override
    final ListMatch matchLabel(final String text) {
        final RegexMatcher matcher = this.separatorPattern.match(text);
        if (matcher.isFound()) {
            // The label and the matched text are both the separator itself, so a separator '-'
            // with text "- item" yields the labels {"-"}.
            final String[] labels = new String[] { Character.toString(this.separator) };
            return new ListMatch(labels, labels[0]);
        }
        return null;
    }
    
    @Override
    final boolean matches(final String text) {
        // Only the one-character string equal to the separator matches; empty or longer text gives
        // false.
        return text.length() == 1 && text.charAt(0) == this.separator;
    }
    
    @Override
    final String extractText(final String label) {
        return Character.toString(this.separator);
    }
    
    @Override
    final String formatNumber(final int index) {
        return Character.toString(this.separator);
    }
    
    private char separator;
    private RegexPattern separatorPattern;
}
