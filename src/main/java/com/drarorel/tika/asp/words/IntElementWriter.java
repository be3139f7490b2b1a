/*
 * A list entry that keeps one int given to its constructor and writes it through the writer when
 * its content is requested.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class IntElementWriter implements ListEntry
{
    IntElementWriter(int value)
    {
        this.value = value;
    }

    @Override
    public final void writeContent(LittleEndianWriter h) throws Exception
    {
        h.writeInt(this.value);
    }

    private int value;
}
