/*
 * Area chart group of chart type 0 that reads its axis ids and settings from numbered chart
 * options and resolves the axes through its container.
 */
package com.drarorel.tika.asp.words;

class AreaChartGroup extends ChartGroupBase implements ChartAxisPair {

	@Override
	int getChartType() {
		return 0;
	}

	/**
	 * Options are unboxed directly; a null or differently typed option throws.
	 */
	private int getPrimaryAxisId() {
		return (Integer) this.getChartData().getRawValue(0);
	}

	private int getValueAxisId() {
		return (Integer) this.getChartData().getRawValue(1);
	}

	@Override
	public final ChartAxis getPrimaryAxis() {
		return this.getContainer().findAxisById(this.getValueAxisId(), this.getPrimaryAxisId());
	}

	/**
	 * The value axis is looked up by its id only, unlike the primary axis, which needs both ids.
	 */
	@Override
	public final ChartAxis getValueAxis() {
		return this.getContainer().getAxis(this.getValueAxisId());
	}

	final boolean hasDropLines() {
		// Option 5 must hold a Boolean, so an absent value throws on unboxing rather than reading
		// as false.
		return (Boolean) this.getChartData().getRawValue(5);
	}

	final int getGrouping() {
		return (Integer) this.getChartData().getRawValue(12);
	}
}
