/*
 * Reads a table of per-glyph horizontal metrics and returns the advance width and side bearing for
 * a glyph index.
 */
package com.drarorel.tika.asp.words.internal;

final class HorizontalMetricsTable {
	
    private LongHorMetric[] glyphMetrics;
    private short[] extraBearings;

    /**
     * The stream holds advanceCount full records followed by glyphCount minus advanceCount bare
     * bearings. A glyphCount below advanceCount gives a negative array size and throws.
     */
    HorizontalMetricsTable(BigEndianReader reader, int advanceCount, int glyphCount) throws Exception {
        glyphMetrics = new LongHorMetric[advanceCount];
        for (int i = 0; i < glyphMetrics.length; i++) {
            glyphMetrics[i] = new LongHorMetric(reader);
        }
        
        extraBearings = new short[glyphCount - advanceCount];
        for (int i = 0; i < extraBearings.length; i++) {
            extraBearings[i] = reader.readShort();
        }
    }
    
    final LongHorMetric getMetric(int glyphIndex) {
        // Glyphs past the full records reuse the last record's advance with their own bearing.
        // With advanceCount 3, glyph 5 takes the advance of record 2 and extraBearings[2].
        if (glyphIndex < glyphMetrics.length) return glyphMetrics[glyphIndex];
        LongHorMetric lastUsedMetric = glyphMetrics[glyphMetrics.length - 1];
        short bearing = extraBearings[glyphIndex - glyphMetrics.length];
        return new LongHorMetric(lastUsedMetric.advanceWidth, bearing);
    }


}
