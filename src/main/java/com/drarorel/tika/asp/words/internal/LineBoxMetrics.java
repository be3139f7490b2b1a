/*
 * Accumulates the largest ascent, descent and line spacing among the boxes merged into one line,
 * so the line's height covers its tallest content.
 */
package com.drarorel.tika.asp.words.internal;

final class LineBoxMetrics implements BoxMetrics {
	
	private double ascent;
	private double descent;
	private double lineSpacing;	
	
	public LineBoxMetrics() {
		this.ascent = 0;
		this.descent = 0;
		this.lineSpacing = 0;
	}
	
	/**
	 * Null is ignored. Each field keeps the larger value, so merging ascents 10 and 14 leaves 14,
	 * and reset sets all three back to 0.
	 */
	public final void mergeFrom(BoxMetrics metrics) {
		if (metrics == null) return;
		this.ascent = Math.max(this.ascent, metrics.getWidth2());
		this.descent = Math.max(this.descent, metrics.getTop());
		this.lineSpacing = Math.max(this.lineSpacing, metrics.getLineSpacing());
	}
	
	public final void reset() {
		this.ascent = 0;
		this.descent = 0;
		this.lineSpacing = 0;
	}
	
	@Override
	public final double getWidth2() {
		return this.ascent;
	}
	
	public final void setAscent(double value) {
		this.ascent = value;
	}
	
	@Override
	public final double getLineSpacing() {
		return this.lineSpacing;
	}
	
	public final void setLineSpacing(double value) {
		this.lineSpacing = value;
	}
	
	@Override
	public final double getTop() {
		return this.descent;
	}
	
	public final void setDescent(double value) {
		this.descent = value;
	}
	
	@Override
	public final double getHeight() {
		// Line spacing is not part of this sum.
		return this.ascent + this.descent;
	}
}
