/*
 * Area chart group of chart type 1 that adds a secondary axis, found through the container by the
 * axis id held in chart option 2.
 */
package com.drarorel.tika.asp.words;

final class Area3DChartGroup extends AreaChartGroup implements ChartAxisGroup {

	@Override
	final int getChartType() {
		return 1;
	}

	/**
	 * A missing option 2 yields -1, which is still passed on to getAxis.
	 */
	private int getSecondaryAxisId() {
		Object o;
		if ((o = this.getChartData().getRawValue(2)) != null)
			return (Integer) o;
		return -1;
	}

	@Override
	public final ChartAxis getSecondaryAxis() {
		return this.getContainer().getAxis(this.getSecondaryAxisId());
	}
}
