/*
 * Returns x times the sine of y after NodeUtils.toRadians converts y.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class SinEvaluator implements BinaryOperator
{
	@Override
	public final double apply(double x, double y)
	{
		return x * Math.sin(NodeUtils.toRadians(y));
	}
}
