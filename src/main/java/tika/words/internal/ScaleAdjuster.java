/*
 * Scales text measurements by a fixed factor given at construction.
 */
package tika.words.internal;

public final class ScaleAdjuster implements ContentMeasurer {

	public ScaleAdjuster(double factor) {
		this.factor = factor;
	}

	@Override
	public final double measureParagraph(Paragraph2 paragraph) throws Exception {
		Font2 font;
		double size = 0;

		// The paragraph height is the largest font size among its runs, so it is 0 when there are
		// no runs; sizes 10 and 14 with factor 1.5 give 21.
		for (StyledNode run : paragraph.getRuns()) {
			font = run.getStyle().getFont();
			if (size < font.getSize()) {
				size = run.getStyle().getFont().getSize();
			}
		}

		return size * this.factor;
	}

	@Override
	public final LineMetrics2 adjustMetrics(LineMetrics2 metrics) {
		LineMetrics m = new LineMetrics();
		m.setAscent(metrics.getAscent() * this.factor);
		m.setDescent(metrics.getDescent() * this.factor);
		m.setLineSpacing(metrics.getLineSpacing() * this.factor);

		return m;
	}

	private double factor;
}
