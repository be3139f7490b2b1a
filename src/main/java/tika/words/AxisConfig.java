/*
 * Exposes typed readers over numbered slots of the chart data and resolves this group's axes
 * through the shared context.
 */
package tika.words;

class AxisConfig extends ChartGroup implements ChartAxes {

	@Override
	int getChartType() {
		return 0;
	}

	private int getAxisSubId() {
		return (Integer) getChartData().getValue(0);
	}

	private int getAxisId() {
		return (Integer) getChartData().getValue(1);
	}

	@Override
	public final ChartAxis getPrimaryAxis() {

		// The primary axis needs both the id in slot 1 and the sub-id in slot 0.
		return getContext().findAxis(getAxisId(), getAxisSubId());
	}

	@Override
	public final ChartAxis getCategoryAxis() {

		return getContext().getAxisById(getAxisId());
	}

	final boolean isReversed() {
		return (Boolean) getChartData().getValue(5);
	}

	final int getRenderMode() {
		return (Integer) getChartData().getValue(12);
	}
}
