/*
 * Checks character by character whether a name consists of CSS identifiers separated by single
 * spaces, splitting at each space and testing every word against the identifier rule.
 */
package com.drarorel.tika.asp.words;

/**
 * Tells whether a name can be written in CSS as it is, without quotes.
 */
final class CssNameHelper {
    private CssNameHelper() {
    }

    /**
     * True when the name is one or more CSS identifiers separated by single spaces, e.g.
     * "Times New Roman" or "Arial"; such a font family needs no quotes. An identifier starts with
     * a letter, '_' or a non-ASCII character (optionally after one '-') and goes on with those,
     * digits and '-'. A null or empty name, a word starting with a digit ("2Fonts") or a name
     * with other characters (a comma, quote, dot...) is not simple.
     */
    static boolean isSimpleName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        int wordStart = 0;
        // The loop runs one past the end so that the last word is checked too. A leading, trailing
        // or doubled space produces an empty word, which fails, so " Arial" and "Times  New" are
        // not simple.
        for (int i = 0; i <= name.length(); i++) {
            if (i == name.length() || name.charAt(i) == ' ') {
                if (!isIdentifier(name, wordStart, i)) {
                    return false;
                }
                wordStart = i + 1;
            }
        }
        return true;
    }

    private static boolean isIdentifier(String name, int start, int end) {
        int i = start;
        if (i < end && name.charAt(i) == '-') {
            i++;
        }
        if (i >= end || !isNameStart(name.charAt(i))) {
            return false;
        }
        for (i++; i < end; i++) {
            char c = name.charAt(i);
            if (!isNameStart(c) && !(c >= '0' && c <= '9') && c != '-') {
                return false;
            }
        }
        return true;
    }

    private static boolean isNameStart(char c) {
        // Every char from 0x80 up counts, so any non-ASCII letter or symbol is accepted.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c >= 0x80;
    }
}
