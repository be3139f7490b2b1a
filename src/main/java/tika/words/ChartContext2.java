/*
 * Bundles the render context, chart group and rectangle given at construction. The three getters
 * return them as stored, and there are no setters.
 */
package tika.words;

import tika.words.internal.Rect;

final class ChartContext2
{

	public ChartContext2(RenderContext owner, ChartGroup chart, Rect box)
	{
		this.owner = owner; 
		this.source = chart; 
		this.settings = box; 
	}
	
	final RenderContext getOwner()
	{
		return owner;
	}
	
	final ChartGroup getSource()
	{
		return source; 
	}
	
	final Rect getSettings()
	{
		return settings;
	}
	
	private RenderContext owner;
	private ChartGroup source;
	private Rect settings;
}
