/*
 * A ChartContext whose chart type code is 14 rather than 13.
 */
package tika.words;

final class Chart3DContext extends ChartContext
{
	@Override
	final int getChartType()
	{
		return 14;
	}
}
