/*
 * Checks that LayoutTableFormat.cloneFrame copies the row's own frame position rather than
 * starting from defaults.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The row formatting of a table row. */
class LayoutTableFormatTest {
    @Test
    void cloneFrameKeepsRowPosition() {
        // With a null owner, cloneFrame builds the copy with a null owner as well.
        LayoutTableFormat format = new LayoutTableFormat(null);
        FloatingShapeProperties frame = new FloatingShapeProperties(null, false);
        frame.setPositionX(1440);
        format.setFrame(frame);
        // The 1440 set on the row's own frame must appear on the copy.
        assertEquals(1440, format.cloneFrame().getPositionX());
    }
}
