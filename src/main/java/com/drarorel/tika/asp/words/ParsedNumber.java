/*
 * Parses a string once, in the constructor, into trimmed text, a count of leading digits, the
 * length of the digit run before any decimal separator, and a flag word that the boolean getters
 * read. A string is valid when it has an optional minus, an optional marker string, and then
 * digits with at most one decimal separator. It may also end with the marker string, but only when
 * no marker followed the sign. An operator character sets only the operator flag, and any other
 * shape clears all flags.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ParsedNumber {

public ParsedNumber(String s){
    parse(s);
}

public final boolean hasLeadingMarker() {
    return (this.flags & 32) == 32;
}

public final boolean hasTrailingMarker() {
    return (this.flags & 64) == 64;
}

public final boolean isValid() {
    return (this.flags & 1) == 1;
}

public final boolean hasDecimal() {
    return (this.flags & 2) == 2;
}

public final boolean isNegative() {
    return (this.flags & 4) == 4;
}

public final boolean hasPrefixMarker() {
    return (this.flags & 8) == 8;
}

public final boolean hasSuffixMarker() {
    return (this.flags & 16) == 16;
}

public final boolean hasOperator() {
    return (this.flags & 128) == 128;
}

public final int getFractionLength() {
    return this.fractionLength;
}

public final int getDigitCount() {
    return this.digitCount;
}

public final String getText() {
    return this.text;
}


private void parse(String s){
    this.flags = 0;
    this.fractionLength = 0;
    this.digitCount = 0;

    if (!StringUtil2.isNotEmpty(s)) {
        this.text = "";
        return;
    }

    // The edge markers are tested on the string before it is trimmed.
    if (StringUtil2.isMarkerChar(s.charAt(0))) {
        this.flags |= 32;
    }
    if (StringUtil2.isMarkerChar(s.charAt(s.length() - 1))) {
        this.flags |= 64;
    }

    this.text = MessageFormatter.trim(s);

    if (this.text.length() <= 0) {
        this.flags = 0;
        return;
    }

    int pos = 0;
    // A lone minus clears every flag, including the edge-marker bits set above.
    if (this.text.charAt(0) == '-') {
        if (this.text.length() < 2) {
            this.flags = 0;
            return;
        }
        this.flags |= 4;
        pos++;
    }

    String marker = IntParser.getMarkerString();
    // Only a marker directly after the optional minus counts as a prefix. A text that is nothing
    // but the marker, with or without a minus, is rejected.
    if (pos + marker.length() <= this.text.length()) {
        if (this.text.substring(pos, pos + marker.length()).equals(marker)) {
            pos += marker.length();
            if (pos == this.text.length()) {
                this.flags = 0;
                return;
            }
            this.flags |= 8;
        }
    }

    char decimalChar = IntParser.getDecimalSeparator();
    int digitsStart = pos;

    for (int i = 0; i < this.text.length(); i++) {
        if (!Character.isDigit(this.text.charAt(i)))
            break;
        this.digitCount++;
    }

    // An operator character anywhere after the sign and prefix sets only the operator bit and
    // returns without the valid bit, leaving fractionLength at 0.
    if (MessageFormatter.indexOfAny(this.text, ParsedNumber.operatorChars, pos, this.text.length() - pos) != -1) {
        this.flags |= 128;
        return;
    }

    // Walks the text and stops at the first non-digit, except that one decimal separator is
    // allowed. At the separator, fractionLength records the digits before it, so "12.5" gives 2. A
    // second separator or any other character ends the walk.
    while (pos < this.text.length()) {
        if (!Character.isDigit(this.text.charAt(pos))) {
            if (hasDecimal())
                break;

            if (this.text.charAt(pos) != decimalChar)
                break;

            this.flags |= 2;
            this.fractionLength = pos - digitsStart;
            // A separator with no digits before it must be followed by a digit: ".5" passes, while
            // "." and ".x" clear the flags.
            if (this.fractionLength == 0) {
                if (pos == this.text.length() - 1) {
                    this.flags = 0;
                    return;
                }

                if (!Character.isDigit(this.text.charAt(pos + 1))) {
                    this.flags = 0;
                    return;
                }
            }
        }
        pos++;
    }

    // Without a separator, fractionLength becomes the whole digit run, so "123" gives 3.
    if (!hasDecimal())
        this.fractionLength = pos - digitsStart;

    // Leftover text is accepted only when it exactly equals the marker string at the end and no
    // prefix marker was seen; otherwise the flags and fractionLength are reset.
    if (pos < this.text.length()) {
        if (hasPrefixMarker() || this.text.length() - pos != marker.length() || !this.text.substring(pos).equals(marker)) {
            this.flags = 0;
            this.fractionLength = 0;
            return;
        }
        this.flags |= 16;
    }

    this.flags |= 1;
}


private String text;
private int digitCount;
private int fractionLength;
private int flags;
private static char[] operatorChars = new char[]{'+', '-', '*', '/', '%', '^', '=', '>', '<'};
}
