package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AutoHyperlink extends MarkdownContainerNode
{

    @Override
    final byte getType()
    {
        return 6;
    }

    @Override
    final int getKind()
    {
        return 1;
    }

    @Override
    final String getText()
    {
        return MessageFormatter.format("{0}{1}{2}", Character.valueOf('<'), super.getText(), Character.valueOf('>'));
    }

    private String getHyperlinkTarget()
    {
        if (needsMailtoPrefix())
            return MessageFormatter.format("mailto:{0}", super.getText());
        return super.getText();
    }

    private boolean needsMailtoPrefix()
    {
        boolean hasAt = false;
        for (int i = 0; i < super.getText().length(); i++)
        {
            char ch = super.getText().charAt(i);
            switch (ch)
            {
                case ':': return false;
                case '@': hasAt = true; break;
                default: break;
            }
        }
        return hasAt;
    }

    @Override
    final boolean matches(String str, int startIndex)
    {
        return false;
    }

    /**
     * Every offered node is appended as a child and accepted.
     */
    @Override
    final boolean accepts(MarkdownNode node)
    {
        isEnabled();
        appendChild(node);
        return true;
    }

    /**
     * The display text is the bare text without brackets, and the target comes from
     * getHyperlinkTarget; enterNode and exitNode surround the insertion.
     */
    @Override
    final void writeTo(MarkdownWordWriter renderer) throws Exception
    {
        renderer.enterNode(this);
        renderer.getBuilder().insertHyperlink(super.getText(), getHyperlinkTarget(), false);
        renderer.exitNode(this);
    }

    /**
     * Tests the characters strictly between the two tags: if openTag ends at 3 and closeTag starts
     * at 10, positions 4 to 9 of the opening tag's text are checked.
     */
    static boolean isEmailRange(MatchNode openTag, MatchNode closeTag)
    {
        openTag.endsBefore(closeTag);

        String url = openTag.getText();

        int start = openTag.getEnd() + 1;
        int end = closeTag.getStart() - 1;

        return isValidAddress(url, start, end);
    }

    static boolean isValidAddress(String url, int start, int end)
    {
        if (isSchemeAddress(url, start, end))
            return true;

        if (isEmailAddress(url, start, end))
            return true;

        return false;
    }

    /**
     * The text before the first ':' must pass isLocalPart, and the rest may be anything but
     * whitespace or angle brackets, empty included. "ab:" passes, while "a:x" fails because a
     * one-letter scheme is too short.
     */
    private static boolean isSchemeAddress(String str, int start, int end)
    {
        if (start >= 0) str.length();
        if (end >= 0) str.length();
        int index;
        if ((index = StringUtil2.indexOf(str, ':', start, end - start + 1)) == -1) return false;
        if (!isLocalPart(str, start, index - 1)) return false;

        for (int i = index + 1; i <= end; i++)
        {
            char c = str.charAt(i);
            if (MarkdownUtils.isWhitespace(c) || c == '<' || c == '>')
                return false;
        }
        return true;
    }

    /**
     * Splits at the first '@': the part before it goes to isDomain, which accepts an empty part,
     * and the part after is checked label by label between dots. A range ending in '@' or '.' is
     * rejected before the search.
     */
    private static boolean isEmailAddress(String str, int start, int end)
    {
        if (start >= 0) str.length();
        if (end >= 0) str.length();
        int length = end - start + 1;
        if (length <= 0) return false;
        if (str.charAt(end) == '@' || str.charAt(end) == '.')
            return false;
        int index;
        if ((index = StringUtil2.indexOf(str, '@', start, length)) == -1) return false;
        if (!isDomain(str, start, index - 1)) return false;

        for (int i = index + 1; i <= end; i++)
        {
            int dotIndex;
            if ((dotIndex = StringUtil2.indexOf(str, '.', i, end - i + 1)) == -1)
                dotIndex = end;     // last label
            else
                dotIndex--;
            if (!isDomainLabel(str, i, dotIndex)) return false;
            i = dotIndex + 1;
        }
        return true;
    }

    /**
     * Used for the scheme: 2 to 32 characters, starting with a letter, followed by letters, digits
     * or schemeChars. "http" passes and "1http" fails.
     */
    private static boolean isLocalPart(String str, int start, int end)
    {
        if (start >= 0) str.length();
        if (end >= 0) str.length();
        int length = end - start + 1;
        if (length < 2 || length > 32)
            return false;

        if (!Character.isLetter(str.charAt(start)))
            return false;

        for (int i = start + 1; i <= end; i++)
        {
            if (!Character.isLetterOrDigit(str.charAt(i)) && !ArrayUtils.contains(schemeChars, str.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Used for the part before '@': an empty part is accepted, the first char may not be '.',
     * every char must be a letter, a digit or one of localPartChars, and no two dots may be
     * adjacent.
     */
    private static boolean isDomain(String str, int start, int end)
    {
        if (start >= 0) str.length();
        if (end >= 0) str.length();
        int length = end - start + 1;
        if (length <= 0) return true; // no domain part

        if (str.charAt(start) == '.')   // leading dot not allowed
            return false;

        for (int i = start; i <= end; i++)
        {
            char c = str.charAt(i);
            if (!Character.isLetterOrDigit(c) && !ArrayUtils.contains(localPartChars, c))
                return false;
            // Reading i - 1 never goes before start, because a '.' at start was already rejected.
            if (c == '.' && str.charAt(i - 1) == '.')
                return false;
        }
        return true;
    }

    /**
     * A label is 1 to 63 letters, digits or hyphens, starts with a letter or digit and does not
     * end with a hyphen. "ab-c" passes, while "-ab" and "ab-" fail.
     */
    private static boolean isDomainLabel(String str, int start, int end)
    {
        if (start >= 0) str.length();
        if (end >= 0) str.length();
        final int MAX_DOMAIN_LABEL_LENGTH = 63;
        int length = end - start + 1;
        if (length <= 0 || length > MAX_DOMAIN_LABEL_LENGTH) return false;
        if (!Character.isLetterOrDigit(str.charAt(start))) return false;
        if (str.charAt(end) == '-') return false;        // must not end with a hyphen

        for (int i = start + 1; i <= end; i++)
        {
            if (!Character.isLetterOrDigit(str.charAt(i)) && str.charAt(i) != '-')
                return false;
        }
        return true;
    }

    private static char[] localPartChars = new char[] { '.', '+', '-', '!', '#', '$', '%', '&', '\'', '*', '/', '=', '?', '^', '_', '`', '{', '|', '}', '~' };
    private static char[] schemeChars = new char[] { '.', '+', '-' };
}
