package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringComparisons;
import com.drarorel.tika.asp.words.internal.UnicodeCharUtils;

final class MarkdownUtils {
    static char setextHeadingChar(int headingLevel) {
        switch (headingLevel) {
            case 1:
                return '=';

            case 2:
                return '-';
        }

        throw new IllegalStateException(MessageFormatter.format("Invalid level for a SetextHeading: '{0}'", headingLevel));
    }

    static int delimiterPriority(char character) {
        if (StringUtil2.isWhitespace(character))
            return 0;

        switch (character) {
            case '.':
                return 4;
            case ')':
                return 5;
            case '+':
                return 2;
            case '*':
                return 3;

            default:
                return 1;
        }
    }

    static int closingDelimiterPriority(char character) {
        if (StringUtil2.isWhitespace(character))
            return 0;

        switch (character) {
            case ')':
                return 5;
        }

        return 4;
    }

    static int openingDelimiterPriority(char character) {
        if (StringUtil2.isWhitespace(character))
            return 0;

        switch (character) {
            case '+':
                return 2;
            case '*':
                return 3;
        }

        return 1;
    }

    static char listMarkerChar(int markerType) {
        switch (markerType) {
            case 0:
                return ' ';
            case 1:
                return '-';
            case 2:
                return '+';
            case 3:
                return '*';
            case 4:
                return '.';
            case 5:
                return ')';

            default:
                throw new IllegalStateException(MessageFormatter.format("Unknown list marker: '{0}'", markerType));
        }
    }

    static byte styleToNodeType(Style wordsStyle) {
        if (wordsStyle != null) {
            if (wordsStyle.getName().startsWith("Quote")) return 16;

            if (wordsStyle.getName().startsWith("List")) return 22;

            if (wordsStyle.getName().startsWith("IndentedCode")) return 20;

            if (wordsStyle.getName().startsWith("FencedCode")) return 21;

            if (wordsStyle.getName().startsWith("SetextHeading")) return 15;

            if (wordsStyle.getName().startsWith("InlineCode")) return 4;

            if (wordsStyle.isHeading()) return 14;
        }

        return 12;
    }

    static boolean isOrderedListDelimiter(char ch) {
        return ch == '.' || ch == ')';
    }

    static boolean isBulletListStart(StringBuilder line) {
        if (line.length() < 2) return false;

        // A bullet list item consists of a bullet, the marker, followed by a whitespace or end of line.
        return isBulletMarker(line.charAt(0)) && StringUtil2.isWhitespace(line.charAt(1));
    }

    static boolean isOrderedListStart(StringBuilder line) {
        int digitsCount = 0;
        while (digitsCount < line.length() && StringUtil2.isDigit(line.charAt(digitsCount)))
            digitsCount++;

        if (digitsCount == 0) return false;

        // Maximum of 9 digits are allowed.
        if (digitsCount >= 10) return false;

        // An ordered list item consists of one or more digits and a marker, followed by a whitespace or end of line.
        if (digitsCount + 1 >= line.length()) return false;

        char marker = line.charAt(digitsCount);
        if (!isOrderedListDelimiter(marker)) return false;

        return StringUtil2.isWhitespace(line.charAt(digitsCount + 1));
    }

    static boolean isAlnumPair(char first, char second) {
        return Character.isLetterOrDigit(first) && Character.isLetterOrDigit(second);
    }

    // Returns 3 for both, 1 for left-only, 2 for right-only and 0 for no flanking.
    static int getFlankingType(char before, char after) {
        boolean isLeft = MarkdownUtils.isLeftFlanking(before, after);
        boolean isRight = MarkdownUtils.isRightFlanking(before, after);
        if (isLeft && isRight) return 3;
        if (isLeft) return 1;
        if (isRight) return 2;
        return 0;
    }

    static String trimOneSpacePadding(String value) {
        String result = MessageFormatter.replace(value, '\u000b', (char) 32);
        if (MessageFormatter.isNullOrEmpty(result)) return result;

        if (result.length() > 1 && result.charAt(0) == ' ' && result.charAt(result.length() - 1) == ' ') {
            // Optionally trim one leading and trailing space (if they exist).
            result = result.substring(1, 1 + (result.length() - 2));
        }

        return result;
    }

    static int getCharWidth(char ch) {
        if (ch == '\t') {
            return 4;
        }

        return 1;
    }

    static int computeColumnWidth(String value) {
        if (!StringUtil2.isNotEmpty(value))
            return 0;

        int width = 0;
        for (int i = 0; i < value.length(); i++)
            width += getCharWidth(value.charAt(i));

        return width;
    }

