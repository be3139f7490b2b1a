/*
 * Checks that PdfSaveOptions.deepClone copies nested option objects, so changes made to the copy
 * leave the original's values in place.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The options that control PDF output. */
class PdfSaveOptionsTest {
    @Test
    void optionsSetOnCloneLeaveOriginal() {
        PdfSaveOptions options = new PdfSaveOptions();
        PdfSaveOptions copy = options.deepClone();
        copy.setCompliance(PdfCompliance.PDF_A_1_B);
        copy.getOutlineOptions().setHeadingsOutlineLevels(3);
        copy.getDownsampleOptions().setResolution(96);
        // The assertions also pin the defaults of the original: PDF_17 compliance, 0 outline
        // heading levels and a downsample resolution of 220.
        assertEquals(PdfCompliance.PDF_17, options.getCompliance());
        assertEquals(0, options.getOutlineOptions().getHeadingsOutlineLevels());
        assertEquals(220, options.getDownsampleOptions().getResolution());
    }
}
