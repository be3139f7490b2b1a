/*
 * Holds one formula record as plain package fields and answers, bit by bit, which of its first
 * three operands are references.
 */
package com.drarorel.tika.asp.words;

/**
 * A shape formula: its kind in sizeA and up to three operands in sizeB, sizeC and sizeD. Flags 32,
 * 64 and 128 mark operands 1 to 3 as references rather than literal numbers. Each isFlag method
 * tests a single bit of flags; the other fields play no part in them.
 */
final class ShapeFormula {
    final boolean isFlagA() {
        if ((flags & 0x20) != 0) {
            return true;
        }
        return false;
    }

    final boolean isFlagB() {
        if ((flags & 0x40) != 0) {
            return true;
        }
        return false;
    }

    final boolean isFlagC() {
        if ((flags & 0x80) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Only bits 0x20, 0x40 and 0x80 are read: with flags 0x60, isFlagA and isFlagB are true and
     * isFlagC is false.
     */
    int flags;
    int sizeA;
    int sizeB;
    int sizeC;
    int sizeD;
}
