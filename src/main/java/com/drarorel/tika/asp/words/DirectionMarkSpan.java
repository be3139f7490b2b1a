/*
 * A span for a single directional formatting mark. It counts as one character and copies its text
 * and base fields. It measures zero width when its text starts with a bidi control character, and
 * otherwise measures as the base span does.
 */
package com.drarorel.tika.asp.words;

/**
 * A text span that always has length 1, whatever the length of its text.
 */
final class DirectionMarkSpan extends SpanEntity {
    private String text;

    DirectionMarkSpan(String text) {
        this.text = text;
    }

    @Override
    final SpanEntity copy() throws Exception {
        // copyBaseTo fills in the base fields that the constructor does not set.
        DirectionMarkSpan copy = new DirectionMarkSpan(this.getText());
        this.copyBaseTo(copy);
        return copy;
    }

    @Override
    final int getNodeKind() {
        return 9754;
    }

    @Override
    final int getLength() {
        return 1;
    }

    @Override
    final String getText() {
        return this.text;
    }

    @Override
    final int measureTextWidth() throws Exception {
        // Only the first character is checked, so text starting with a directional mark measures
        // 0. Empty text throws from charAt.
        return switch (this.text.charAt(0)) {
            case '\u061c', '\u200e', '\u200f', '\u202a', '\u202b', '\u202c', '\u202d', '\u202e' -> 0;
            default -> super.measureTextWidth();
        };
    }
}
