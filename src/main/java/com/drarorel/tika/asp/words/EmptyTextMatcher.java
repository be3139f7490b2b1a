/*
 * Value test that accepts every string, null included, and renders as the empty string.
 */
package com.drarorel.tika.asp.words;

final class EmptyTextMatcher extends AttributeValueTest {
    EmptyTextMatcher() {
    }

    @Override
    final boolean matches(String text) {
        return true;
    }

    @Override
    final String getText() {
        return "";
    }
}
