/*
 * Turns an OfficeMath subtree into a MathNode layout tree by visiting it and then sizing the
 * result. layout must run first, because it sets the shared layoutContext and the root
 * currentLayout that every visit method uses. A stack mirrors OfficeMath nesting, with
 * currentLayout always on top, so runs go to the innermost math object. Field code is skipped
 * through lock and unlock, from a field start to its separator, or to its end when there is no
 * separator.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

final class MathRunVisitor extends DocumentVisitor
{
	final MathNode layout(OfficeMath math) throws Exception {
		boolean isConverted = math.getTopMostOfficeMath().isConverted();
		// A nested math node is not its own root: the root is built from a fresh OfficeMath
		// holding a DefaultMathObject, and the new MathContext is stored in layoutContext here
		// before any visit reads it.
		currentLayout = NodeUtils.createLayout((math.isTopLevel() ? math : new OfficeMath(math.getDocument(),
				new DefaultMathObject())),
				null,
				layoutContext = new MathContext(math.getDocument(), isConverted));

		// The root sits at the bottom of the stack, so popping the last nested layout leaves
		// currentLayout on the root again.
		stack.push(currentLayout);
		currentLayout.setScale(getPageWidth(math));

		math.accept(this);

		currentLayout.layout();

		if (currentLayout.box.isEmpty()) {
			// An empty box becomes a square of half the font size, so a size of 24 gives a 12 by
			// 12 box.
			float fontSize = (float)(math.getRunPr().getSize() / 2.0);
			currentLayout.box = new RectF(0.0f, 0.0f, fontSize, fontSize);
		}

		// Example: a height of 10 with line spacing 14 gives a correction of 4, so the ascent
		// grows by 4, the box top moves up 4 to a height of 14, and the content is translated down
		// 4.
		if (currentLayout.box.getHeight() < currentLayout.getLineSpacing()) {

			RectF originalLimits = currentLayout.box;
			float correction = currentLayout.getLineSpacing() - originalLimits.getHeight();

			// Stretch the box to the line spacing and shift the content down by the difference.
			currentLayout.setAscent(currentLayout.getAscent() + correction);
			currentLayout.box = new RectF(
					originalLimits.getX(), originalLimits.getY() - correction,
					originalLimits.getWidth(), currentLayout.getLineSpacing());

			if (currentLayout.getContent().getTransform() == null) {
				currentLayout.getContent().setTransform(new Transform());
			}

			currentLayout.getContent().getTransform().translate(0.0f, correction);
		}

		return currentLayout;
	}

	private static float getPageWidth(OfficeMath math) {

		Section section = (Section)math.getAncestor(NodeType.SECTION);
		// Without an enclosing Section, the scale is given NaN instead of a page width.
		if (section == null) return Float.NaN;

		return (float) section.getPageSetup().getPageWidth();
	}

	@Override
	public final int visitOfficeMathStart(OfficeMath office_math) throws Exception {
		currentLayout = NodeUtils.createLayout(office_math, currentLayout, layoutContext);
		stack.push(currentLayout);
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitOfficeMathEnd(OfficeMath office_math) {
		stack.pop();
		currentLayout = stack.peek();
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitRun(Run run)
	{
		// While locked, field code text is left out of the layout.
		if (!isLocked())
		{
			if (MessageFormatter.areEqual(run.getText(), ControlChar.LINE_BREAK))
			{
				// A line break that is its parent's last child goes to the parent layout when one
				// exists, and otherwise to the current one.
				if (run.isLastChild() && currentLayout.getParent() != null)
					currentLayout.getParent().addChild(new MathTextElement(layoutContext));
				else
					currentLayout.addChild(new MathTextElement(layoutContext));
			}
			else
			{
				for (MathTextRun mathRun : splitTextRuns(run.getText(), NodeUtils.getRunProperties(run, 1))) {
					currentLayout.addChild(mathRun);
				}
			}
		}

		return VisitorAction.CONTINUE;
	}

	/**
	 * Splits the text into alternating runs of math symbols and other characters, with each '&' as
	 * a run of its own. Appending to one builder flushes the other, so at most one is non-empty
	 * and the text keeps its order; math-symbol runs are marked fitted.
	 */
	private ArrayList<MathTextRun> splitTextRuns(String text, RunAttrCollection properties)
	{
		ArrayList<MathTextRun> runs = new ArrayList<MathTextRun>();
		StringBuilder normal = new StringBuilder();
		StringBuilder math = new StringBuilder();

		for (int i = 0; i < text.length(); i++)
		{
			char ch;
			if ((ch = text.charAt(i)) == '&')
			{
				normal = flushBuilder(properties, false, normal, runs);
				math = flushBuilder(properties, true, math, runs);
				com.drarorel.tika.asp.words.internal.NodeUtils.add(runs, new MathTextRun(layoutContext, "&", properties));

			}else if (MathAlphanumMapper.isMathSymbol(ch))
			{
				normal = flushBuilder(properties, false, normal, runs);
				math.append(ch);

			}else {
				math = flushBuilder(properties, true, math, runs);
				normal.append(ch);
			}
		}

		flushBuilder(properties, false, normal, runs);
		flushBuilder(properties, true, math, runs);
		return runs;
	}

	/**
	 * Adds the builder's text as one run only when it is non-empty, and always returns a fresh
	 * builder, which callers store in place of the old one.
	 */
	private StringBuilder flushBuilder(RunAttrCollection properties, boolean isMath, StringBuilder builder, ArrayList<MathTextRun> runs)
	{
		if (builder.length() > 0)
		{
			MathTextRun run = new MathTextRun(layoutContext, builder.toString(), properties);
			run.setFitted(isMath);
			runs.add(run);
		}

		return new StringBuilder();
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception {
		Field field = fieldStart.getField();
		CursorRange range = field.getDisplayRange();
		// A field with no separator whose display range exists, is non-empty and has no content
		// gets that range visited here; either way, the lock then hides the field code that
		// follows.
		if (!field.hasSeparator() && range != null && !range.hasContent() && !range.isEmpty()) {
			range.acceptVisitor(this, new FieldAwareNodeVisitor(range, false), 1);
		}

		lock();
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
		unlock();
		return VisitorAction.CONTINUE;
	}

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) {
		// Without a separator, visitFieldSeparator never unlocked, so the field end releases the
		// lock here.
		if (!fieldEnd.hasSeparator()) unlock();

		return VisitorAction.CONTINUE;
	}

	private ObjectStack<MathNode> stack = new ObjectStack<MathNode>();
	private MathNode currentLayout;
	private MathContext layoutContext;
}
