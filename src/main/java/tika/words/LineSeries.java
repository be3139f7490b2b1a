/*
 * A ChartElementGroup that also carries a line width. Its shorter constructors wrap a single key
 * or style in a one-element array before calling the full constructor.
 */
package tika.words;

final class LineSeries extends ChartElementGroup
{
	private double lineWidth;
	LineSeries(int anchor, int key, ContextNode style)
	{
		this(0, new int[]
		{
			key
		}, new ContextNode[]
		{
			style
		}, 0.0);
	}
	final double getLineWidth()
	{
		return lineWidth;
	}
	LineSeries(int anchor, int[] keys, ContextNode[] nodes)
	{
		this(0, keys, nodes, 0.0);
	}
	LineSeries(int anchor, int[] keys, ContextNode style)
	{
		this(0, keys, new ContextNode[]
		{
			style
		}, 0.0);
	}
	LineSeries(int anchor, int key, ContextNode style, double lineWidth)
	{
		this(0, new int[]
		{
			key
		}, new ContextNode[]
		{
			style
		}, 0.0);
	}
	LineSeries(int anchor, int[] keys, ContextNode[] nodes, double lineWidth)
	{
		// The key and node arrays are handed to ChartElementGroup.
		super(anchor, keys, nodes);
		this.lineWidth = lineWidth;
	}
}
