/*
 * Reports type code 1 and adds a secondary axis looked up by the id in slot 2, or by -1 when that
 * slot is null.
 */
package tika.words;

final class SecondaryAxisConfig extends AxisConfig implements ChartAxesExtended {

	@Override
	final int getChartType() {
		return 1;
	}

	private int getOptionalAxisId() {

		Object value = getChartData().getValue(2);

		return value != null ? (Integer) value : -1;
	}

	@Override
	public final ChartAxis getSecondaryAxis() {

		return getContext().getAxisById(getOptionalAxisId());
	}
}
