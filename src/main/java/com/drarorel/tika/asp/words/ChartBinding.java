/*
 * Holds a chart build context, a chart group and a rectangle given to the constructor, and hands
 * each back through a package-private getter; nothing in this class reassigns them afterwards.
 */
package com.drarorel.tika.asp.words;

final class ChartBinding
{
	public ChartBinding(ChartBuildContext source, ChartGroupBase book, com.drarorel.tika.asp.words.internal.RectF settings)
	{
		this.source = source;
		this.book = book;
		this.settings = settings;
	}

	final ChartBuildContext getSource()
	{
		return source;
	}

	final ChartGroupBase getBook()
	{
		return book;
	}

	final com.drarorel.tika.asp.words.internal.RectF getSettings()
	{
		return settings;
	}

	private ChartBuildContext source;
	private ChartGroupBase book;
	private com.drarorel.tika.asp.words.internal.RectF settings;
}
