/*
 * Walks the argument tokens once, skipping white space and keeping the text of the single
 * identifier or string token. A second token, or a token of any other type, ends the walk with
 * null.
 */
package com.drarorel.tika.asp.words;

/**
 * Parses the argument of the CSS :lang() pseudo-class: one language tag, given as an identifier
 * (type 0) or a string (type 14), such as "en" or "en-US". White space tokens are ignored.
 */
final class LangParser
{
    private final TokenList arguments;

    LangParser(TokenList arguments)
    {
        this.arguments = arguments;
    }

    /**
     * The language tag, or null when the argument is not exactly one identifier or string.
     */
    final String parseLanguage()
    {
        String language = null;
        for (Token token : arguments)
        {
            // Type 18 is white space.
            if (token.getType() == 18)
                continue;
            if (language != null || (token.getType() != 0 && token.getType() != 14))
                return null;
            language = token.getText();
        }
        // When there are no argument tokens, or only white space, language stays null and null is
        // returned.
        return language == null || language.length() == 0 ? null : language;
    }
}
