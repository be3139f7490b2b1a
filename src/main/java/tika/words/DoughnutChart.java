/*
 * Pie chart variant whose only change is reporting chart type 8, so its first slice angle is
 * always zero.
 */
package tika.words;

final class DoughnutChart extends PieChart
{
	@Override
	final int getChartType()
	{
		return 8;
	}
}
