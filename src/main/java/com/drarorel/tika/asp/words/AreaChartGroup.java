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

	private int getAxisGroup() {
		return (Integer) this.getChartData().getRawValue(1);
	}

	@Override
	public final ChartAxis getPrimaryAxis() {
		return this.getContainer().findAxisById(this.getAxisGroup(), this.getPrimaryAxisId());
	}

	/**
	 * The value axis is looked up by group only, unlike the primary axis, which also needs an id.
	 */
	@Override
	public final ChartAxis getValueAxis() {
		return this.getContainer().getAxis(this.getAxisGroup());
	}

	final boolean isStacked() {
		return (Boolean) this.getChartData().getRawValue(5);
	}

	final int getRenderMode() {
		return (Integer) this.getChartData().getRawValue(12);
	}
}
