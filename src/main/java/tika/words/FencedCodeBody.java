/*
 * Recognizes a fenced code block opener and collects the lines that follow until a matching
 * closing fence. matchesAt accepts a line whose fence, taken from getIndent, is three or more
 * copies of one backtick or tilde, and records the first word of the rest as the info string.
 * dispatch then decides for each following child whether it is code text, something the block
 * rejects, or the closing fence.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class FencedCodeBody extends MultiLineText {
    @Override
    final boolean matchesAt(String text, int position) {
        if (!parseParts(text, position)) {
            return false;
        }

        if (getIndent().length() < 3) {
            return false;
        }

        if (getPrefixWidth() > 3) {
            return false;
        }

        // The fence must consist of one repeated character only.
        if (StringUtil.indexOfNot(getIndent(), getIndent().charAt(0), 1) != -1) {
            return false;
        }

        // A backtick fence may not have a backtick (code 96) anywhere in the rest of the line;
        // tilde fences have no such limit.
        if (getIndent().charAt(0) == '`') {
            if (getBody().indexOf(96) != -1) {
                return false;
            }
        }

        // Keeps only the first word, so a rest of " java title " becomes "java".
        infoString = MessageFormatter.trim(getBody());
        int infoStringLength;
        if ((infoStringLength = StringUtil.indexOfWhitespace(infoString)) != -1) {
            infoString = infoString.substring(0, 0 + infoStringLength);
        }

        return true;
    }

    @Override
    final boolean dispatch(Element3 child) {
        switch (child.getType()) {
            // Text lines are appended with the block's prefix width of indent removed, and the
            // block stays open.
            case 10:
            case 12:
                CollectionUtil.add(getTextList(), StringUtil.removeIndent(child.getBody(), getPrefixWidth()));
                activateMarkers((byte) 16);
                return true;

            case 14:
            case 15:
            case 16:
            case 20:
                child.setAction(2);
                return false;

            // A nested fence closes the block only if it is at least as long, uses the same
            // character and has no info string: ```` closes a ``` block, but ~~~ or ```java does
            // not.
            case 21:
                if (child.getIndent().length() >= getIndent().length()) {
                    if (getIndent().charAt(0) == child.getIndent().charAt(0)) {
                        if (((FencedCodeBody) child).infoString.length() > 0) {
                            child.setAction(2);
                            return false;
                        }

                        close();
                        return true;
                    }
                }

                child.setAction(2);
                return false;

            default:
                return super.dispatch(child);
        }
    }

    @Override
    protected final String readTail(String text, int position, int length) {
        return "";
    }

    @Override
    protected final boolean isIndentChar(char value) {
        if ((value != '`') && (value != '~')) {
            return false;
        }

        return true;
    }

    @Override
    final byte getType() {
        return 21;
    }

    private String infoString;

    final String getInfoString() {
        return infoString;
    }
}
