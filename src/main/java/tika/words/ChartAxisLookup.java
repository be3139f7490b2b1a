package tika.words;

/**
 * Stores a reference to an axis in a chart type group.
 * 
 */

final class ChartAxisLookup extends ChartGroup2 implements ChartAxes {
	/**
	 * Return the chart type that identifies this lookup.
	 * 
	 * @return the chart type
	 */

	@Override
	final int getChartType() {
		// Fixed type value that identifies this lookup.
		return 16;
	}

	/**
	 * @return the index of the axis within its group
	 */

	private int getAxisIndex() {
		// Property 0 holds the axis index and property 1 the group; both must be Integer values,
		// and a null fails on unboxing.
		return (Integer) getChartData().getProperty(0);
	}

	/**
	 * @return the axis group
	 */

	private int getAxisGroup() {
		return (Integer) getChartData().getProperty(1);
	}

	@Override
	public final ChartAxis getPrimaryAxis() {
		return getContext().getAxis(getAxisGroup(), getAxisIndex());
	}

	@Override
	public final ChartAxis getCategoryAxis() {
		return getContext().getAxisForGroup(getAxisGroup());
	}

}
