/*
 * Holds the rendered output URI, the shape's raw bounds and its display-list canvas. These are set
 * once in the constructor and are only read afterwards.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Rect;

// Contains rendering result.
final class RenderResult2
{
	RenderResult2(String output, Rect size, Canvas2 metrics)
	{
		this.output = output;
		this.size = size;
		this.metrics = metrics;
	}

	final String getOutput()
	{
		return output;
	}

	final Rect getSize()
	{
		return size;
	}

	final Canvas2 getMetrics()
	{
		return metrics;
	}

	
	private String output;
	private Rect size;
	private Canvas2 metrics;
}
