/*
 * Packs a set of flags into one int. Six FlaggedInt members contribute their marked state and six
 * booleans contribute their own bits, each in a fixed position.
 */
package com.drarorel.tika.asp.words;

final class ShapeHandle
{
    /**
     * Packs flagTop into bit 0x2000 down to flagBit0 in bit 1. Bit 0x40 is never set, and
     * valueX and valueY are not included. flagBit5 with flagBit0 gives 0x21.
     */
    final int toBits()
    {
        // Each flag has its own bit, so the terms never overlap and OR simply adds them: flagTop
        // with boldSet marked gives 0x2000 | 0x100 = 0x2100.
        return (flagTop ? 0x2000 : 0) | (this.underlineSet.isMarked() ? 0x1000 : 0) |
               (this.shadowSet.isMarked() ? 0x800 : 0) | (this.hiddenSet.isMarked() ? 0x400 : 0) |
               (this.strikeSet.isMarked() ? 0x200 : 0) | (this.boldSet.isMarked() ? 0x100 : 0) |
               (this.italicSet.isMarked() ? 0x80 : 0) | (flagBit5 ? 0x20 : 0) | (flagBit4 ? 0x10 : 0) |
               (flagBit3 ? 8 : 0) | (flagBit2 ? 4 : 0) | (flagBit1 ? 2 : 0) | (flagBit0 ? 1 : 0);
    }

    boolean flagTop;

    /**
     * Each FlaggedInt is created up front, so toBits can call isMarked unless a field is later set
     * to null.
     */
    FlaggedInt shadowSet = new FlaggedInt();
    FlaggedInt underlineSet = new FlaggedInt();
    FlaggedInt italicSet = new FlaggedInt();
    FlaggedInt boldSet = new FlaggedInt();
    FlaggedInt strikeSet = new FlaggedInt();
    FlaggedInt hiddenSet = new FlaggedInt();

    boolean flagBit5;
    boolean flagBit4;
    boolean flagBit3;
    boolean flagBit2;
    boolean flagBit0;
    boolean flagBit1;

    CompressedInt valueX;
    CompressedInt valueY;
}
