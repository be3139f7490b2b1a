/*
 * Links first to second times ratio, on the top margins when useStart is set and on the bottom
 * margins otherwise. apply copies the value only when that shrinks first's magnitude, and it also
 * carries second's landscape flag over.
 */
package com.drarorel.tika.asp.words;

final class SolverConstraint
{
	private float ratio;
	private boolean useStart;
	private ConstraintVariable first;
	private ConstraintVariable second;

	public SolverConstraint(ConstraintVariable first, ConstraintVariable second,
	        float ratio, boolean useStart)
	{
		this.first = first;
		this.second = second;
		this.ratio = ratio;
		this.useStart = useStart;
	}

	public final ConstraintVariable getFirst()
	{
		return this.first;
	}

	public final ConstraintVariable getSecond()
	{
		return this.second;
	}

	public final float getRatio()
	{
		return this.ratio;
	}

	private boolean isUnbounded()
	{
		if (Float.isInfinite(valueOf(this.second)))
			return true;
		if (Float.isInfinite(valueOf(this.first)))
			return false;
		// apply goes ahead only if second is finite and first is infinite or larger in magnitude.
		// With first 10, second 4 and ratio 2, 10 > 8, so first becomes 8 and a repeat call
		// returns false.
		return Math.abs(valueOf(this.first)) <= Math.abs(valueOf(this.second) * this.ratio);
	}

	public final boolean apply()
	{
		if (this.isUnbounded())
			return false;
		if (this.useStart)
			this.first.setTopMargin(this.second.getTopMargin()
			        * this.ratio);
		else
			this.first.setBottomMargin(this.second.getBottomMargin()
			        * this.ratio);
		if (this.second.isLandscape())
			this.first.setTitlePage(true);
		return true;
	}

	private float valueOf(ConstraintVariable variable)
	{
		if (this.useStart)
			return variable.getTopMargin();
		return variable.getBottomMargin();
	}
}
