/*
 * Recognises a run of text as an autolink and renders it, and holds the static checks that decide
 * whether a span of text is a URL or an email address. getText wraps the run's text in angle
 * brackets, while rendering passes the bare text to the renderer's builder together with an href
 * that gets a mailto: prefix for email-like text. Each validator takes inclusive start and end
 * indexes into one string and hands narrower ranges on: isLinkText to isUrl or isEmailAddress,
 * then to the scheme, local-part and domain-label checks.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Renders a link.
 */
final class HyperlinkRun extends ElementContainer {
    /**
     * Returns false for every text and position, so no position test ever matches this run.
     */
    @Override
    final boolean matchesAt(String text, int pos) {
        return false;
    }

    /**
     * Accepts every child: it is appended and true is returned.
     */
    @Override
    final boolean dispatch(Element3 child) {
        isActive();
        addChild(child);
        return true;
    }

    @Override
    final void accept(MarkdownWordRenderer renderer) throws Exception {
        // The builder gets super.getText(), the text without the angle brackets that this class's
        // getText adds, plus the href from getHref.
        renderer.enterNode(this);
        renderer.getBuilder().insertHyperlink(
            super.getText(), getHref(), false);
        renderer.exitNode(this);
    }

    /**
     * Tests only the characters strictly between the fragments, from one past left's end to one
     * before right's start, read from left's text.
     */
    static boolean isEmailBetween(Fragment left, Fragment right) {
        left.endsBefore(right);
        return isLinkText(left.getText(), left.getEnd() + 1, right.getStart() - 1);
    }

    static boolean isLinkText(String text, int start, int end) {
        return (isUrl(text, start, end) || isEmailAddress(text, start, end));
    }

    private static boolean isUrl(String text, int start, int end) {
        if (start >= 0) {
            text.length();
        }
        if (end >= 0) {
            text.length();
        }
        int pos;
        if ((pos = MessageFormatter.indexOf(text, ':', start, end - start + 1))
            == -1) {
            return false;
        }
        if (isUrlScheme(text, start, pos - 1) == false) {
            return false;
        }
        char ch;
        for (int i = pos + 1; i <= end; i++) {
            if (MarkdownUtils.isWhitespace(ch = text.charAt(i))
                || ch == '<' || ch == '>') {
                return false;
            }
        }
        return true;
    }

    /**
     * The last character may not be '@' or '.'. The first '@' splits the local part from the
     * domain, and the domain is cut at each '.' into labels that must each pass isDomainLabel.
     */
    private static boolean isEmailAddress(String text, int start, int end) {
        if (start >= 0) {
            text.length();
        }
        if (end >= 0) {
            text.length();
        }
        int length, pos;
        if ((length = end - start + 1) <= 0) {
            return false;
        }
        char ch;
        if ((ch = text.charAt(end)) == '@' || ch == '.') {
            return false;
        }
        if ((pos =
            MessageFormatter.indexOf(text, '@', start, length)) == -1) {
            return false;
        }
        if (isEmailLocalPart(text, start, pos - 1) == false) {
            return false;
        }
        for (int i = pos + 1; i <= end; i = pos + 2) {
            if ((pos = MessageFormatter.indexOf(text, '.', i, end - i + 1))
                == -1) {
                pos = end;
            } else {
                pos--;
            }
            if (isDomainLabel(text, i, pos) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * A scheme is 2 to 32 characters long, starts with a letter and goes on with letters, digits,
     * '.', '+' or '-'.
     */
    private static boolean isUrlScheme(String text, int start, int end) {
        if (start >= 0) {
            text.length();
        }
        if (end >= 0) {
            text.length();
        }
        int length;
        if ((length = end - start + 1) < 2 || length > 32) {
            return false;
        }
        if (StringUtil.isLetter(text.charAt(start)) == false) {
            return false;
        }
        for (int i = start + 1; i <= end; i++) {
            if (StringUtil.isLetterOrDigit(text.charAt(i))) {
                continue;
            }
            if (ArrayUtil.contains(schemeSymbols, text.charAt(i))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * An empty range returns true. A leading dot is rejected before the loop, so text.charAt(i -
     * 1) is read only for i past start, where it catches two dots in a row.
     */
    private static boolean isEmailLocalPart(String text, int start, int end) {
        if (start >= 0) {
            text.length();
        }
        if (end >= 0) {
            text.length();
        }
        int length;
        if ((length = end - start + 1) <= 0) {
            return true;
        }
        if (text.charAt(start) == '.') {
            return false;
        }
        char ch;
        for (int i = start; i <= end; i++) {
            if (StringUtil.isLetterOrDigit(ch = text.charAt(i))) {
                continue;
            }
            if (ArrayUtil.contains(localPartSymbols, ch)) {
                if (ch == '.' && text.charAt(i - 1) == '.') {
                    return false;
                }
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * A label is 1 to 63 letters, digits or hyphens, must start with a letter or digit and may not
     * end with a hyphen.
     */
    private static boolean isDomainLabel(String text, int start, int end) {
        if (start >= 0) {
            text.length();
        }
        if (end >= 0) {
            text.length();
        }
        int length;
        if ((length = end - start + 1) <= 0 || length > 63) {
            return false;
        }
        if (StringUtil.isLetterOrDigit(text.charAt(start)) == false) {
            return false;
        }
        if (text.charAt(end) == '-') {
            return false;
        }
        for (int i = start + 1; i <= end; i++) {
            if (StringUtil.isLetterOrDigit(text.charAt(i)) == false
                && text.charAt(i) != '-') {
                return false;
            }
        }
        return true;
    }

    @Override
    final byte getType() {
        return 6;
    }

    @Override
    final int getWidth() {
        return 1;
    }

    @Override
    final String getText() {
        return MessageFormatter
            .format("{0}{1}{2}", '<', super.getText(), '>');
    }

    private String getHref() {
        if (hasAtSign()) {
            return
                MessageFormatter
                    .format("mailto:{0}", super.getText());
        } else {
            return super.getText();
        }
    }

    private boolean hasAtSign() {
        boolean hasAtSign = false;
        char ch;
        for (int i = 0; i < super.getText().length(); i++) {
            switch (ch = super.getText().charAt(i)) {
                case ':':
                    return false;
                case '@':
                    hasAtSign = true;
                    break;
            }
        }
        return hasAtSign;
    }

    private static char[] localPartSymbols = new char[] { '.', '+',
        '-', '!', '#', '$', '%', '&', '\'', '*', '/', '=', '?', '^', '_',
        '`', '{', '|', '}', '~' };
    private static char[] schemeSymbols = new char[] { '.', '+', '-' };
}
