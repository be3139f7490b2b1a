/*
 * Exposes a chart group's axis links and format settings, read from fixed slots of its chart data:
 * slots 0, 1 and 2 hold axis ids, 34 a label map and 35 the stacked flag. The axis getters resolve
 * those ids through the context.
 */
package tika.words;

class ChartContext extends ChartGroup implements ChartAxesExtended
{
	@Override
	int getChartType()
	{
		return 13;
	}

	private int getCategoryAxisId()
	{
		return (int)getChartData().get(0);
	}

	private int getValueAxisId()
	{
		return (int)getChartData().get(1);
	}

	private int getSeriesAxisId()
	{
		Object axisId;
		// Slot 2 may be empty, in which case -1 is returned and passed to getAxis as is.
		if ((axisId = getChartData().get(2)) != null)
		{
			return (int)axisId;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public final ChartAxis getPrimaryAxis()
	{
		return getContext().findAxis(getValueAxisId(), getCategoryAxisId());
	}

	@Override
	public final ChartAxis getCategoryAxis()
	{
		return getContext().getAxis(getValueAxisId());
	}

	@Override
	public final ChartAxis getSecondaryAxis()
	{
		return getContext().getAxis(getSeriesAxisId());
	}

	final IndexedLabelMap getNumberFormat()
	{
		return (IndexedLabelMap)getChartData().get(34);
	}

	final boolean isStacked()
	{
		return (boolean)getChartData().get(35);
	}
}
