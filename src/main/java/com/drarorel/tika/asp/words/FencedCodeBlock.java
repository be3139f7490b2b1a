/*
 * Recognizes a fenced code block line. matches accepts a run of at least three identical backtick
 * or tilde markers with at most three leading spaces and keeps the first word of the rest as the
 * language. accepts adds following content lines until a fence closes the block.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FencedCodeBlock extends MultiValueField
{
    @Override
    final boolean matches(String tran, int t)
    {
        // parse supplies the marker, the leading space width and the body that the checks below
        // rely on.
        if (!parse(tran, t)) return false;

        // 长度>= 3个marker字符
        // Length >= 3 of the marker chars.
        if (getMarker().length() < 3) return false;

        // 最多3个前导空格
        // At most 3 leading spaces.
        if (getLeadingSpaceWidth() > 3) return false;

        // marker字母为同一个
        // The marker consists of one repeated character.
        if (StringUtil2.indexOfNot(getMarker(), getMarker().charAt(0), 1) != -1) return false;

        // 第一个标记（反引号）不能出现在语言中。
        // The first marker(backtick) cannot be present in the language.
        if (getMarker().charAt(0) == '`')
            if (getBody().indexOf('`') != -1) return false;

        // The language is taken from the trimmed body.
        this.language = MessageFormatter.trim(getBody());

        int k;
        // Keeps only the first word. For example, a body of "  java title" trims to "java title"
        // and becomes "java".
        if ((k = StringUtil2.indexOfWhitespace(this.language)) != -1)
            this.language = this.language.substring(0, 0 + k);

        return true;
    }

    @Override
    final boolean accepts(MarkdownNode l)
    {
        switch (l.getType())
        {
            case 10:
            case 12:
                // Content lines have up to the opening fence's indent width removed before they
                // are stored.
                NodeUtils.addLine(getTextParts(), StringUtil2.removeIndent(l.getBody(), getLeadingSpaceWidth()));
                enableAllOfType((byte) 16);
                return true;
            case 14:
            case 15:
            case 16:
            case 20:
                // Lines of these types are refused and marked with action 2.
                l.setAction(2);
                return false;
            case 21:
                // Another fence closes this block only if it is at least as long, uses the same
                // character and has no language. For example, ``` closes ```, but ~~~ or a fence
                // with a language does not.
                if (l.getMarker().length() < getMarker().length()
                        || getMarker().charAt(0) != l.getMarker().charAt(0))
                {
                    l.setAction(2);
                    return false;
                }
                else if (((FencedCodeBlock)l).language.length() > 0)
                {
                    l.setAction(2);
                    return false;
                }
                else
                {
                    close();
                    return true;
                }
        }
        return super.accepts(l);
    }

    /**
     * Always an empty trailer.
     */
    @Override protected final String parseTrailer(String val, int s, int len) { return ""; }

    @Override protected final boolean isMarkerChar(char c) { return c == '`' || c == '~'; }

    @Override final byte getType() { return 21; }

    final String getLanguage() { return this.language; }

    private String language;
}
