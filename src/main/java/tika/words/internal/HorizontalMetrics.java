/*
 * Loads per-glyph horizontal metrics as a run of full advance/bearing pairs followed by bare
 * bearings for the remaining glyphs, and answers lookups by glyph index.
 */
package tika.words.internal;

final class HorizontalMetrics {
	HorizontalMetrics(ArrayUtil2 stream, int hheaNumberOfHorMetrics, int maxpNumGlyphs) throws Exception {
		this.longMetrics = new HorMetric[Math.max(0, hheaNumberOfHorMetrics)];
		for (int i = 0; i < this.longMetrics.length; i++)
		{
			this.longMetrics[i] = new HorMetric(stream);
		}
		// Negative differences are clamped to zero, so a pair count at or above the glyph total
		// gives an empty bearing array.
		this.leftSideBearings = new short[Math.max(0, maxpNumGlyphs - this.longMetrics.length)];
		for (int i = 0; i < this.leftSideBearings.length; i++)
		{
			this.leftSideBearings[i] = stream.readShort();
		}
	}

	private HorMetric[] longMetrics;
	private short[] leftSideBearings;

	/**
	 * Glyphs past the full pairs reuse the last pair's advance width; with 3 pairs, glyph 5 gets
	 * longMetrics[2]'s advance and leftSideBearings[2].
	 */
	final HorMetric getMetric(int glyphInd) {
		if (glyphInd < this.longMetrics.length)
		{
			return this.longMetrics[glyphInd];
		}
		else
		{
			return new HorMetric(this.longMetrics[this.longMetrics.length - 1].advanceWidth, this.leftSideBearings[glyphInd - this.longMetrics.length]);
		}
	}
}
