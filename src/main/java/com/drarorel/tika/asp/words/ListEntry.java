/*
 * Implemented by list items that serialize themselves through a little-endian writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

interface ListEntry {
    void writeContent(LittleEndianWriter dataStream) throws Exception;
}
