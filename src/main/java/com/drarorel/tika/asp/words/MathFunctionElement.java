/*
 * Lays out a function node made of a name part and an argument part, both attached in the
 * constructor; incoming children of type 14 go to the name and type 8 to the argument, and others
 * are rejected. Layout runs both parts, pads an argument taller than the name, then widens the
 * name box to leave a gap before the argument.
 */
package com.drarorel.tika.asp.words;

final class MathFunctionElement extends MathNode {
	MathFunctionElement(MathContext context, OfficeMath officeMath) {
		super(context, officeMath);
		name = new MathNode(context, officeMath);
		argument = new MathNode(context, officeMath);
		super.addChild(name);
		super.addChild(argument);
	}

	@Override
	final void layoutEachChild() throws Exception {
		super.layoutEachChild();
		com.drarorel.tika.asp.words.internal.RectF nameBox = name.box;
		// The gap is 7.5 % of the property size, 1.5 at size 20, and is skipped when the argument
		// starts with break punctuation.
		name.box = new com.drarorel.tika.asp.words.internal.RectF(nameBox.getX(), nameBox.getY(),
				nameBox.getWidth() + (MathAlphanumMapper.startsWithBreakPunctuation(argument) ? (float) 0 : (float) 0.075) * getProperties().getSize(), nameBox.getHeight());
	}

	@Override
	final void addChild(MathNode child) {
		switch (child.getMath().getMathObject().getMathObjectType()) {
		case 8:
			argument.addChild(child);
			return;
		case 14:
			name.addChild(child);
			return;
		}

		throw new IllegalArgumentException("Function element can have only function name and argument parts.");
	}

	@Override
	protected final void layoutChildren() throws Exception {
		// The line-spacing spacer is added only for the first child of a type 0 parent.
		if (getParent().getMath().getMathObjectType() == 0 && getIndex() == 0) {
			addSpacer(name, getMetrics().getLineSpacingPoints(),
					((getMetrics().getLineSpacingPoints() - getMetrics().getDescentPoints()) / 2));
		}

		name.layout();
		argument.layout();

		if (argument.box.getHeight() > name.box.getHeight()) {
			// The ascent grows by the same amount as the margin, so the baseline moves with the
			// padding.
			float vOffset = getProperties().getSize() * (float) 0.075;
			MathLayoutHelper.addVerticalMargins(argument, 0, vOffset);
			argument.setAscent(argument.getAscent() + vOffset);
		}

		super.layoutChildren();
	}

	@Override
	protected final void onBeforeLayout() {
		com.drarorel.tika.asp.words.NodeUtils.addSpaceBefore(this);
	}

	@Override
	protected final void onAfterLayout() {
		com.drarorel.tika.asp.words.NodeUtils.addSpaceAfter(this);
	}

	private MathNode name;
	private MathNode argument;
}
