/*
 * Records RTF associated-character state as control words arrive. The setters only store
 * direction, complex script mode and the chosen slot. pendingKind is copied from them only when
 * resetPending runs, so calling getPendingKind without that step returns the last settled kind.
 */
package com.drarorel.tika.asp.words;

/**
 * The associated character state of an RTF group: the text direction (\ltrch, \rtlch), whether
 * complex script values are being read (\fcs) and which font slot a font reference fills
 * (\loch, \hich, \dbch). ControlWordHandler.writeFontRef asks resetPending to settle the slot and
 * then reads it through getPendingKind: 1 the low ANSI (ASCII) font, 2 the East Asian font, 3 the
 * high ANSI font, 4 the complex script font, 0 none chosen.
 */
final class PendingParagraphFormat
{
    /**
     * \ltrch: the text runs left to right.
     */
    final void setPendingOn()
    {
        bidi = false;
    }

    /**
     * \rtlch: the text runs right to left.
     */
    final void setPendingOff()
    {
        bidi = true;
    }

    /**
     * Whether the text runs right to left.
     */
    final boolean getBidi()
    {
        return bidi;
    }

    /**
     * \fcs: true sends later size, bold, italic and language values to the complex script keys.
     */
    final void setPendingFlag(boolean value)
    {
        complexScript = value;
    }

    final boolean isPendingFlag()
    {
        return complexScript;
    }

    /**
     * \loch: font references fill the low ANSI font.
     */
    final void clearPendingA()
    {
        selectedSlot = LOW_ANSI;
    }

    /**
     * \hich: font references fill the high ANSI font.
     */
    final void clearPendingB()
    {
        selectedSlot = HIGH_ANSI;
    }

    /**
     * \dbch: font references fill the East Asian font.
     */
    final void clearPendingC()
    {
        selectedSlot = EAST_ASIAN;
    }

    /**
     * Settles the slot the next font reference fills: the complex script font while complex
     * script values are read, otherwise the slot \loch, \hich or \dbch chose.
     */
    final void resetPending()
    {
        // Example: \dbch and then \fcs with true give 4; after \fcs with false, a new call gives 2
        // again because the chosen slot was kept.
        pendingKind = complexScript ? COMPLEX_SCRIPT : selectedSlot;
    }

    final int getPendingKind()
    {
        return pendingKind;
    }

    /**
     * \plain: back to left to right text, no complex script and no slot chosen.
     */
    final void reset()
    {
        bidi = false;
        complexScript = false;
        selectedSlot = NONE;
        pendingKind = NONE;
    }

    private static final int NONE = 0;
    private static final int LOW_ANSI = 1;
    private static final int EAST_ASIAN = 2;
    private static final int HIGH_ANSI = 3;
    private static final int COMPLEX_SCRIPT = 4;

    /**
     * Both flags start false, the same state that reset leaves.
     */
    private boolean bidi;
    private boolean complexScript;
    /**
     * This is kept apart from pendingKind so the \loch, \hich or \dbch choice survives while
     * complex script mode is on.
     */
    private int selectedSlot = NONE;
    /**
     * The slot setters and setPendingFlag leave this untouched; only resetPending and reset change
     * it.
     */
    private int pendingKind = NONE;
}
