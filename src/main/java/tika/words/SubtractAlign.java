/*
 * Anchor rules treating alpha as an end coordinate and beta as a span, so alpha 10 and beta 4 give
 * start 6, middle 8, end 10 and span 4.
 */
package tika.words;

final class SubtractAlign extends AxisCalculator
{
	public SubtractAlign(boolean flag)
	{
		super(flag);
	}

	protected final float anchorStart(float alpha, float beta)
	{
		return alpha - beta;
	}

	protected final float anchorMiddle(float alpha, float beta)
	{
		return alpha - (beta / 2);
	}

	protected final float anchorEnd(float alpha, float beta)
	{
		return alpha;
	}

	protected final float anchorSpan(float alpha, float beta)
	{
		return beta;
	}
}
