/*
 * Matches a heading line opened by a run of '#' characters, and records its text and level.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class HashMarkParser extends HeadingBlock {
    @Override
    final boolean matches(String corpus, int start) {
        if (!parse(corpus, start)) return false;
        if (getLeadingSpaceWidth() > 3) return false;

        // Mark has maximum 6 chars
        if (!(getMarker().length() > 0 && getMarker().length() <= 6))
            return false;

        // if empty rest is ok, otherwise it must start with whitespace
        if (getBody().length() > 0 && !com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(getBody().charAt(0)))
            return false;
        NodeUtils.addItem(
                getTextParts(), getBody()
        );
        // The level is the marker length, so "###" gives level 3.
        setLevel(getMarker().length());
        return true;
    }


    @Override
    protected final boolean isMarkerChar(char chr) {
        if (chr == '#') return true;
        return false;
    }

    @Override
    final byte getType() {
        return 14;
    }
}
