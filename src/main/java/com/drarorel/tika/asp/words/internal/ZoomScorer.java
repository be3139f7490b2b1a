/*
 * Scores text nodes by their width in points, in the node's current font, combined with a zoom
 * factor.
 */
package com.drarorel.tika.asp.words.internal;

final class ZoomScorer implements Scorer
{
					/* 内部变量 */
	private double factor;

					/* 构造函数 */
	public ZoomScorer(double value)
		{ factor = value; }

					/* 重写方法 */
	@Override
	public final double scoreFirst(TextNode node) throws Exception
	{
		String text = node.toString();
		ScaledFont font = node.getContext().getFontResolver().getFont();
		double textWidth = font.getTextWidthPoints(text);
		return textWidth * factor;
	}

	@Override
	public final double scoreSecond(TextNode node) throws Exception
	{
		// Gives the extra width per code point when the text is scaled by factor. For example,
		// width 100, factor 1.2 and 5 code points give 4. Text the emptiness check rejects returns
		// 0 before the division by the count.
		String text = node.toString();
		if(!StringUtil2.isNotEmpty(text))
			return 0;
	 
		// 计算
		ScaledFont font = node.getContext().getFontResolver().getFont();
		double textWidth = font.getTextWidthPoints(text);
		int codePointCount = CodePointIterator.countCodePoints(text);
		return textWidth * (factor - 1.0) / codePointCount;
	}
}
