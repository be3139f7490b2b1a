/*
 * Builds styled text in a growable list and turns it into a Text2 with toText. The TextBuffer2
 * methods cast their CharNode arguments to StyledChar and delegate to typed methods. A style
 * argument only lends its PropertyCollection2 through styleOf, and a null style gives a fresh
 * empty collection. toText copies the list, so the builder stays usable afterward.
 */
package tika.words;

import tika.words.internal.CharNode;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextBuffer2;
import tika.words.internal.TextSpan;

import java.util.ArrayList;
import java.util.Iterator;

final class TextBuilder2 implements TextBuffer2 {
    private ArrayList<CharNode> chars;

    TextBuilder2() {
        this(0);
    }

    TextBuilder2(Text2 source) {
        this();
        appendAll(source);
    }

    TextBuilder2(int capacity) {
        this.chars = new ArrayList<>(capacity);
    }

    @Override
    public final int getLength() {
        return this.chars.size();
    }

    @Override
    public final void setLength(int length) {
        // Shrinking removes the tail; growing pads with StyledChar.EMPTY_CHAR: at size 3,
        // setLength(5) appends two and setLength(1) removes two.
        if (this.chars.size() == length)
            return;

        if (this.chars.size() > length) {
            ArrayList chars = this.chars;
            CollectionUtil.removeRange(chars, length, chars.size() - length);
            return;
        }

        while (this.chars.size() != length)
            append(StyledChar.EMPTY_CHAR);
    }

    @Override
    public final CharNode charAt(int index) {
        return styledCharAt(index);
    }

    final StyledChar styledCharAt(int index) {
        return (StyledChar) this.chars.get(index);
    }

    final void setAt(int index, StyledChar value) {
        this.chars.set(index, value);
    }

    @Override
    public final TextSpan toSpan() {
        return toText();
    }

    @Override
    public final TextBuffer2 appendChar(CharNode value) {
        return append((StyledChar) value);
    }

    final TextBuilder2 append(StyledChar value) {
        CollectionUtil.add(this.chars, value);
        return this;
    }

    @Override
    public final TextBuffer2 appendCharWith(char value, CharNode style) {
        return appendChar(value, (StyledChar) style);
    }

    final TextBuilder2 appendChar(char value, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        return appendCharWithStyle(value, styleProps);
    }

    // The given character is ignored; the run is always made of '0' characters.
    @Override
    public final TextBuffer2 insertCharAt(char ch, int index, CharNode style) {
        // The index argument is the repeat count and the run goes at the end: index 3 appends
        // "000".
        return appendRepeatedChar('0', index, (StyledChar) style);
    }

    private TextBuilder2 appendRepeatedChar(char value, int count, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        for (int i = 0; i < count; i++)
            appendCharWithStyle(value, styleProps);

        return this;
    }

    final TextBuilder2 appendAll(Text2 value) {
        Iterator<CharNode> iterator = value.iterator();
        while (iterator.hasNext()) {
            // The same StyledChar objects are appended, not copies.
            StyledChar c = (StyledChar) iterator.next();
            append(c);
        }
        return this;
    }

    @Override
    public final TextBuffer2 appendString(String value, CharNode style) {
        return appendString(value, (StyledChar) style);
    }

    private TextBuilder2 appendString(String value, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        return appendStringWithStyle(value, styleProps);
    }

    @Override
    public final TextBuffer2 insertChar(int index, char value, CharNode style) {
        return insertChar(index, value, (StyledChar) style);
    }

    private TextBuilder2 insertChar(int index, char value, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        StyledChar c = new StyledChar(value, styleProps);
        this.chars.add(index, c);
        return this;
    }

    private TextBuilder2 insertString(int index, String value, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            StyledChar styled = new StyledChar(ch, styleProps);
            // Post-incrementing index keeps the characters in order: "xy" at 2 lands at 2 and 3.
            this.chars.add(index++, styled);
        }

        return this;
    }

    @Override
    public final TextBuffer2 insertRun(int index, String value, int count, ArrayList<CharNode> style) {
        return insertStrings(index, value, count, style);
    }

    private TextBuilder2 insertStrings(int index, String value, int count, ArrayList<CharNode> styles) {
        for (int i = 0; i < count; i++) {
            // Repetition i takes the style of styles.get(i) when present, otherwise an empty
            // style; with count 3 and one style, only the first copy is styled.
            StyledChar style = styles != null && i < styles.size() ? (StyledChar) styles.get(i) : null;
            PropertyCollection2 styleProps = styleOf(style);
            for (int j = 0; j < value.length(); j++) {
                char ch = value.charAt(j);
                StyledChar c = new StyledChar(ch, styleProps);
                this.chars.add(index++, c);
            }
        }
        return this;
    }

    @Override
    public final TextBuffer2 replaceText(String oldValue, String newValue) {
        return replaceAll(oldValue, newValue);
    }

    final TextBuilder2 replaceAll(String oldValue, String newValue) {
        // A null or empty pattern returns at once; indexOf would match "" at every position.
        if (MessageFormatter.isNullOrEmpty(oldValue))
            return this;

        int startIndex = 0;
        while (true) {
            // The plain string is rebuilt after each replacement, because the indices shift.
            String text = toText().toText();
            int index = text.indexOf(oldValue, startIndex);
            if (index == -1)
                break;

            // The replacement takes the style of the first replaced character.
            StyledChar style = styledCharAt(index);
            delete(index, oldValue.length());
            insertString(index, newValue, style);
            // Searching resumes after the inserted text, so a replacement that contains the
            // pattern is not rescanned: "aaa" with "a" to "aa" ends as "aaaaaa".
            startIndex = index + newValue.length();
        }

        return this;
    }

    @Override
    public final TextBuffer2 replaceChar(int index, char value, CharNode style) {
        return setChar(index, value, (StyledChar) style);
    }

    private TextBuilder2 setChar(int index, char value, StyledChar style) {
        PropertyCollection2 styleProps = styleOf(style);
        StyledChar c = new StyledChar(value, styleProps);
        this.chars.set(index, c);
        return this;
    }

    @Override
    public final TextBuffer2 removeRange(int startIndex, int count) {
        return delete(startIndex, count);
    }

    final TextBuilder2 delete(int startIndex, int count) {
        CollectionUtil.removeRange(this.chars, startIndex, count);
        return this;
    }

    final void clear() {
        this.chars.clear();
    }

    final TextBuilder2 appendCharWithStyle(char value, PropertyCollection2 style) {
        return append(new StyledChar(value, style));
    }

    final TextBuilder2 appendStringWithStyle(String value, PropertyCollection2 style) {
        for (int i = 0; i < value.length(); i++)
            appendCharWithStyle(value.charAt(i), style);

        return this;
    }

    final Text2 toText() {
        return new Text2(this.chars);
    }

    private static PropertyCollection2 styleOf(StyledChar style) {
        // A non-null style's collection is shared, not copied, by every character built from it.
        return style != null ? style.getStyle() : new PropertyCollection2();
    }
}
