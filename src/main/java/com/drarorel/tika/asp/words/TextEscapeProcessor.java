/*
 * Removes backslash escapes from text and can trim quote characters at its first and last
 * position, keeping state across calls. escapePending carries a trailing backslash into the next
 * call, so it escapes the first character of the next run. fieldMarked becomes true after the
 * first character is emitted, which changes how later bare backslashes are treated when escapes
 * are not preserved. Subclasses hook in through isFieldCodeContext and setFieldMarked.
 */
package com.drarorel.tika.asp.words;

class TextEscapeProcessor {
    /**
     * True after an odd count of consecutive backslashes, so the next character is taken
     * literally.
     */
    private boolean escapePending;
    private boolean fieldMarked;
    private com.drarorel.tika.asp.words.internal.TextCursorSource factory;
    private boolean preserveEscapes;
    /**
     * Enables dropping quote characters at index 0 or length - 1.
     */
    private boolean trimEdges;

    /**
     * Static path with a fresh processor, so no escape state is carried between calls.
     */
    static String processText(String input, CursorRange range, boolean trimEdges) {
        return ((com.drarorel.tika.asp.words.internal.ImmutableText) TextEscapeProcessor.processTextSource(new com.drarorel.tika.asp.words.internal.ImmutableText(input), com.drarorel.tika.asp.words.internal.TextFactory.instance, range, trimEdges)).getValue();
    }

    static com.drarorel.tika.asp.words.internal.CharSequenceView processTextSource(com.drarorel.tika.asp.words.internal.CharSequenceView input, com.drarorel.tika.asp.words.internal.TextCursorSource factory, CursorRange range, boolean trimEdges) {
        // Text whose range begins inside field code is returned unchanged.
        if (FieldTypes.startsInFieldCode(range)) {
            return input;
        }
        TextEscapeProcessor processor = new TextEscapeProcessor(trimEdges, true, factory);
        return processor.processSource(input, false);
    }

    TextEscapeProcessor(boolean trimEdges, boolean keepEdgeEscape, com.drarorel.tika.asp.words.internal.TextCursorSource factory) {
        this.trimEdges = trimEdges;
        this.preserveEscapes = keepEdgeEscape;
        this.factory = factory;
    }

    protected final String process(String input, boolean inCell) {
        return ((com.drarorel.tika.asp.words.internal.ImmutableText) this.processSource(new com.drarorel.tika.asp.words.internal.ImmutableText(input), inCell)).getValue();
    }

    /**
     * Example, with preserveEscapes and no pending escape, a, \, \, b: the first backslash is
     * skipped and sets pending, the second is appended and clears it, giving a\b.
     */
    private com.drarorel.tika.asp.words.internal.CharSequenceView processSource(com.drarorel.tika.asp.words.internal.CharSequenceView input, boolean inCell) {
        com.drarorel.tika.asp.words.internal.TextBuffer buffer = null;
        int length = input.getLength();
        for (int i = 0; i < length; ++i) {
            com.drarorel.tika.asp.words.internal.CharCursor charNode = input.getCharNode(i);
            if (charNode.getChar() == '\\' && !inCell) {
                // A backslash is kept only when escaped, or when escapes are not preserved after text was emitted.
                if (this.escapePending | !this.preserveEscapes & this.fieldMarked) {
                    buffer = this.appendChar(buffer, charNode, i);
                }
                // Toggling means each pair of backslashes yields at most one, and a lone trailing
                // backslash leaves pending true for the next call.
                this.escapePending = !this.escapePending;
                continue;
            }
            // An escaped edge quote is kept, and in a cell nothing is trimmed.
            if (this.isTrimmable(charNode, i, length) && !this.escapePending && !inCell) continue;
            buffer = this.appendChar(buffer, charNode, i);
            this.escapePending = false;
        }
        // When no character was emitted, the factory's getFirst() value is returned instead of a
        // buffer view.
        return buffer != null ? buffer.getView() : this.factory.getFirst();
    }

    /**
     * The buffer is created only on the first appended character, and every append marks output as
     * emitted.
     */
    protected com.drarorel.tika.asp.words.internal.TextBuffer appendChar(com.drarorel.tika.asp.words.internal.TextBuffer buffer, com.drarorel.tika.asp.words.internal.CharCursor ch, int index) {
        if (buffer == null) {
            buffer = this.factory.getBuffer();
        }
        this.setFieldMarked();
        return buffer.append(ch);
    }

    /**
     * Once set, the flag never resets, and it is not set while isFieldCodeContext reports field
     * code.
     */
    protected final void setFieldMarked() {
        if (this.fieldMarked) {
            return;
        }
        if (this.isFieldCodeContext()) {
            return;
        }
        this.fieldMarked = true;
    }

    protected boolean isFieldCodeContext() {
        return false;
    }

    private boolean isTrimmable(com.drarorel.tika.asp.words.internal.CharCursor key, int index, int length) {
        if (!this.trimEdges) {
            return false;
        }
        // Only the first and last positions of this call's input can be trimmed; a one-character
        // input is at both positions.
        if (index != 0 && index != length - 1) {
            return false;
        }
        return FieldCodeTokenizer.isQuoteChar(key.getChar());
    }

    protected final boolean isEscapePending() {
        return this.escapePending;
    }

    protected final void setEscapePending(boolean escapePending) {
        this.escapePending = escapePending;
    }

    protected final boolean isFieldMarked() {
        return this.fieldMarked;
    }
}
