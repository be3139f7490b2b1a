/*
 * Declares a cursor over a text buffer that finds, matches and advances to spans, or skips ahead.
 */
package tika.words.internal;

public interface TextCursor {
    TextSpan getStart();

    boolean matches(TextSpan span);

    TextSpan findSpan(String text);

    TextBuffer2 getBuffer();

    TextBuffer2 advanceTo(TextSpan span);

    TextBuffer2 skip(int bytes);
}
