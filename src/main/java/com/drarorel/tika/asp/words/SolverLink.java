/*
 * An upper bound on the magnitude of a variable's top margin. It is satisfied when the limit is
 * infinite or |top| <= |limit|, so top -3 against limit 5 passes.
 */
package com.drarorel.tika.asp.words;

final class SolverLink
{
	private float limit;
	private ConstraintVariable variable;

	public SolverLink(ConstraintVariable variable, float limit)
	{
		this.variable = variable;
		this.limit = limit;
	}

	public final ConstraintVariable getVariable()
	{
		return this.variable;
	}

	public final float getLimit()
	{
		return this.limit;
	}

	public final boolean isSatisfied()
	{
		if (Float.isInfinite(this.limit))
			return true;
		return Math.abs(this.variable.getTopMargin()) <= Math.abs(this.limit);
	}
}
