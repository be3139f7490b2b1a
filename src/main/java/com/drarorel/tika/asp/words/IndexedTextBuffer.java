/*
 * Collects shaped output in two parallel arrays, chars and sources, kept the same length and
 * shifted together on every insert, so each output char carries the index of the source char it
 * came from. Shaping code appends or inserts chars, overwrites them with setCharAt and may call
 * shiftRunsAfter to merge sources. flush or trim then builds a non-decreasing index array and
 * passes it with the string to SegmentedText.update. shiftRunsAfter does nothing until setCharAt
 * has run, and trim cuts at the highest index written so far.
 */
package com.drarorel.tika.asp.words;

/**
 * The output of a shaping step over a SegmentedText: the shaped chars, each with the index of the
 * source char it was made from, so that flush can give every run (segment) of the source the chars
 * that came from its own text.
 */
final class IndexedTextBuffer
{
    IndexedTextBuffer(SegmentedText target)
    {
        this.target = target;
        // The floor of 16 leaves room for inserts past the source length without growing at once;
        // an empty source still gets 16 slots.
        int capacity = Math.max(16, target.getLength());
        this.chars = new char[capacity];
        this.sources = new int[capacity];
    }

    final int getLength()
    {
        return length;
    }

    final char charAt(int index)
    {
        checkIndex(index);
        return chars[index];
    }

    /**
     * Appends a char made from the source char at sourceIndex.
     */
    final void append(char ch, int sourceIndex)
    {
        insert(length, ch, sourceIndex);
    }

    /**
     * Inserts a char made from the source char at sourceIndex before the output char at index (at
     * the end when index is the length).
     */
    final void insert(int index, char ch, int sourceIndex)
    {
        if (index < 0 || index > length)
            throw new IndexOutOfBoundsException("index");

        ensureCapacity(length + 1);
        // Both arrays shift over the same range so each char keeps its source index: inserting at
        // 1 with length 3 moves slots 1 and 2 to 2 and 3.
        System.arraycopy(chars, index, chars, index + 1, length - index);
        System.arraycopy(sources, index, sources, index + 1, length - index);
        chars[index] = ch;
        sources[index] = sourceIndex;
        length++;
    }

    /**
     * Replaces the output char at index; it keeps the source index it had.
     */
    final void setCharAt(int index, char ch)
    {
        checkIndex(index);
        chars[index] = ch;
        lastWritten = index;
        writtenEnd = Math.max(writtenEnd, index + 1);
    }

    /**
     * The char last written by setCharAt now stands for the source chars up to sourceEnd as well
     * (a ligature or a composed char): output chars after it that were made from those source
     * chars are taken as made from the char after them, so a run that starts inside the merged
     * chars starts after the merged char.
     */
    final void shiftRunsAfter(int sourceEnd)
    {
        if (lastWritten < 0)
            return;

        // Only chars after the written one change: with lastWritten 2 and sourceEnd 5, later
        // sources 4, 5, 6 all become 6.
        for (int i = lastWritten + 1; i < length; i++)
        {
            if (sources[i] <= sourceEnd)
                sources[i] = sourceEnd + 1;
        }
    }

    /**
     * Drops the chars after the last one written by setCharAt (the first char always stays), then
     * writes the result back to the source text.
     */
    final void trim()
    {
        // With length 5 and writtenEnd 3, three chars stay; with nothing written, writtenEnd 0
        // still keeps one char, and an empty buffer stays empty.
        length = Math.min(length, Math.max(writtenEnd, length > 0 ? 1 : 0));
        flush();
    }

    /**
     * Writes the shaped chars back to the source text.
     */
    final void flush()
    {
        int[] sourceIndex = new int[length];
        // The source indexes must not decrease: a char moved before chars of a later source (a
        // reordered mark) counts as made from the latest source seen before it.
        int last = 0;
        // Sources 0, 2, 1, 3 come out as 0, 2, 2, 3.
        for (int i = 0; i < length; i++)
        {
            last = Math.max(last, sources[i]);
            sourceIndex[i] = last;
        }

        target.update(new String(chars, 0, length), sourceIndex);
    }

    @Override
    public String toString()
    {
        return new String(chars, 0, length);
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException("index");
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity <= chars.length)
            return;

        // Growth at least doubles: 16 slots needing 17 become 32.
        int newCapacity = Math.max(capacity, chars.length * 2);
        chars = java.util.Arrays.copyOf(chars, newCapacity);
        sources = java.util.Arrays.copyOf(sources, newCapacity);
    }

    private final SegmentedText target;
    private char[] chars;
    private int[] sources;
    private int length;
    private int lastWritten = -1;
    private int writtenEnd;
}
