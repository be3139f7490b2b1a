/*
 * Parses a string once, at construction, into a set of bit flags plus the trimmed text, the
 * integer-part length and a digit count. The flags record leading and trailing whitespace, a minus
 * sign, the locale currency symbol before or after the digits (not both), a single locale decimal
 * separator, and whether the whole text forms a number. Text holding an operator character after
 * the sign and prefix is marked special and left incomplete. Any other failure clears every flag,
 * so an invalid token reports nothing at all.
 */
package tika.words;

import tika.words.internal.LocaleInfo;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;

final class NumericToken {
    private int integerLength;
    private int digitCount;
    private String text;
    private int flags;

    public NumericToken(String value) {
        parse(value);
    }

    public final boolean isLeadingSpace() {
        return (this.flags & 32) == 32;
    }

    public final boolean isTrailingSpace() {
        return (this.flags & 64) == 64;
    }

    public final boolean isComplete() {
        return (this.flags & 1) == 1;
    }

    public final boolean isDecimal() {
        return (this.flags & 2) == 2;
    }

    public final boolean isNegative() {
        return (this.flags & 4) == 4;
    }

    public final boolean hasPrefix() {
        return (this.flags & 8) == 8;
    }

    public final boolean hasSuffix() {
        return (this.flags & 16) == 16;
    }

    public final boolean isSpecial() {
        return (this.flags & 128) == 128;
    }

    public final int getIntegerLength() {
        return this.integerLength;
    }

    public final int getDigitCount() {
        return this.digitCount;
    }

    public final String getText() {
        return this.text;
    }

    private void parse(String str) {
        this.flags = 0;
        this.integerLength = 0;
        this.digitCount = 0;
        if (!StringUtil.isNotEmpty(str)) {
            this.text = "";
            return;
        }
        if (StringUtil.isWhitespace(str.charAt(0))) {
            this.flags |= 32;
        }
        if (StringUtil.isWhitespace(str.charAt(str.length() - 1))) {
            this.flags |= 64;
        }
        this.text = TextUtil.trim(str);
        // For whitespace-only input the space flags are cleared as well, so the token reports
        // nothing.
        if (this.text.length() <= 0) {
            this.flags = 0;
            return;
        }
        int i = 0;
        if (this.text.charAt(0) == '-') {
            // A lone "-" is not a number.
            if (this.text.length() < 2) {
                this.flags = 0;
                return;
            } else {
                this.flags |= 4;
                i++;
            }
        }
        // The symbol may stand before the number or after it
        String symbol = LocaleInfo.getCurrencySymbol();
        if (i + symbol.length() <= this.text.length() && this.text.substring(i, i + symbol.length()).equals(symbol)) {
            i += symbol.length();
            // A currency symbol with nothing after it is rejected.
            if (i == this.text.length()) {
                this.flags = 0;
                return;
            } else {
                this.flags |= 8;
            }
        }
        char decimalSeparator = LocaleInfo.getDecimalSeparator();
        int start = i;
        for (int j = 0; j < this.text.length(); j++) {
            char charAt = this.text.charAt(j);
            if (!Character.isDigit(charAt)) {
                break;
            }
            this.digitCount++;
        }
        // The search starts after the sign and prefix, so the leading minus of "-5" is not
        // counted, but "5-3" is flagged special. That path returns with the sign and space flags
        // kept and without the complete flag.
        if (TextUtil.indexOfAny(this.text, operatorChars, i, this.text.length() - i) != -1) {
            this.flags |= 128;
            return;
        }
        while (i < this.text.length()) {
            if (!Character.isDigit(this.text.charAt(i))) {
                // A second decimal separator, or any other non-digit, ends the scan; whatever is
                // left must then be a currency suffix.
                if (isDecimal() || this.text.charAt(i) != decimalSeparator) {
                    break;
                }
                this.flags |= 2;
                this.integerLength = i - start;
                // A separator with no integer digits before it must be followed by a digit.
                // Assuming '.' as the separator, ".5" is accepted with integer length 0, while "."
                // or ".x" clears everything.
                if (this.integerLength == 0 && (i == this.text.length() - 1 || !Character.isDigit(this.text.charAt(i + 1)))) {
                    this.flags = 0;
                    return;
                }
            }
            i++;
        }
        if (!isDecimal()) {
            // Tracing "12.50" with '.' as the separator: the separator at index 2 sets the decimal
            // flag and integer length 2, the scan runs to the end, and this line is skipped.
            this.integerLength = i - start;
        }
        if (i < this.text.length()) {
            // Trailing text is accepted only when it is exactly the currency symbol and no prefix
            // symbol was already seen; anything else clears the flags and the integer length.
            if (!hasPrefix() && this.text.length() - i == symbol.length() && this.text.substring(i).equals(symbol)) {
                this.flags |= 16;
            } else {
                this.flags = 0;
                this.integerLength = 0;
                return;
            }
        }
        this.flags |= 1;
    }

    private static char[] operatorChars = new char[]{'+', '-', '*', '/', '%', '^', '=', '>', '<'};
}
