/*
 * Lays out an n-ary operator such as a sum, product or integral, together with its lower limit,
 * upper limit and base operand. The constructor builds the operator, both limits and the base as
 * separate nodes and attaches them either as operator, limit group and base, or with the operator
 * in the middle of a three-part limit group, depending on isStackedLimits. Incoming children are
 * routed by math object type to a limit or to the base. Layout runs in a fixed order: base first,
 * then limits, then the operator glyph, whose size can depend on the base height, then limit group
 * placement, which uses the operator and limit sizes, and finally the generic child layout.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

final class NaryLayout extends MathNode
{
	NaryLayout(MathContext context, OfficeMath node) throws Exception
	{
		super(context, node);
		nary = (MathNaryProperties) node.getMathObject();
		limitGroup = new MatrixLayout(context, node);
		lowerLimit = new MathNode(context, node);
		upperLimit = new MathNode(context, node);
		operator = new MathNode(context, node);
		base = new MathNode(context, node);
		lowerGap = NodeUtils.lowerGapFor(getMetrics());
		upperGap = NodeUtils.upperGapFor(getMetrics());
		// When isStackedLimits is true the operator sits alone before a two-part limit group;
		// otherwise lower limit, operator and upper limit share one three-part group.
		if (isStackedLimits())
			arrangeLimitsBeside();
		else
			arrangeLimitsStacked();
		return;
	}

	@Override
	final void addChild(MathNode child)
	{
		// Type 25 goes to the lower limit, 24 to the upper limit and anything else to the base;
		// the constructor uses super.addChild so its structural nodes bypass this routing.
		switch (child.getMath().getMathObject().getMathObjectType())
		{
		case 25:
			lowerLimit.addChild(child);
			break;

		case 24:
			upperLimit.addChild(child);
			break;

		default:
			base.addChild(child);
			break;
		}
	}

	@Override
	protected final void layoutChildren() throws Exception
	{
		super.layoutChildren();
		if (getParent().getMath().getMathObjectType() == 0)
		{
			NodeUtils.fixRootSpacing(this);
		}
	}

	@Override
	protected final void onBeforeLayout()
	{
		if (getIndex() == 0)
		{
			return;
		}
		// Shift is 0.1 of the font size only for stacked limits outside display mode, otherwise
		// 0.095, halved without a previous sibling; size 12 gives 1.2 or 0.6.
		float adjust = isStackedLimits() ? (!isDisplayLimits() ? 0.1f : 0.095f) : 0.095f;
		adjust *= hasPreviousSibling() ? 1f : 0.5f;
		adjust *= getProperties().getSize();


		NodeUtils.shift(this, adjust, 0);
	}

	@Override
	protected final void onAfterLayout()
	{
		NodeUtils.finishLayout(this);
	}

	@Override
	final void layoutEachChild() throws Exception
	{
		// The base is laid out first because operator sizing and the lower-limit gap both read
		// base.box.
		base.layout();
		if (getContext().isInlineMode() && !isStackedLimits())
		{
			NodeUtils.translate(base, 0, -getProperties().getSize() * 0.1f);
		}
		alignLimits();
		layoutOperator();
		if (isStackedLimits())
			layoutLimitsAbove();
		else
			layoutLimitsBelow();
		super.layoutEachChild();
	}

	private void layoutOperator() throws Exception
	{
		if (getContext().isInlineMode())
		{
			RunAttrCollection sourceProps = getProperties();
			RunAttrCollection newProps = (RunAttrCollection) sourceProps.deepClone();
			newProps.setName("Cambria Math");

			// Product and sum keep normal size unless their limits are stacked; integrals and
			// non-stretched operators also keep it, everything else is drawn at double size.
			boolean largeBibSymbol = nary.getCharacter() == '∏' || nary.getCharacter() == '∑';
			largeBibSymbol = largeBibSymbol && !isStackedLimits();

			if (largeBibSymbol || isIntegralChar() || !nary.isStretched())
			{
				createOperatorGlyph(newProps);
			}
			else
			{
				newProps.setSize(2*newProps.getSize());
				createOperatorGlyph(newProps);
			}
			return;
		}
		// A stretched operator grows with the base, at least to the metrics' base height: a base
		// 40 high gives a glyph size of 20 unless the base height metric is larger.
		if (nary.isStretched() && (isInline() || base.box.getHeight() >= getMetrics().getLineSpacingPoints()))
		{
			layoutGlyph(Math.max(base.box.getHeight() * 0.5f, getMetrics().getBaseHeight()));
		}
		else if (isDisplayLimits() && !nary.isStretched())
		{
			createOperatorGlyph(getCambriaProperties());
		}
		else
		{
			layoutGlyph(getMetrics().getBaseHeight());
		}
	}

	private void createOperatorGlyph(RunAttrCollection props) throws Exception
	{
		operator.addChild(new MathTextRun(getContext(), Character.toString(nary.getCharacter()), props));
		if (!getContext().isInlineMode())
		{
			// The spacer is added only outside inline mode, so inline operators stay tight.
			addSpacer(operator, getMetrics().getSideGapPoints(), getMetrics().getAscentPoints() / 2f);
		}
		operator.layout();
		if (nary.getCharacter() == '∏' || nary.getCharacter() == '∑')
		{
			// Product and sum are raised by 2% of the font size and their ascent set to half their
			// height minus that lift, so size 20 and height 30 give ascent 14.6.
			float lift = getProperties().getSize() * 0.02f;
			NodeUtils.nudge(operator, 0, lift);
			operator.setAscent(operator.box.getHeight() / 2f - lift);
		}
	}

	private void layoutGlyph(float size) throws Exception
	{
		int code = mapToMathCharacter(nary.getCharacter());
		// The shaped glyph path needs both the Cambria Math font and a mapped code; otherwise a
		// text run at twice the requested size is used, e.g. 7.5 becomes 15.
		if (getLayoutFactory().findFont("Cambria Math", 0) != null && !IntMap.isMissing(code))
		{
			ShapeNode glyph = createGlyphShape(code, size);
			RectF bounds = getLayoutOptions().calculate(glyph);

			float amount = (isIntegralChar() ? 0.025f : 0.0125f) * getProperties().getSize();
			Transform transform = new Transform();
			// Moves the glyph's bounds to the origin plus a small left pad, larger for integrals.
			transform.translate(-bounds.getLeft() + amount, -bounds.getTop());
			glyph.setTransform(transform);

			amount = (isIntegralChar() ? 0.09f : 0.055f) * getProperties().getSize();
			operator.box = new RectF(0, 0, bounds.getWidth() + amount, bounds.getHeight());
			operator.getContent().append(glyph);
			// The operator's box and content are set directly here, so needsLayout is cleared to
			// keep a later layout from replacing them.
			operator.needsLayout = false;
		}
		else
		{
			RunAttrCollection props = (RunAttrCollection) getProperties().deepClone();
			props.setSize((int) (size * 2));
			createOperatorGlyph(props);
		}
	}

	private void arrangeLimitsStacked()
	{
		limitGroup.addChild(lowerLimit);
		limitGroup.addChild(operator);
		limitGroup.addChild(upperLimit);
		super.addChild(limitGroup);
		super.addChild(base);
	}

	private void arrangeLimitsBeside()
	{
		limitGroup.addChild(lowerLimit);
		limitGroup.addChild(upperLimit);
		super.addChild(operator);
		super.addChild(limitGroup);
		super.addChild(base);
	}

	private void layoutLimitsBelow() throws Exception
	{
		for (int i = 0; i < limitGroup.getChildren().size(); ++i)
		{
			int align = columnAlignment(i);
			// Every child of the limit group is treated as a MatrixColumn so alignment can be
			// fixed per column before layout.
			MatrixColumn column = (MatrixColumn) limitGroup.getChildren().get(i);
			column.setFixedAlignment(align);
		}
		limitGroup.layout();
		// Limits are pushed right by 7.5% of the size for fixed operators and 9% otherwise.
		float gap = nary.isFixed() ? 0.075f : 0.09f;
		gap *= getProperties().getSize();
		NodeUtils.nudge(limitGroup, gap, 0);
		// Ascent puts the group's baseline at the middle of the operator, counted down from the
		// lower limit's height.
		limitGroup.setAscent(lowerLimit.box.getHeight() + operator.box.getHeight() / 2f);
	}

	private int columnAlignment(int index)
	{
		// Integrals align the first column by its right edge, the second centred and the rest by
		// the left edge, as computeAlignedX treats 3, 1 and 2; other operators centre every
		// column.
		if (isIntegralChar())
		{
			switch (index)
			{
				case 0:
					return 3;
				case 1:
					return 1;
				default:
					return 2;
			}
		}
		return 1;
	}

	private void layoutLimitsAbove() throws Exception
	{
		// The row gap must be set before the group's layout, which uses it.
		adjustUpperLimitGap();
		for (MathNode child : limitGroup.getChildren())
		{
			MatrixColumn column = (MatrixColumn) child;
			column.setFixedAlignment(2);
		}
		limitGroup.layout();
		adjustLowerLimitGap();
		limitGroup.setAscent(operator.getAscent() + lowerLimit.getAscent());

		if (isInline() && !isIntegralChar() && !nary.isStretched())
		{
			if (DoubleUtil.isZero(limitGroup.getRowGap()))
			{
				// With no row gap the group is centred vertically on its own height.
				limitGroup.setAscent(limitGroup.box.getHeight() / 2f);
			}
			else
			{
				limitGroup.setAscent(nary.isFixed() ? operator.getAscent() : Math.max(lowerLimit.box.getHeight(), operator.getAscent()));
			}
		}
	}

	private void adjustUpperLimitGap()
	{
		float target = isInline() ? 0.04f : 0.03f;
		target *= getProperties().getSize();

		// Default gap is the operator height minus the lower limit's descent, the upper limit's
		// ascent and a small target.
		float gap = operator.box.getHeight() - (lowerLimit.box.getHeight() - lowerLimit.getAscent()) - upperLimit.getAscent() - target;
		boolean adjust = isInline() && !isIntegralChar() && !nary.isStretched();

		if (adjust)
		{
			if (nary.isFixed() && nary.isLocked())
			{
				gap = 0;
			}
			else
			{
				// Example with size 10, operator 20, upper 6, lower 8: 20 + 0.1 - 14 = 6.1 is
				// positive, so the gap is max(6.1, 0.75) = 6.1.
				gap = operator.box.getHeight() + 0.01f * getProperties().getSize() - upperLimit.box.getHeight() - lowerLimit.box.getHeight()
						> 0 ? Math.max(operator.box.getHeight() + 0.01f * getProperties().getSize() - upperLimit.box.getHeight() - lowerLimit.box.getHeight(),
						0.075f * getProperties().getSize()) : 0.09f * getProperties().getSize();
			}
		}
		// Only a positive gap is applied; otherwise the group keeps its current row gap.
		if (gap > 0)
		{
			limitGroup.setRowGap(gap);
		}
	}

	private void adjustLowerLimitGap()
	{
		float value = isInline() ? 0.01f : 0.085f;
		value *= getProperties().getSize();
		// The first value is used only in this comparison; the nudge itself becomes 9% of the size
		// or nothing.
		boolean adjust = nary.isFixed() || NodeUtils.isTopLevel(this) || limitGroup.getRowGap() - value < base.box.getHeight();
		adjust = adjust && hasNoOperandText();
		float totalGap = adjust ? 0.09f : 0;
		value = getProperties().getSize() * totalGap;

		if (isIntegralChar() && !getContext().isInlineMode())
		{
			// Integrals outside inline mode pull the upper limit left and shrink the nudge by up
			// to the amount the upper limit is wider; size 10 in display mode, widths 5 and 3,
			// reduces it by min(1, 2) = 1.
			float offset = (isDisplayLimits() ? 0.1f : 0.2f) * getProperties().getSize();
			NodeUtils.translate(upperLimit, -offset, 0);
			value -= Math.min(offset, Math.max(upperLimit.box.getWidth() - lowerLimit.box.getWidth(), 0));
		}
		NodeUtils.nudge(limitGroup, value, 0);
	}

	private boolean hasNoOperandText()
	{
		// An empty base or empty first base child counts as having no operand text; a leading
		// DelimiterLayout or leading delimiter character counts as having some.
		if (base.getChildren().size() == 0)
		{
			return true;
		}
		if (base.getChildren().get(0).getChildren().size() == 0)
		{
			return true;
		}
		if (base.getChildren().get(0).getChildren().get(0) instanceof DelimiterLayout)
		{
			return false;
		}
		else
		{
			return !startsWithDelimiter();
		}
	}

	private boolean startsWithDelimiter()
	{
		// Only the first MathTextRun found under the base's first grandchild is checked, and only
		// its first character.
		MathTextRun textLayout = NodeUtils.findNode(base.getChildren().get(0).getChildren().get(0), MathTextRun.class);
		if (textLayout != null && textLayout.getText().length() > 0)
		{
			for (char delimiter : delimiterChars)
			{
				if (textLayout.getText().charAt(0) == delimiter)
				{
					return true;
				}
			}
		}
		return false;
	}

	private void alignLimits() throws Exception
	{
		applyLimitShift(lowerLimit);
		if (!nary.isFixed() && !isStackedLimits())
		{
			// Without fixed placement and with limits not stacked, the lower limit drops by 13% of
			// the size.
			NodeUtils.nudge(lowerLimit, 0, 0.13f * getProperties().getSize());
		}
		if (!isStackedLimits() && !nary.isLocked() && !getContext().isInlineMode())
		{
			addSpacer(upperLimit, getMetrics().getAscentPoints(), getMetrics().getAscentPoints() / 2f);
		}
		applyLimitShift(upperLimit);
		if (!nary.isLocked() && !isStackedLimits())
		{
			// The upper limit is raised slightly when limits are not stacked and the operator is
			// not locked.
			NodeUtils.shift(upperLimit, 0, 0.02f * getProperties().getSize());
		}
	}

	private void applyLimitShift(MathNode parent) throws Exception
	{
		for (MathNode layout : parent.getChildren())
		{
			layout.layout();
			if (!getContext().isInlineMode())
			{
				// Outside inline mode each limit child is scaled right after its own layout, and
				// the parent is laid out afterwards so it measures the scaled children.
				layout.scale(upperGap, roundToSize(lowerGap));
			}
		}
		parent.layout();
	}

	private static int mapToMathCharacter(int symbol)
	{
		// The table is rebuilt on every call; a character not listed yields a value that
		// layoutGlyph detects with IntMap.isMissing.
		IntMap table = new IntMap();
		table.set('∏', 3537);
		table.set('∑', 3533);
		table.set(8720, 4641);
		table.set('∫', 3505);

		table.set('∬', 3509);
		table.set('∭', 3512);
		table.set('∮', 3515);
		table.set('∯', 3518);
		table.set('∰', 3521);
		table.set('⋀', 4645);
		table.set('⋁', 4647);
		table.set('⋂', 4649);
		table.set('⋃', 4651);
		return table.get(symbol);
	}

	private boolean isStackedLimits()
	{
		// Index -1 stacks integrals and display-mode operators, 0 always stacks, any other value
		// stacks only in display mode.
		switch (nary.getIndex())
		{
		case -1:
			return isIntegralChar() || isDisplayLimits();
		case 0:
			return true;
		default:
			return isDisplayLimits();
		}
	}

	private boolean isDisplayLimits()
	{
		return isInline() || NodeUtils.isTopLevel(this);
	}

	private boolean isIntegralChar()
	{
		// Covers the single through triple and contour integral characters, ∫ to ∰.
		return nary.getCharacter() >= '∫' && nary.getCharacter() <= '∰';
	}

	private static char[] delimiterChars = new char[] { '(', ')', ',', '.', ':', ';', '?', '[', '\\', ']', '{', '}' };

	private MatrixLayout limitGroup;

	private MathNode lowerLimit;

	private MathNode upperLimit;

	private MathNode operator;

	private MathNode base;

	private MathNaryProperties nary;

	/**
	 * Both come from the font metrics and are passed to scale for every limit child outside inline
	 * mode.
	 */
	private float lowerGap;
	private float upperGap;
}