    static int getWidthOffset(String value, int startIndex, int width) {
        if (!StringUtil2.isNotEmpty(value))
            return 0;

        int index = startIndex;
        while (width > 0 && index < value.length()) {
            width -= getCharWidth(value.charAt(index));
            index++;
        }

        return index - startIndex;
    }

    static String escapeDoubleQuotes(String value) {
        if (value == null)
            return null;

        // Escape every double quote once, without doubling the already escaped ones.
        return value.replace("\\\"", "\"").replace("\"", "\\\"");
    }

    static String unescapeLinkChars(String value) {
        if (value == null)
            return null;

        // Remove the backslash before single quotes and closing parentheses.
        return value.replace("\\'", "'").replace("\\)", ")");
    }

    static String escapeAngleBrackets(String value) {
        return addBackslashes(value, angleBracketChars);
    }

    static String unescapeMarkdownChars(String value) {
        return removeBackslashes(value, escapableChars);
    }

    static String escapeSquareBrackets(String value) {
        return addBackslashes(value, squareBracketChars);
    }

    static String unescapeSquareBrackets(String value) {
        return removeBackslashes(value, squareBracketChars);
    }

    static int indexOfWhitespace(String value, int startIndex, int length) {
        if (value != null) {
            for (int index = startIndex; index <= length; index++) {
                if (isWhitespace(value.charAt(index)))
                    return index;
            }
        }

        return -1;
    }

    private static String addBackslashes(String value, String[] characters) {
        String result = value;
        for (String ch : characters) {
            result = result.replace(ch, MessageFormatter.format("{0}{1}", '\\', ch));
        }

        return result;
    }

    private static String removeBackslashes(String value, String[] characters) {
        String result = value;
        if (!value.contains(Character.toString('\\')))
            return result;

        for (String ch : characters) {
            result = result.replace(MessageFormatter.format("{0}{1}", '\\', ch), ch);
        }

        return result;
    }

    static int indexOfNonWhitespace(String value, int startIndex, int length) {
        if (value != null) {
            for (int index = startIndex; index <= length; index++) {
                if (!isWhitespace(value.charAt(index)))
                    return index;
            }
        }

        return -1;
    }

    static boolean isWhitespace(char ch) {
        switch (ch) {
            case ' ':
            case '\t':
            case '\n':
            case '\u000b':
            case '\f':
            case '\r':
                return true;
        }

        return false;
    }

    private static boolean isBulletMarker(char marker) {
        switch (marker) {
            case '-':
            case '+':
            case '*':
                return true;
        }

        return false;
    }

    private static boolean isLeftFlanking(char leftCharacter, char rightCharacter) {
        // A left-flanking delimiter run is a delimiter run that is:
        // (1) not followed by Unicode whitespace, and either
        // (2a) not followed by a Unicode punctuation character, or
        // (2b) followed by a Unicode punctuation character and preceded by Unicode whitespace or a Unicode punctuation character.
        return !StringUtil2.isWhitespace(rightCharacter) && (!isPunctuation(rightCharacter) || StringUtil2.isWhitespace(leftCharacter) || isPunctuation(leftCharacter));
    }

    private static boolean isRightFlanking(char leftCharacter, char rightCharacter) {
        // A right-flanking delimiter run is a delimiter run that is:
        // (1) not preceded by Unicode whitespace, and either
        // (2a) not preceded by a Unicode punctuation character, or
        // (2b) preceded by a Unicode punctuation character and followed by Unicode whitespace or a Unicode punctuation character.
        return !StringUtil2.isWhitespace(leftCharacter) && (!isPunctuation(leftCharacter) || StringUtil2.isWhitespace(rightCharacter) || isPunctuation(rightCharacter));
    }

    private static boolean isPunctuation(char ch) {
        // These ASCII symbols count as punctuation as well.
        switch (ch) {
            case '$':
            case '+':
            case '<':
            case '=':
            case '>':
            case '\\':
            case '^':
            case '`':
            case '~':
            case '|':
                return true;
        }

        return UnicodeCharUtils.isPunctuation(ch);
    }

    static int parseOrdinalAfterPrefix(String value, String prefix) {
        int index = MessageFormatter.indexOf(value, prefix, StringComparisons.INVARIANT_CULTURE_IGNORE_CASE);
        if (index == -1)
            return -1;

        index += prefix.length();
        if (index < value.length() && value.charAt(index) == '.')
            index++;

        int digitStart = index;
        while (index < value.length() && StringUtil2.isDigit(value.charAt(index)))
            index++;

        if (index - digitStart == 0)
            return 0;

        String ordinalString = value.substring(digitStart, digitStart + (index - digitStart));
        return IntParser.parseInt(ordinalString);
    }

