/*
 * Holds a text string and writes it into markup output with the markup-special characters escaped,
 * and also keeps a flag for whether its white space must be kept. The constructor passes the text
 * to checkNotNull before storing it. applyWhitespace sets the flag, isPreserveSpace reports it,
 * and hasContent answers from the text alone through CssValueParser.containsNonWhitespace.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class EscapedText
extends HtmlNode
{
    EscapedText (String text) {
        MessageFormatter.checkNotNull(text);

        this.text = text;
    }

    @Override
    final void writeTo (StringBuilder sb, XmlNamespaceContext context) {
        // Only <, > and & and U+00A0 are replaced, and quotes pass through. For example, a<b & c
        // becomes a&lt;b &amp; c.
        for (int charIx = 0; charIx < text.length(); charIx ++)
            switch (text.charAt(charIx)) {
                case '<':
                    NodeUtils.append(sb, "&lt;");
                    break;
                case '>':
                    NodeUtils.append(sb, "&gt;");
                    break;
                case '&':
                    NodeUtils.append(sb, "&amp;");
                    break;
                case '\u00a0':
                    // Non-breaking space as a numeric character reference
                    NodeUtils.append(sb, "&#xa0;");
                    break;
                default:
                    sb.append(text.charAt(charIx));
                    break;
            }
    }

    @Override
    final boolean isCollapsible () { return false; }

    @Override
    final boolean isPreserveSpace () { return preserveSpace; }

    final String getText () { return text; }

    /**
     * Text has content when it holds a character other than white space.
     */
    @Override
    public final boolean hasContent () { return CssValueParser.containsNonWhitespace(text, true); }

    /**
     * With trim false nothing changes and the flag keeps its previous value. With preserve true
     * the flag is set. Otherwise the flag is true only when the text holds a character other than
     * white space, so text of two spaces ends with false. Every path returns true.
     */
    @Override
    protected final boolean applyWhitespace (boolean trim, boolean preserve) {
        if (! trim)
            return true;
        if (preserve) {
            MessageFormatter.checkNotNull(text);
            preserveSpace = true;
        } else
            preserveSpace = CssValueParser.containsNonWhitespace(text, true);
        return true;
    }

    private String text;
    /**
     * Stays false until applyWhitespace is called with trim true.
     */
    private boolean preserveSpace;
}
