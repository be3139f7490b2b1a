package com.drarorel.tika.asp.words;

// =============================================================================
// Class: FinishLayoutStage
// =============================================================================

/**
 * A thin specialisation of {@link AutoSizeLayout} that reports the finished
 * layout after the base step.
 */
final class FinishLayoutStage extends AutoSizeLayout
{
	public FinishLayoutStage(RenderContext2 context)
	{
		super(context);
	}

	@Override
	protected final void step() throws Exception
	{
		super.step();
		// This is logged after the base step, so the reported extent and fit are the ones the step
		// produced.
		this.getContext().getErrorReporter().logLayoutFinished(this);
	}
}
