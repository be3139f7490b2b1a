/*
 * Chart group that reports type 7 and one labelled series. Its first slice angle is read from
 * chart data entry 22, except for types 8 and 12, which always start at zero.
 */
package tika.words;

class PieChart extends ChartGroup2
{
	@Override
	int getChartType()
	{
		return 7;
	}

	@Override
	final boolean hasSingleSeriesWithLabels()
	{
		return true;
	}

	final int getFirstSliceAngle()
	{
		// Subclasses can override getChartType, so the check runs against the actual runtime type.
		if (isSpecialType())
			return 0;

		return (Integer)getChartData().get(22);
	}

	private boolean isSpecialType()
	{
		return getChartType() == 8 || getChartType() == 12;
	}
}
