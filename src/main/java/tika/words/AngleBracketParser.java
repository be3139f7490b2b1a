package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.MessageFormatter;

/**
 * Container whose indent characters are '>'. It keeps no body, tail or suffix text of its own.
 */
final class AngleBracketParser extends ElementContainer {
    @Override
    final boolean matchesAt(String line, int offset) {
        // An empty indent means no '>' was found. A prefix wider than 3 is also rejected.
        if (!matchesPrefix(line, offset))
            return false;

        // we need at least one angle bracket at line beginning
        if (getIndent().length() == 0)
            return false;

        if (getPrefixWidth() > 3)
            return false;

        return true;
    }

    @Override
    final boolean dispatch(Element3 content) {
        switch (content.getType()) {
        case 0x0F:
            // Rule lines are always reported as handled, but those without text are dropped.
            RuleLineToken ruleLine = (RuleLineToken) content;

            // add it only if it carries text
            if (ruleLine.getTextList().size() > 0)
                addChild(content);

            return true;

        default:
            // content of type 0x0A is replaced by a new FieldStateHandler
            Element3 tmp = content.getType() == 0x0A
                ? new FieldStateHandler()
                : content;

            // A type 0x0A element is never added itself; a new FieldStateHandler takes its place.
            // Markers use 0x10, this container's own type.
            addChild(tmp).activateMarkers((byte) 0x10);

            return true;
        }
    }

    @Override
    protected final String readIndent(String line, int parentIndentLen) {
        String indent = super.readIndent(line, parentIndentLen);

        // now let's see if we have a space char right there...
        if (indent.length() > 0) {
            // One space right after the '>' run joins the indent. For example, with parent indent
            // 0, "> a" gives the indent "> ".
            int pos = parentIndentLen + indent.length();
            if (pos < line.length() && CharUtils.isSpace(line.charAt(pos)))
                // ...and we have a space char right there
                indent = MessageFormatter.format("{0}{1}", indent, line.charAt(pos));
        }

        return indent;
    }

    @Override
    protected final String readBody(String line, int indentLen, int limitPos) {
        return "";
    }

    @Override
    protected final String readTail(String line, int indentLen, int maxIndentLen) {
        return "";
    }

    @Override
    protected final String readSuffix(String line, int parentIndentLen) {
        return "";
    }

    @Override
    protected final boolean isIndentChar(char ch) {
        return ch == '>';
    }

    @Override
    final byte getType() {
        return 0x10;
    }

    @Override
    final int getWidth() {
        return 3;
    }

    @Override
    protected final int getMaxIndentWidth() {
        return 1;
    }
}