    static boolean containsBalancedParens(String text, int start, int length, char openParen, char closeParen) {
        int countParenOpen = 0;
        int countParenClose = 0;
        char previous = 0;

        for (int i = start; i <= length; i++) {
            char ch = text.charAt(i);

            if (previous == '\\') {
                previous = ch;
                continue;
            }

            if (ch == openParen) countParenOpen++;
            else if (ch == closeParen) countParenClose++;

            // Check for quick bail opportunity.
            if (countParenOpen < countParenClose)
                return false;

            previous = ch;
        }

        // Opening and closing parens counts must match.
        return countParenOpen == countParenClose;
    }

    static boolean isBalancedBrackets(MatchNode open, MatchNode close, char openBracket, char closeBracket) {
        String text = open.getText();
        int start = open.getEnd() + 1;
        int end = close.getStart() - 1;
        int openCount = 0;
        int closeCount = 0;
        char previous = 0;

        for (int i = start; i <= end; i++) {
            // If there are other nodes between us inside of the positional indexes.
            if (getMaxPriorityAt(i, open, close) > close.getPriority()) {
                previous = 0;
                continue;
            }

            char ch = text.charAt(i);

            // If we find an escaped bracket ignore it.
            if (previous == '\\') {
                previous = ch;
                continue;
            }

            if (ch == '[') openCount++;
            else if (ch == ']')
                closeCount++;

            // Check for quick bail opportunity.
            if (openCount < closeCount)
                return false;

            previous = ch;
        }

        // Opening and closing brackets counts must match.
        return openCount == closeCount;
    }

    private static int getMaxPriorityAt(int i, MatchNode startDelimiter, MatchNode endDelimiter) {
        startDelimiter.endsBefore(endDelimiter);

        int maxPriority = Integer.MIN_VALUE;

        MatchNode curr = startDelimiter;
        while (curr != endDelimiter) {
            if (curr.isUnset() || !curr.isLinked()) {
                curr = (MatchNode) curr.getPrevNode();
                continue;
            }

            if (curr.getEnd() < i && i < curr.getPair().getStart()) maxPriority = Math.max(maxPriority, curr.getPriority());

            curr = (MatchNode) curr.getPrevNode();
        }

        return maxPriority;
    }

    static boolean isEscaped(String text, int index) {
        if (index >= 0)
            text.length();

        int signIndex = index - 1;
        while (signIndex >= 0 && text.charAt(signIndex) == '\\') signIndex--;

        int sequenceLength = index - signIndex + 1;
        return (sequenceLength) % 2 == 1;
    }

    static boolean containsUnescaped(String text, int startIndex, int length, char... values) {
        char previous = 0;
        for (int i = startIndex; i <= length; i++) {
            char ch = text.charAt(i);
            if (ArrayUtils.contains(values, ch) && previous != '\\')
                return true;

            previous = ch;
        }

        return false;
    }

    static boolean isEmphasisChar(char ch) {
        return ArrayUtils.contains(emphasisChars, ch);
    }

    static StringBuilder removeEscapes(String text) {
        StringBuilder sb = new StringBuilder();

        if (text.length() == 0)
            return sb;

        char previous = text.charAt(0);
        int index = 1;

        while (index < text.length()) {
            char value = text.charAt(index);
            if (previous != '\\' || !ArrayUtils.contains(emphasisChars, value)) {
                sb.append(previous);
            }

            previous = value;
            index++;
        }

        // Append the remaining single element
        sb.append(previous);

        return sb;
    }

    static MatchNode findNodeBetween(int nodeID, MatchNode left, MatchNode right) {
        MatchNode curr, earliest;
        earliest = left.endsBefore(right) ? left : right;
        MatchNode latest = left == earliest ? right : left;

        curr = (MatchNode) earliest.getPrevNode();
        while (curr != latest) {
            if (curr.isUnset() || !curr.isLinked() || curr.getType() != nodeID) {
                curr = (MatchNode) curr.getPrevNode();
                continue;
            }

            return curr;
        }

        return null;
    }

    // Characters that may be escaped with a backslash.
    private static String[] escapableChars = new String[]{
            "'",
            ".",
            "+",
            "-",
            "=",
            "*",
            "_",
            "`",
            "~",
            ":",
            "!",
            "#",
            "$",
            "%",
            "&",
            "@",
            "/",
            "?",
            "^",
            "|",
            ";",
            "\\",
            "\"",
            "<",
            ">",
            "[",
            "]",
            "(",
            ")",
            "{",
            "}"
    };
    private static char[] emphasisChars = new char[]{
            '*',
            '_'
    };
    private static String[] angleBracketChars = new String[]{"(", ")", "<", ">"};
    private static String[] squareBracketChars = new String[]{"[", "]"};
}
