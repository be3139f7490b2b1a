/*
 * A static helper with a private constructor. writeAlignment emits one complete m:brk element at
 * the writer's current position, reading only the alignment value from the AlignmentAttr.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes the break of an equation run (m:brk in m:rPr), the counterpart of MathBreak.
 */
final class AlignmentWriter
{
    private AlignmentWriter()
    {
    }

    /**
     * An empty m:brk; its m:alnAt, the operator the next line aligns with, is written only when it
     * is not 0, the value the reader assumes when the attribute is absent.
     */
    static void writeAlignment(AlignmentAttr alignment, WordXmlWriter writer)
    {
        writer.writeStartElement("m:brk");
        writer.writeIntAttributeIfNonZero("m:alnAt", alignment.getAlignment());
        writer.endElement();
    }
}
