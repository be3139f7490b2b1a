/*
 * Checks that scale recomputes underline metrics that were already read; getUnderlineMetrics is
 * called once beforehand so a stale value would show. Scaling size 10 by 2 gives 20, so the
 * expected values are 20/1000 of the stored ones. That makes −100 become 2 with its sign flipped
 * and 50 become 1.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A font at a given size and the metrics derived from it. */
class ScaledFontTest {
    @Test
    void scaleRecomputesUnderlineMetricsAlreadyRead() {
        FontFile font = new FontFile();
        font.setSize(1000);
        font.setUnderlinePosition((short) -100);
        font.setUnderlineThickness((short) 50);
        font.setCharMap(new EmbeddingFlags(new GlyphEntry(0, 0, 500)));
        font.setGlyphMetrics(new FontBox(800, 200, 1200));
        ScaledFont scaled = new ScaledFont(10f, 0, font);
        scaled.getUnderlineMetrics();

        scaled.scale(2f);

        UnderlineMetrics metrics = scaled.getUnderlineMetrics();
        assertEquals(2f, metrics.getPosition(), 1e-4f);
        assertEquals(1f, metrics.getThickness(), 1e-4f);
    }
}
