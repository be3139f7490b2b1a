/*
 * Reads one 8-byte piece descriptor and checks the data of its inline property modifier.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import org.junit.jupiter.api.Test;

/** Piece descriptors read from a Word 97 piece table. */
class PieceTest {
    @Test
    void readsAnInlineModifierWithTheLastTableIndex() throws Exception {
        // Flags, file offset 0x40000800, then prm 0x05FE: table index 127, operand 5.
        byte[] pcd = {0, 0, 0, 8, 0, 0x40, (byte) 0xFE, 5};
        Piece piece = new Piece(new BinaryReader(new ByteBuffer2(pcd)), 0, 10, new ArrayList<ByteData>(), 193);

        // With the table index at 127, the expected data ends in the operand 5 taken from the last
        // descriptor byte.
        assertArrayEquals(new byte[] {0, 0, 5}, piece.getModifier().getData());
    }
}
