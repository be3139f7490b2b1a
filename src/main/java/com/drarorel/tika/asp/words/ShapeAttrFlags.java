/*
 * Finds the bit of an OfficeArt boolean property inside its group's packed flag word, counting
 * down from the block's last id.
 */
package com.drarorel.tika.asp.words;

/**
 * OfficeArt boolean properties. They come packed in flag words: the word of a group has the last
 * id of its block of 64 (127, 191, ..., 1983), and the boolean properties just below it take one
 * bit each, counted down from the word's own id (id 127 is bit 0, id 126 bit 1, ..., id 119 bit
 * 8). The low half of the word holds the states, the high half marks which of them are present.
 */
final class ShapeAttrFlags
{
    private ShapeAttrFlags()
    {
    }

    /**
     * The mask of the state bit of boolean property {@code attrId} in its group's flag word; the
     * presence bit is the same mask shifted left by 16. Example: 1980 in the word 1983 gives bit 3,
     * mask 0x8.
     */
    static int getFlagMask(int attrId)
    {
        // attrId & 0x3F is the id's place in its block of 64. For example, 127 gives 63, a shift
        // of 0 and mask 1.
        return 1 << (63 - (attrId & 0x3F));
    }
}
