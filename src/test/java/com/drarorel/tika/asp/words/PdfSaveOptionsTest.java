package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The options that control PDF output. */
class PdfSaveOptionsTest {
    @Test
    void complianceSetOnCloneLeavesOriginal() {
        PdfSaveOptions options = new PdfSaveOptions();
        options.deepClone().setCompliance(PdfCompliance.PDF_A_1_B);
        assertEquals(PdfCompliance.PDF_17, options.getCompliance());
    }
}
