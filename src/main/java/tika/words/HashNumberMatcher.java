/*
 * Accepts a line marker whose indent, built from the characters isIndentChar allows (only '#'), is
 * 1 to 6 long with a prefix width of at most 3. The body must be empty or begin with a delimiter.
 * On a match, the body is stored and the indent length becomes the level.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

final class HashNumberMatcher extends NestedLevelBlock {
    @Override
    byte getType() {
        return 14;
    }

    @Override
    boolean matchesAt(String originalText, int currentPos) {
        if (!parseParts(originalText, currentPos)) {
            return false;
        }
        if (getPrefixWidth() > 3) {
            return false;
        }
        if ((getIndent().length() <= 0) || (getIndent().length() > 6)) {
            return false;
        }
        // An empty body is accepted: an indent of "###" with nothing after it matches at level 3.
        if ((getBody().length() > 0)
                && (!StringUtil.isDelimiter(getBody().charAt(0)))) {
            return false;
        }
        CollectionUtil.addItem(getTextList(), getBody());
        setLevel(getIndent().length());
        return true;
    }

    @Override
    protected boolean isIndentChar(char c) {
        if (c == '#') {
            return true;
        }
        return false;
    }
}
