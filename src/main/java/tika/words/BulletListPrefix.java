/*
 * Recognises a bullet list marker made of '-', '+' or '*' at a given position in a line. After
 * parseParts splits the text, the match is rejected if the marker is empty, if the prefix is wider
 * than 3, or if the marker's last character is not whitespace while more text follows. On success
 * it records action 3 and a list index taken from the marker's first character.
 */
package tika.words;

import tika.words.internal.CharUtils;

final class BulletListPrefix extends ListItemNode {
    @Override
    final boolean matchesAt(String s, int start) {
        if (!parseParts(s, start)) {
            return false;
        }
        if (getIndent().length() == 0) {
            return false;
        }
        if (getPrefixWidth() > 3) {
            return false;
        }
        char lastChar;
        // The whitespace check is skipped only when the marker reaches the end of s.
        if (start + getIndent().length() < s.length() && !CharUtils.isWhitespace(lastChar = getIndent().charAt(getIndent().length() - 1))) {
            return false;
        }
        setAction(3);
        setListIndex(MarkdownUtils.delimiterPriority(getIndent().charAt(0)));
        return true;
    }

    @Override
    protected final boolean isIndentChar(char c) {
        if (c != '-' && c != '+' && c != '*') {
            return false;
        }
        return true;
    }

    @Override
    final int getMaxDepth() {
        // For example, with a prefix width of 1 and an indent width of 1, the depth is 1 + max(2,
        // 1) = 3. The first child's prefix length is added unless there are no children or that
        // child has type 20.
        int depth = this.getPrefixWidth() + Math.max(2, this.getIndentWidth());
        if (!this.isEmpty() && this.getChild(0).getType() != 20) {
            depth += this.getChild(0).getPrefixLength();
        }
        return depth;
    }

    @Override
    final byte getType() {
        return 22;
    }

    @Override
    protected final int getMaxIndentWidth() {
        return 1;
    }
}
