/*
 * Checks that a CellBorderSet whose four sides are parsed from the same transparent border value
 * is not reported as uniform.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** ODF border sets read from fo:border values. */
class CellBorderSetTest {
    @Test
    void transparentBordersAreNotUniform() {
        CellBorderSet borders = new CellBorderSet();
        borders.setTop(BorderParser.parseBorderValue(null, "0.1cm solid transparent"));
        borders.setBottom(BorderParser.parseBorderValue(null, "0.1cm solid transparent"));
        borders.setLeft(BorderParser.parseBorderValue(null, "0.1cm solid transparent"));
        borders.setRight(BorderParser.parseBorderValue(null, "0.1cm solid transparent"));

        // The four sides are equal, so the assertion shows that transparency alone keeps the set
        // from counting as uniform.
        assertFalse(borders.isUniform());
    }
}
