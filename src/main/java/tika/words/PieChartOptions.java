/*
 * A typed view of pie settings held in a property map under integer keys. Each getter casts the
 * stored value, so a missing entry fails the int and double getters with a NullPointerException on
 * unboxing.
 */
package tika.words;

final class PieChartOptions extends PieChart
{
	@Override
	final int getChartType()
	{
		return 12;
	}
	final int getDisplayMode()
	{
		return (Integer)getProperties().get(28);
	}
	final int getPadding()
	{
		return (Integer)getProperties().get(11);
	}
	final int getFilterType()
	{
		return (Integer)getProperties().get(31);
	}
	final double getThreshold()
	{
		return (Double)getProperties().get(30);
	}
	final int[] getIndices()
	{
		return (int[])getProperties().get(27);
	}
	final int getSpacing()
	{
		return (Integer)getProperties().get(29);
	}
	final GeometryBorder getLineFormat()
	{
		return (GeometryBorder)getProperties().get(8);
	}
}
