/*
 * Entry contract for FKP data: each entry reports its byte size and writes itself little-endian;
 * hashCode is redeclared for implementations.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

interface FkpEntry {
    int computeSize(boolean forWrite);

    void writeTo(final LittleEndianWriter writer, boolean forOffsetCalculation) throws Exception;

    @Override
    int hashCode();
}
