/*
 * Returns the left operand times the tangent of the right operand, after NodeUtils.toRadians.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TangentOperation implements BinaryOperator {
	/// <summary>
	/// Evaluates this operation.
	/// </summary>
	@Override
	public final double apply(double left, double right) {
		return left * Math.tan(NodeUtils.toRadians(right));
	}
}
