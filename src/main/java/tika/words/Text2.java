/*
 * Holds styled characters as a fixed array; each editing operation copies them into a
 * TextBuilder2, changes the builder and returns a new Text2, leaving this one unchanged. The plain
 * string and the style runs are computed on first use and cached, which stays valid because chars
 * is only assigned in constructors. Methods that cast to StyledChar need every node to be one, as
 * TextBuilder2 produces.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CharNode;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.TextSpan;

import java.util.ArrayList;
import java.util.Iterator;

final class Text2 implements TextSpan {
    /**
     * A null string gives null, not an empty text; every character shares the one style object.
     */
    static Text2 of(String text, PropertyCollection2 style) {
        if (text == null)
            return null;

        TextBuilder2 builder = new TextBuilder2(text.length());
        builder.appendStringWithStyle(text, style);
        return builder.toText();
    }

    static Text2 fromString(String value) {
        PropertyCollection2 properties = new PropertyCollection2();
        return of(value, properties);
    }

    /**
     * Has zero characters; trim returns this shared instance for all-whitespace text.
     */
    static Text2 EMPTY = new Text2();

    private CharNode[] chars;
    private ArrayList<NamedValue> runs;
    private String text;

    Text2(ArrayList<CharNode> nodes) {
        CharNode[] emptyArray = new CharNode[0];
        ArrayList<CharNode> source = nodes;
        // toArray makes a new array, so a builder can keep changing its list after handing it
        // over.
        this.chars = nodes.toArray(emptyArray);
    }

    private Text2(StyledChar... value) {
        this.chars = new StyledChar[0];
        System.arraycopy(value, 0, this.chars, 0, 0);
    }

    @Override
    public final CharNode charAt(int index) {
        return styledCharAt(index);
    }

    final StyledChar styledCharAt(int index) {
        return (StyledChar) this.chars[index];
    }

    @Override
    public final int indexOf(String s) {
        return toText().indexOf(s);
    }

    public final int indexOfFrom(String s, int fromIndex) {
        return toText().indexOf(s, fromIndex);
    }

    final Text2 subText(int index, int length) {
        ArrayList<CharNode> range = CollectionUtil.getRange(CollectionUtil.toList(this.chars), index, length);
        return new Text2(range);
    }

    @Override
    public final TextSpan replaceSpan(String oldText, String newText) {
        return replace(oldText, newText);
    }

    final Text2 replace(String oldText, String newText) {
        TextBuilder2 builder = new TextBuilder2(this);
        builder.replaceAll(oldText, newText);
        return builder.toText();
    }

    @Override
    public final TextSpan subSpan(int startIndex, int endIndex) {
        // Converts an exclusive end to a length: subSpan(2, 5) becomes subText(2, 3).
        return subText(startIndex, endIndex - startIndex);
    }

    private Text2 deleteRange(int start, int length) {
        TextBuilder2 builder = new TextBuilder2(this);
        builder.delete(start, length);
        return builder.toText();
    }

    final Text2 toUpperCase() {
        TextBuilder2 builder = new TextBuilder2(this.chars.length);
        for (CharNode item : this.chars) {
            // getNext yields the upper-cased copy with the same style, so length and styles are
            // kept.
            StyledChar c = (StyledChar) item.getNext();
            builder.append(c);
        }

        return builder.toText();
    }

    final Text2 toLowerCase() {
        TextBuilder2 builder = new TextBuilder2(this.chars.length);
        for (CharNode item : this.chars) {
            StyledChar c = (StyledChar) item.getPrevious();
            builder.append(c);
        }

        return builder.toText();
    }

    @Override
    public final String toText() {
        if (this.text == null) {
            // Built once; indexOf and indexOfFrom search this cached string.
            StringBuilder builder = new StringBuilder(this.chars.length);
            for (CharNode item : this.chars) {
                builder.append(item.getChar());
            }

            this.text = builder.toString();
        }

        return this.text;
    }

    final Text2 trim() {
        if (this.chars.length == 0)
            return this;

        // One pass records the first and last non-whitespace positions; "  ab " gives 2 and 3, so
        // "ab" is kept with its original styled characters.
        int firstNonWsIndex = -1;
        int lastNonWsIndex = -1;
        for (int i = 0; i < this.chars.length; i++) {
            char ch = styledCharAt(i).getCharacter();
            boolean isWs = CharUtils.isWhitespace(ch);
            if (!isWs) {
                lastNonWsIndex = i;
                if (firstNonWsIndex == -1)
                    firstNonWsIndex = i;
            }
        }

        if (firstNonWsIndex == -1)
            return EMPTY;

        TextBuilder2 builder = new TextBuilder2();
        for (int i = firstNonWsIndex; i <= lastNonWsIndex; i++) {
            StyledChar c = styledCharAt(i);
            builder.append(c);
        }

        return builder.toText();
    }

    final Text2 stripStyleIndices(int... states) {
        TextBuilder2 builder = new TextBuilder2();
        Iterator<CharNode> iterator = iterator();
        while (iterator.hasNext()) {
            StyledChar c = (StyledChar) iterator.next();
            PropertyCollection2 style = c.getStyle();
            // Each character's style is cloned before removal, so the source text's styles are
            // untouched; at least two keys must be passed or states[1] is out of range.
            PropertyCollection2 cloned = (PropertyCollection2) style.deepClone();
            // Only the first two given keys are removed.
            for (int i = 0; i < 2; i++) {
                cloned.remove(states[i]);
            }
            builder.appendCharWithStyle(c.getCharacter(), cloned);
        }

        return builder.toText();
    }

    final NamedValue[] getRuns() {
        if (this.runs == null) {
            this.runs = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            PropertyCollection2 style = null;
            for (CharNode item : this.chars) {
                StyledChar c = (StyledChar) item;
                // A run closes when the style changes; "ab" in style A then "c" in style B gives
                // ("ab", A) and ("c", B).
                if (style != null && !FillSource.areEqual(style, c.getStyle(), null)) {
                    NamedValue run = new NamedValue(sb.toString(), style);
                    CollectionUtil.add(this.runs, run);
                    sb.setLength(0);
                }

                style = c.getStyle();
                sb.append(c.getCharacter());
            }

            // The last open run is always added, so empty text yields one run with an empty string
            // and a null style.
            CollectionUtil.add(this.runs, new NamedValue(sb.toString(), style));
        }

        ArrayList<NamedValue> runs = this.runs;
        NamedValue[] namedValueArray = new NamedValue[0];
        ArrayList<NamedValue> list = runs;
        // Each call returns a new array over the cached list.
        return runs.toArray(namedValueArray);
    }

    @Override
    public final int getLength() {
        return this.chars.length;
    }

    @Override
    public final Iterator<CharNode> iterator() {
        return ArrayUtil2.toIterator(this.chars);
    }
}
