package tika.words;

/**
 Represents the format of a chart data point.
*/
public interface IChartDataPoint
{
	/** 
	 Specifies data point separation.
	*/
	public int getExplosion();
	public void setExplosion(int value);

	/** 
	 True if point should invert its colors
	 when it represents negative values.
	*/
	public boolean getInvertIfNegative();
	public void setInvertIfNegative(boolean value);

	/** 
	 Gets the data point marker.
	 @return Marker of current data point.
	*/
	public ChartMarker getMarker();

	/** 
	 Logical value that indicates whether 3d effect is applied to a bubble data point.
	*/
	public boolean getBubble3D();
	/**
	 * The marker has only a getter; explosion, inversion and bubble 3D are also settable.
	 */
	public void setBubble3D(boolean value);
}
