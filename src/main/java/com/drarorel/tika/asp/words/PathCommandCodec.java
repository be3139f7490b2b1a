/*
 * Static helpers that pack and unpack path commands; fromCode inverts toCode for types and counts
 * that fit their bit fields.
 */
package com.drarorel.tika.asp.words;

/**
 * Converts path commands to and from the 16-bit segment codes of the pSegmentInfo shape
 * property. The top three bits of a code give the segment type: 0 line, 1 curve, 2 move, 3
 * close, 4 end and 5 escape. A plain segment keeps its repeat count in the low 13 bits; an
 * escape keeps its escape code in bits 8 to 12 and its vertex count in the low 8 bits. Escape
 * commands have the type 160 plus their escape code.
 */
final class PathCommandCodec
{
    private PathCommandCodec()
    {
    }

    static int toCode(PathCommand command)
    {
        int type = command.getType();
        // For example, type 163 with count 2 gives 5 << 13 | 3 << 8 | 2 = 0xA302.
        if (type >= ESCAPE_BASE)
            return (ESCAPE_TYPE << 13) | (((type - ESCAPE_BASE) & 0x1F) << 8) | (command.getCount() & 0xFF);

        // For example, type 1 with count 3 gives 0x2003. Higher bits of type and count are masked
        // off.
        return ((type & 0x7) << 13) | (command.getCount() & 0x1FFF);
    }

    static PathCommand fromCode(int code)
    {
        int type = (code >>> 13) & 0x7;
        if (type == ESCAPE_TYPE)
            return new PathCommand(ESCAPE_BASE + ((code >>> 8) & 0x1F), code & 0xFF);

        return new PathCommand(type, code & 0x1FFF);
    }

    /**
     * The segment type of an escape in a code.
     */
    private static final int ESCAPE_TYPE = 5;

    /**
     * Escape commands are numbered from this value on.
     */
    private static final int ESCAPE_BASE = 160;
}
