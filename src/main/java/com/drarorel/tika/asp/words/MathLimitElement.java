/*
 * Lays out an argument with a limit part stacked above or below it, as fixed by the constructor
 * flag; type 8 children join the argument, type 16 the limit, and others are rejected.
 */
package com.drarorel.tika.asp.words;

final class MathLimitElement extends MatrixLayout {
	MathLimitElement(MathContext context, OfficeMath officeMath, boolean aboveBelow) {
		super(context, officeMath);
		argumentFirst = aboveBelow;
		argument = new MathNode(context, officeMath);
		limit = new MathNode(context, officeMath);
		if (aboveBelow) {
			super.addChild(argument);
			super.addChild(limit);
		} else {
			super.addChild(limit);
			super.addChild(argument);
		}
	}

	@Override
	final void addChild(MathNode child) {
		switch (child.getMath().getMathObject().getMathObjectType()) {
		case 8:
			addArgument(child);
			return;
		case 16:
			addLimit(child);
			return;
		}

		throw new IllegalArgumentException(
				"Cannot add child of this type to the UpperLimit/LowerLimit element. Only Argument and Limit parts are allowed.");
	}

	@Override
	final void layoutEachChild() throws Exception {
		// Limit children are laid out and scaled by roundToSize(0.72) before the whole stack is
		// laid out.
		for (MathNode element : limit.getChildren()) {
			element.layout();
			element.scaleUniform(roundToSize((float) 0.72));
		}

		super.layoutEachChild();

		// With the limit on top the ascent adds its height: limit 5 and argument ascent 8 give 13.
		if (argumentFirst)
			setAscent(argument.getAscent());
		else
			setAscent(limit.box.getHeight() + argument.getAscent());
	}

	private void addArgument(MathNode child) {
		argument.addChild(child);
	}

	private void addLimit(MathNode child) {
		limit.addChild(child);
	}

	private MathNode argument;
	private MathNode limit;
	private boolean argumentFirst;
}
