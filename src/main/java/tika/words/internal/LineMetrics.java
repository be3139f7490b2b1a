/*
 * Accumulates a line's ascent, descent and spacing. Merging keeps the largest of each across runs,
 * and reset returns all three to zero for the next line.
 */
package tika.words.internal;

final class LineMetrics implements LineMetrics2 {

	@Override
	public final double getAscent() {
		return this.ascent;
	}

	public final void setAscent(double ascent) {
		this.ascent = ascent;
	}

	@Override
	public final double getLineSpacing() {
		return this.lineSpacing;
	}

	public final void setLineSpacing(double spacing) {
		this.lineSpacing = spacing;
	}

	@Override
	public final double getDescent() {
		return this.descent;
	}

	public final void setDescent(double descent) {
		this.descent = descent;
	}

	/**
	 * Height covers ascent plus descent only; line spacing is reported separately.
	 */
	@Override
	public final double getHeight() {
		return this.ascent + this.descent;
	}

	public final void mergeMax(LineMetrics2 metrics) {
		// A null argument leaves the values unchanged. Each field is maximised on its own, so
		// ascent 10 and descent 2 merged with 8 and 4 gives 10 and 4.
		if (metrics == null) {
			return;
		}
		this.ascent = Math.max(this.ascent, metrics.getAscent());
		this.descent = Math.max(this.descent, metrics.getDescent());
		this.lineSpacing = Math.max(this.lineSpacing, metrics.getLineSpacing());
	}

	public final void reset() {
		this.ascent = 0.0d;
		this.descent = 0.0d;
		this.lineSpacing = 0.0d;
	}

	public LineMetrics() {
		super();
	}

	private double ascent;
	private double descent;
	private double lineSpacing;
}
