/*
 * Declares an editable text buffer whose characters are CharNode objects, with edits that insert,
 * append, replace or remove text. Each edit returns a TextBuffer2, so calls can chain, though the
 * contract does not say whether that is the same buffer.
 */
package tika.words.internal;

import java.util.ArrayList;

public interface TextBuffer2 {
    int getLength();

    void setLength(int value);

    CharNode charAt(int index);

    TextSpan toSpan();

    TextBuffer2 replaceText(String from, String replacement);

    TextBuffer2 appendChar(CharNode node);

    TextBuffer2 appendCharWith(char ch, CharNode node);

    TextBuffer2 insertCharAt(char ch, int index, CharNode node);

    TextBuffer2 appendString(String str, CharNode node);

    TextBuffer2 insertChar(int index, char ch, CharNode node);

    TextBuffer2 insertRun(int index, String str, int fontId, ArrayList<CharNode> nodes);

    TextBuffer2 replaceChar(int index, char ch, CharNode node);

    TextBuffer2 removeRange(int start, int end);
}
