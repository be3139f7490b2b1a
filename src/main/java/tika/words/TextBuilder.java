/*
 * Collects rewritten text for a RunText one character at a time, tracking for each source string
 * the buffer index where its text ends. Callers add characters along with the source position they
 * came from. flush then trims the tail and hands the text and boundaries to setStrings, which
 * splits the text back into the source's strings.
 */
package tika.words;

import tika.words.internal.CharList;

final class TextBuilder {
    private RunText source;
    private CharList buffer;
    private int[] offsets;
    private int lastIndex;

    TextBuilder(RunText source) {
        this.source = source;
        offsets = new int[this.source.paragraphCount()];
        lastIndex = 0;
        buffer = new CharList(source.getLength());
    }

    final void insert(int position, char value, int paragraphIndex) {
        recordPosition(paragraphIndex);
        buffer.insert(position, value);
    }

    final void append(char value, int paragraphIndex) {
        recordPosition(paragraphIndex);
        buffer.append(value);
    }

    final int getLength() {
        return buffer.getCount();
    }

    final char charAt(int position) {
        return buffer.charAt(position);
    }

    final void setChar(int position, char value) {
        buffer.setCharAt(position, value);
    }

    /**
     * Lowers every boundary past position by one, keeping them in step with a buffer one character
     * shorter there.
     */
    final void shiftAfter(int position) {
        for (int i = 0; i < offsets.length; i++) {
            if (position < offsets[i])
                offsets[i]--;
        }
    }

    final void flush() {
        trimTail();
        source.setStrings(toString(), offsets);
    }

    @Override
    public final String toString() {
        StringBuilder text = new StringBuilder(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            text.append(buffer.charAt(i));
        }
        return text.toString();
    }

    // Stores the current buffer length as the boundary of the given string and of the previous one.
    private void recordPosition(int paragraphIndex) {
        // The length is taken before the character is added; with 3 characters buffered, the first
        // character of string 1 after string 0 sets both boundaries to 3.
        int position = buffer.getCount();
        int index = source.findIndex(paragraphIndex);
        offsets[index] = position;
        if (index != lastIndex) {
            offsets[lastIndex] = position;
            lastIndex = index;
        }
    }

    // Drops any characters past the last recorded boundary.
    private void trimTail() {
        int count;
        if ((count = offsets.length) > 1) {
            if (offsets[count - 1] == 0)
                offsets[count - 1] = offsets[count - 2];
        }

        // Everything after the last boundary's index is removed, so a boundary of 7 keeps 8
        // characters.
        int last = offsets[count - 1] + 1;
        if (buffer.getCount() > last) {
            buffer.removeRange(last, buffer.getCount() - last);
        }
    }
}
