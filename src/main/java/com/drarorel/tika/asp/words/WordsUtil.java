/*
 * Static, stateless helpers. readString and writeString share one layout: a 16-bit count of UTF-16
 * code units, followed by the units in little-endian order. getStringSize gives the bytes
 * writeString will emit, so a record's size can be known before writing. getChartGroups reaches
 * the chart groups through the shape's chart space.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Small helpers shared by the word-processing model: length-prefixed UTF-16 strings of the binary
 * records, and chart group access for chart shapes.
 */
final class WordsUtil
{
    private WordsUtil()
    {
    }

    /**
     * Reads a string stored as an unsigned 16-bit character count followed by that many UTF-16LE
     * characters, with no closing null.
     */
    static String readString(BinaryReader reader) throws Exception
    {
        // The mask keeps the count unsigned, so a stored 0xFFFF means 65535 units, not -1.
        int length = reader.readInt16() & 0xFFFF;
        if (length == 0)
            return "";
        // Each code unit takes two bytes, so a count of 3 reads 6 bytes.
        byte[] bytes = reader.readBytes(length * 2);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    /**
     * Writes a string in the form readString reads. A null string is written as an empty one.
     */
    static void writeString(LittleEndianWriter writer, String value) throws Exception
    {
        String text = value == null ? "" : value;
        // String.length counts UTF-16 code units, the same units the bytes below encode at two
        // bytes each, so the count matches what readString will read back.
        writer.writeShort(text.length());
        writer.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
    }

    /**
     * The size in bytes writeString takes: the 2-byte count plus 2 bytes per character. An empty
     * string takes 2 bytes, "abcd" takes 10.
     */
    static int getStringSize(String value)
    {
        return 2 + 2 * (value == null ? 0 : value.length());
    }

    /**
     * The chart groups of the plot area that holds the chart of the shape, in document order.
     */
    static ArrayList<ChartGroupBase> getChartGroups(Shape shape)
    {
        return ((DmlChartSpace)shape.getShapeData()).getOwner().getContainer().getChartGroups();
    }
}
