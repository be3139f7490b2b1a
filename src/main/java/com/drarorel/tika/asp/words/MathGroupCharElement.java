/*
 * Lays out a body with a character glyph in a limit part above or below it: position 1 puts the
 * body first, any other value the limit first, and every incoming child joins the body. The glyph
 * is sized to the body width, and the ascent is taken from whichever part holds the baseline.
 */
package com.drarorel.tika.asp.words;

final class MathGroupCharElement extends MatrixLayout {
	MathGroupCharElement(MathContext context, OfficeMath officeMath) {
		super(context, officeMath);
		operator = (MathGroupCharacterProperties) officeMath.getMathObject();
		body = new MathNode(context, officeMath);
		limit = new MathNode(context, officeMath);
		if (operator.getPosition() == 1) {
			super.addChild(body);
			super.addChild(limit);
		} else {
			super.addChild(limit);
			super.addChild(body);
		}

		operatorGlyph = new AccentGlyph(context, operator.getCharacter(), officeMath.getRunPr());
		limit.addChild(operatorGlyph);
	}

	@Override
	final void addChild(MathNode child) {
		body.addChild(child);
	}

	@Override
	final void layoutEachChild() throws Exception {
		// When position and offset are both 1 or both 0, the body's children are laid out and
		// scaled by roundToSize(0.72) first.
		if (operator.getPosition() == 1 && operator.getOffset() == 1 || operator.getPosition() == 0 && operator.getOffset() == 0) {
			for (MathNode element : body.getChildren()) {
				element.layout();
				element.scaleUniform(roundToSize((float) 0.72));
			}
		}

		body.layout();
		// The body is laid out first so the glyph can take its width before the limit is laid out.
		operatorGlyph.setGlyphSize(body.box.getWidth());
		limit.layout();

		// Only the four 0/1 combinations set the ascent; position 0 with offset 1, limit height 4
		// and body ascent 8 gives 12.
		if (operator.getPosition() == 0 && operator.getOffset() == 0)
			setAscent(limit.getAscent());
		else if (operator.getPosition() == 0 && operator.getOffset() == 1)
			setAscent(limit.box.getHeight() + body.getAscent());
		else if (operator.getPosition() == 1 && operator.getOffset() == 0)
			setAscent(body.getAscent());
		else if (operator.getPosition() == 1 && operator.getOffset() == 1)
			setAscent(limit.getAscent() + body.box.getHeight());

		super.layoutEachChild();
	}

	private MathNode body;
	private AccentGlyph operatorGlyph;
	private MathGroupCharacterProperties operator;
	private MathNode limit;
}
