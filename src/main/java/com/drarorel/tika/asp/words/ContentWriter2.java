package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

interface ContentWriter2 {
    int computeSize(boolean forWrite);

    void writeTo(final LittleEndianWriter writer, boolean forOffsetCalculation) throws Exception;

    @Override
    int hashCode();
}
