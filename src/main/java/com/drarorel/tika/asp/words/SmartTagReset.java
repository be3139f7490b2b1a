package com.drarorel.tika.asp.words;

final class SmartTagReset extends PositionalDispatcher
{
	/**
	 * The index is ignored; every dispatch ends the writer's current smart tag.
	 */
	@Override
	protected final void processEntry(RecordTarget t, int index)
	{
		t.getWriter().endSmartTag();
	}
}
