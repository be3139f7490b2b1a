package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class IndexListValue extends MultiValueField {

    @Override
    final boolean matches(String text, int startIndex) {
        if (!parse(text, startIndex)) return false;
        if (getMarkerWidth() <= 3) return false;
        if (MessageFormatter.isBlank(getBody())) return false;
        NodeUtils.addTo(getTextParts(), getBody());
        return true;
    }

    @Override
    final boolean accepts(MarkdownNode node) {
        switch (node.getType()) {
            case 12:
                return false;
            case 20:
                NodeUtils.addTo(getTextParts(), node.getBody());
                enableAllOfType((byte) 16);
                return true;
            case 10:
                if (!hasMarkerChild()) {
                    NodeUtils.addTo(getTextParts(), StringUtil2.substringFrom(node.getBody(), ESCAPE_SIZE));
                    return true;
                }

                if (findEnabledOfType((byte) 16, false) == null) {
                    disableLeadingOfType((byte) 16);
                    return false;
                }

                enableAllOfType((byte) 16);
                NodeUtils.addTo(getTextParts(), StringUtil2.substringFrom(node.getBody(), ESCAPE_SIZE));
                return true;
            default: return super.accepts(node);
        }
    }

    @Override
    final byte getType() { return 20; }

    @Override
    final int getLeadingWidth() {
        return getMarkerWidth() + getBodyWidth();
    }

    @Override
    protected final String parseLeadingSpace(String stringText, int startIndex) {
        return "";
    }

    @Override
    protected final String parseTrailingSpace(String stringText, int startIndex) {
        return "";
    }

    @Override
    protected final String parseTrailer(String stringText, int startIndex, int unusedLength) {
        return "";
    }

    @Override
    protected final boolean isMarkerChar(char ch) {
        return ch == ' ' || ch == '\t';
    }

    @Override
    protected final int getMaxMarkerWidth() { return 4; }

    @Override
    protected final String joinTextParts() {
        return MessageFormatter.removeChar(super.joinTextParts(), '\u000B');
    }

    private static final int ESCAPE_SIZE = 4;
}
