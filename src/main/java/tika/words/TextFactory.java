/*
 * Acts as a single shared TextCursor that creates Text2 and TextBuilder2 instances and treats a
 * null or zero-length span as empty. skip makes a new empty builder with the given capacity rather
 * than moving anywhere, and advanceTo copies a span that must be a Text2.
 */
package tika.words;

import tika.words.internal.TextBuffer2;
import tika.words.internal.TextCursor;
import tika.words.internal.TextSpan;

final class TextFactory implements TextCursor {
    private TextFactory() {
    }

    @Override
    public final TextSpan getStart() {
        return Text2.EMPTY;
    }

    @Override
    public final boolean matches(TextSpan span) {
        return span == null || span.getLength() == 0;
    }

    @Override
    public final TextSpan findSpan(String text) {
        return Text2.fromString(text);
    }

    @Override
    public final TextBuffer2 getBuffer() {
        return new TextBuilder2();
    }

    @Override
    public final TextBuffer2 advanceTo(TextSpan span) {
        return new TextBuilder2((Text2) span);
    }

    @Override
    public final TextBuffer2 skip(int value) {
        return new TextBuilder2(value);
    }

    static TextFactory INSTANCE = new TextFactory();

    static boolean isEmpty(Text2 text) {
        return INSTANCE.matches(text);
    }
}
