package com.drarorel.tika.asp.words;

// This keyframe stores the current time as the extra (the available extent) of the target
// variable and may also move the variable's value to the time.

final class PeakKeyframe extends Keyframe
{
	public PeakKeyframe(float time, SolverVariable variable)
	{
		super(time, variable);
		this.variable = variable;
	}
	
	@Override
	public final void apply()
	{
		// The extra is always set, even when the value is kept.
		variable.setExtra(getTime());
		
		// The value is moved and the variable flagged as set only when the
		// time is smaller in magnitude than the existing value.
		
		if (Math.abs(variable.getLeftMargin()) > Math.abs(getTime()))
		{
			variable.setTopMargin(getTime());
			variable.setTitlePage(true);
		}
	}
	
	private SolverVariable variable;
}
