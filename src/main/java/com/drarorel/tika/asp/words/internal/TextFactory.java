/*
 * A single shared factory that makes ImmutableText views and StringBuilder-backed TextRun buffers.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * {@link ImmutableText} 与 {@link TextRun} 的工厂实现。
 */
public final class TextFactory implements TextCursorSource {
    /**
     * 共享实例。
     */
    public static TextFactory instance = new TextFactory();

    private TextFactory() {
    }

    @Override
    public final boolean contains(CharSequenceView value) {
        // Null counts as empty. Any other value must be an ImmutableText, as the cast requires,
        // and counts as empty when its text is null or empty.
        if (value == null)
            return true;
        return MessageFormatter.isNullOrEmpty(((ImmutableText) value).getValue());
    }

    @Override
    public final CharSequenceView find(String value) {
        return new ImmutableText(value);
    }

    @Override
    public final TextBuffer getBuffer() {
        return new TextRun();
    }


    @Override
    public final TextBuffer insertAfter(CharSequenceView value) {
        // Copies the view's text into a new builder, so edits to the buffer leave the view
        // unchanged.
        return new TextRun(new StringBuilder(((ImmutableText) value).getValue()));
    }


    @Override
    public final TextBuffer getAt(int capacity) {
        return new TextRun(capacity);
    }

    @Override
    public final CharSequenceView getFirst() {
        return ImmutableText.EMPTY;
    }
}
