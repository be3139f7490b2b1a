/*
 * A static helper with a private constructor, so it has no instances. Each call to parse returns a
 * new AlignmentAttr.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads the break of an equation run (m:brk in m:rPr): its m:alnAt attribute tells which
 * operator of the line above the next line aligns with, 0 when absent.
 */
final class MathBreak
{
    private MathBreak()
    {
    }

    static AlignmentAttr parse(XmlReader reader)
    {
        AlignmentAttr alignment = new AlignmentAttr();
        alignment.setAlignment(reader.getIntAttribute("alnAt", 0));
        return alignment;
    }
}
