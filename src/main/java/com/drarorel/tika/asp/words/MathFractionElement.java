/*
 * Lays out a fraction node from two inner parts: children of math object type 12 collect in the
 * numerator and type 11 in the denominator. layoutChildren picks a shape from the fraction
 * properties' column value: 1 builds a side-by-side form with a sloped stroke, 3 a staggered
 * two-column form with a sloped stroke, and any other value a stacked form, whose bar is dropped
 * for 2. Each form wraps the parts in a container child, lays them out, sets the ascent from their
 * boxes and appends stroke shapes to the content. Inline style, nesting and part heights measured
 * against the font metrics choose the gaps and margins, all scaled by the property size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class MathFractionElement extends MathNode {
	MathFractionElement(MathContext context, OfficeMath officeMath) throws Exception {
		super(context, officeMath);
		numerator = new MathNode(context, officeMath, false);
		denominator = new MathNode(context, officeMath, false);
	}

	@Override
	final void addChild(MathNode child) {
		// Incoming children are only routed into the two parts and never attached directly; any
		// other part type is rejected.
		switch (child.getMath().getMathObject().getMathObjectType()) {
		case 11:
			denominator.addChild(child);
			return;
		case 12:
			numerator.addChild(child);
			return;
		}

		throw new IllegalArgumentException("Fraction element can have only numerator and denominator parts.");
	}

	@Override
	protected final void layoutChildren() throws Exception {
		switch (getFractionProperties().getColumns()) {
		case 1:
			layoutLinear();
			break;
		case 2:
			hasBar = false;
			// falls through: laid out like a stacked fraction, only without the bar
		default:
			layoutFraction();
			break;
		case 3:
			layoutSkewed();
			break;
		}

		// A fraction whose parent has math object type 0 is aligned as a top-level element once
		// its shape is built.
		if (getParent().getMath().getMathObjectType() == 0)
			com.drarorel.tika.asp.words.NodeUtils.alignTopLevel(this);
	}

	@Override
	protected final void onBeforeLayout() {
		// Leading space is added only outside inline mode and when hasMathType(25, 24) is false;
		// onAfterLayout applies the same test to trailing space.
		if (!getContext().isInlineMode() && !hasMathType(25, 24))
			com.drarorel.tika.asp.words.NodeUtils.addSpaceBefore(this);
	}

	@Override
	protected final void onAfterLayout() {
		if (!getContext().isInlineMode() && !hasMathType(25, 24))
			com.drarorel.tika.asp.words.NodeUtils.addSpaceAfter(this);
	}

	private void layoutFraction() throws Exception {
		// The container is attached and given its row gap before the parts go in, and the parts
		// are laid out before the margin steps because those steps read the parts' box heights.
		MatrixLayout innerPart = new MatrixLayout(getContext(), getMath());
		super.addChild(innerPart);
		setBarGap(innerPart);
		innerPart.addChild(numerator);
		innerPart.addChild(denominator);
		// The numerator spacer uses half the ascent plus the descent, for example 5 + 3 = 8 with
		// ascent 10 and descent 3.
		addSpacer(numerator, getMetrics().getAscentPoints() / 2 + getMetrics().getDescentPoints(), 0);
		// With ascent 10 and font size 12, bottomGap is 10 - 0.36 = 9.64 and the second spacer
		// value is 9.64 - 5 = 4.64.
		float bottomGap = getMetrics().getAscentPoints() - getFontSize() * (float) 0.03;
		addSpacer(denominator, bottomGap, bottomGap - getMetrics().getAscentPoints() / 2);
		numerator.layout();
		denominator.layout();
		applyStretch();
		adjustNumerator();
		adjustDenominator();
		super.layoutChildren();
		// Positioning and the bar come after the container layout because both read its row gap.
		positionFraction(innerPart.getRowGap());
		drawBar(innerPart.getRowGap());
	}

	private void applyStretch() {
		// Scaling applies only under inline style; otherwise both parts keep their laid-out size.
		if (!usesInlineStyle())
			return;

		numerator.scale(baseOffset, scriptScale);
		denominator.scale(baseOffset, scriptScale);
	}

	private void drawBar(float gap) throws Exception {
		if (!hasBar)
			return;

		float barOffset = 0;
		if (hasMathType(12, 11))
			barOffset = getProperties().getSize() * (float) 0.005;

		// The bar sits half a row gap below the numerator box: numerator height 10 and gap 2 give
		// y = 11, plus 0.5 % of the property size when hasMathType(12, 11) holds.
		float barTop = numerator.box.getHeight() + gap * (float) 0.5 + barOffset;
		drawLine(0, barTop, box.getWidth(), barTop);
	}

	private void positionFraction(float gap) {
		// The ascent starts at the numerator height and is then shifted: with height 10, gap 2 and
		// font size 20 the non-inline case gives 10 + 1 - 0.87 = 10.13, while hasMathType(6) adds
		// 0.06 instead of subtracting 0.87.
		setAscent(numerator.box.getHeight());
		float offset = getAscent();
		if (usesInlineStyle())
			offset -= getFontSize() * scriptScale * (float) 0.05;
		else
			offset += gap * (float) 0.5 - getFontSize() * (hasMathType(6) ? -0.003F : (float) 0.0435);

		setAscent(offset);
	}

	private void setBarGap(MatrixLayout fractionPart) {
		// Inline style is tested before nesting: the gap is 7 % of the property size inline, 0
		// when nested and 17 % otherwise, so size 12 gives 0.84 or 2.04.
		if (usesInlineStyle()) {
			fractionPart.setRowGap(getProperties().getSize() * (float) 0.07);
			return;
		}

		if (com.drarorel.tika.asp.words.NodeUtils.isNested(this)) {
			fractionPart.setRowGap(0);
			return;
		}

		fractionPart.setRowGap(getProperties().getSize() * (float) 0.17);
	}

	private void adjustNumerator() throws Exception {
		float shift;
		// Shifts are fractions of the property size: a part found tall gets -0.005, a non-inline
		// or short one 0.037 (0.74 at size 20), and an inline part of middle height none.
		if (isAboveLimit(numerator))
			shift = -0.005F;
		else if (!usesInlineStyle() || isBelowLimit(numerator))
			shift = (float) 0.037;
		else
			shift = 0;

		MathLayoutHelper.addHorizontalMargins(numerator, 0, shift * getProperties().getSize());
	}

	private void adjustDenominator() throws Exception {
		float shift;
		// Checked in order: a tall denominator, then non-inline layout (0.04 when nested and not
		// inline, else 0.03), then inline layout, whose value depends on the part height and on
		// whether the bar is drawn.
		if (isAboveLimit(denominator))
			shift = -0.015F;
		else if (!usesInlineStyle()) {
			if (com.drarorel.tika.asp.words.NodeUtils.isNested(this) && !isInline())
				shift = (float) 0.04;
			else
				shift = (float) 0.03;
		} else if (!isBelowLimit(denominator))
			shift = hasBar ? (float) 0.065 : (float) 0.0125;
		else
			shift = hasBar ? (float) 0.085 : -0.035F;

		MathLayoutHelper.addVerticalMargins(denominator, 0, shift * getProperties().getSize());
	}

	private boolean isAboveLimit(MathNode part) throws Exception {
		// Nested fractions never count as tall; otherwise a part counts once its height reaches
		// 1.05 times the metrics height, which is 21 for a height of 20.
		if (com.drarorel.tika.asp.words.NodeUtils.isNested(this))
			return false;

		if (part.box.getHeight() >= getMetrics().getHeightPoints() * (float) 1.05)
			return true;

		return false;
	}

	private boolean isBelowLimit(MathNode part) throws Exception {
		// Under inline style the limit is scaled by scriptScale, so parts are judged against the
		// smaller script height.
		if (part.box.getHeight() <= getMetrics().getHeightPoints() * (usesInlineStyle() ? scriptScale : (float) 1.0))
			return true;
		else
			return false;
	}

	private boolean usesInlineStyle() {
		// Inline style needs the node to be inline and isMissingType to hold for the stretchTypes
		// codes.
		return isInline() && isMissingType(stretchTypes);
	}

	private void layoutSkewed() throws Exception {
		float offset = getProperties().getSize() * (float) 0.21;
		MathContainer columnsPart;
		(columnsPart = new MathContainer(getContext(), getMath(), 2)).setRowGap(getGapSize());
		columnsPart.setColumnGap(offset);
		super.addChild(columnsPart);
		MatrixColumn numeratorColumn = new MatrixColumn(getContext(), columnsPart, getMath());
		columnsPart.addChild(numeratorColumn);
		MatrixColumn denominatorColumn = new MatrixColumn(getContext(), columnsPart, getMath());
		columnsPart.addChild(denominatorColumn);
		// The empty nodes put the numerator in the first slot of its column and the denominator in
		// the second slot of its own, staggering the two parts.
		numeratorColumn.addChild(numerator);
		numeratorColumn.addChild(new MathNode(getContext(), getMath()));
		denominatorColumn.addChild(new MathNode(getContext(), getMath()));
		denominatorColumn.addChild(denominator);
		super.layoutChildren();
		setAscent(numerator.box.getHeight());
		float topY = getAscent() - (numerator.box.getWidth() + offset / 2) * -2.6666667F;
		float bottomY = numerator.box.getHeight() + getGapSize() + denominator.box.getHeight() * (float) 5 / (float) 6;
		float bottomX = numerator.box.getHeight() / (float) 6;
		// Each x is (topY - y) / 2.6666667, so both ends lie on one line that passes x = numerator
		// width + offset / 2 at y = ascent; with ascent 10, width 6 and offset 3, topY is 30 and
		// the point at y = 20 has x = 3.75.
		drawLine((bottomY - topY) / -2.6666667F, bottomY, (bottomX - topY) / -2.6666667F, bottomX);
	}

	private void layoutLinear() throws Exception {
		addSpacer(numerator, getMetrics().getHeightPoints(), getMetrics().getAscentPoints() / 2);
		addSpacer(denominator, getMetrics().getHeightPoints(), getMetrics().getAscentPoints() / 2);
		numerator.layout();
		denominator.layout();
		// Endpoints come from the parts' own layout before they are placed: the start y is 7/8 of
		// numerator ascent plus denominator descent, and the end y is held at 0 or more.
		float slopeStartY = (numerator.getAscent() + denominator.box.getHeight() - denominator.getAscent()) * (float) 7 / (float) 8;
		float slopeEndY = Math.max(0, denominator.getAscent() - numerator.getAscent());
		float slopeStartX = numerator.box.getWidth();
		// With property size 10 the gap is 2.9 and the inset 0.4, so a numerator 5 wide gives a
		// stroke from x 5.4 to 7.5.
		float slopeGap = getProperties().getSize() * (float) 0.29;
		float slopeEndX = slopeStartX + slopeGap;
		MathContainer outerPart;
		(outerPart = new MathContainer(getContext(), getMath(), 2)).setColumnGap(slopeEndX - slopeStartX);
		super.addChild(outerPart);
		MatrixColumn column = new MatrixColumn(getContext(), outerPart, getMath());
		outerPart.addChild(column);
		column.addChild(numerator);
		column.addChild(denominator);
		super.layoutChildren();
		setAscent(numerator.getAscent());
		float slopeInset = getProperties().getSize() * (float) 0.04;
		drawLine(slopeStartX + slopeInset, slopeStartY, slopeEndX - slopeInset, slopeEndY);
	}

	private void drawLine(float startX, float startY, float endX, float endY) throws Exception {
		ShapeNode line;
		(line = new ShapeNode())
				.setStroke(new StrokeStyle(new ValueNode3(getTextShading()), getGapSize()));
		// Both points are packed into one line subpath, and each call appends a new shape to the
		// content.
		Subpath path = Subpath.createLine(FixedPoint.pack(startX, startY),
				FixedPoint.pack(endX, endY));
		com.drarorel.tika.asp.words.internal.NodeUtils.addToList(line.getGeometry().getSubpaths(), path);
		getContent().append(line);
	}

	@Override
	final boolean isStretchable() {
		return false;
	}

	private MathScriptProperties getFractionProperties() {
		return (MathScriptProperties) getMath().getMathObject();
	}

	private float getGapSize() throws Exception {
		// 6.2 % of the metrics size, used both as stroke width and as the skewed row gap.
		return getMetrics().getSize() * (float) 0.062;
	}

	private static int[] stretchTypes = new int[] { 12, 11, 25, 24 };
	private MathNode numerator;
	private MathNode denominator;
	/**
	 * Cleared only for column value 2.
	 */
	private boolean hasBar = true;
	/**
	 * Field initializers run right after the super constructor returns, so these read the metrics
	 * before numerator and denominator are created.
	 */
	private float scriptScale = NodeUtils.lowerGapFor(getMetrics());
	private float baseOffset = NodeUtils.upperGapFor(getMetrics());
}
