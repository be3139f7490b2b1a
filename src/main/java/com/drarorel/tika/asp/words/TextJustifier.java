/*
 * Spreads the space left on a line box over its spans. justify checks the last span with
 * canJustify, finds the start and end spans with findBounds, and gathers the spans that take extra
 * space, with a character count, in collectRuns. It then hands endShift divided by that count to
 * distribute, which resizes those spans and places every span from the first of them onward.
 * Right-to-left rows are walked backward and placed from the right edge. The class is also a
 * BinaryOperator whose apply computes an angle.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.LinkedList;

class TextJustifier implements BinaryOperator
{
	/// <summary>
	/// Expand or compress text on the specified line box according to the space left over.
	/// </summary>
	static void justify(LineNode paraRow, int endShift) throws Exception
	{
		paraRow.isActive();

		// Justification goes on when the last span allows it or when the row ends with a break.
		if (!canJustify(paraRow.findLastSpan(true, true)) && !paraRow.endsWithBreak())
			return;

		Ref<SpanEntity> pStartSpan = new Ref<SpanEntity>(null);
		Ref<SpanEntity> pEndSpan = new Ref<SpanEntity>(null);

		findBounds(paraRow, pStartSpan, pEndSpan);
		SpanEntity startSpan = pStartSpan.get();
		SpanEntity endSpan = pEndSpan.get();

		if (startSpan == null || endSpan == null)
			return;

		RefInt charCount = new RefInt(0);
		NodeDeque expandableNodes = collectRuns(startSpan, endSpan, paraRow.endsWithBreak(), charCount);

		int charact = charCount.get();

		// A zero count stops here, which also keeps the division below from dividing by zero.
		if (charact == 0)
			return;

		// Integer division: an endShift of 100 over 7 characters gives 14, and the remaining 2
		// units are not spread.
		distribute(expandableNodes, endShift / charact, paraRow.isRightToLeft());
	}

	private static void findBounds(LineNode paraRow, Ref<SpanEntity> refStartSpan,
			Ref<SpanEntity> refEndSpan) throws Exception
	{
		refStartSpan.set(null);
		refEndSpan.set(null);

		for (SpanEntity child = paraRow.getFirstNode(); child != null; child = child.getNextSpan())
		{
			if (!child.isRenderable())
				continue;
			if (child.getExtensionLast() != null)
				continue;
			if (child.isHiddenFont())
				continue;
			// Spans of kind 10754 are skipped until a start span is found. Kind 12803 clears both
			// bounds, so only spans after the last such span are used.
			if (refStartSpan.get() == null && child.getNodeKind() == 10754)
				continue;
			if (child.getNodeKind() == 12803)
			{
				refStartSpan.set(null);
				refEndSpan.set(null);
				continue;
			}
			if (refStartSpan.get() == null)
			{
				refStartSpan.set(child);
			}
			// The end span becomes the last collapsible span seen, and stays null if there is
			// none.
			if (LayoutAdjuster.isCollapsible(child))
			{
				refEndSpan.set(child);
			}
		}
	}

	// / <summary>
	// / Collects the spans between startSpan and endSpan that take part in
	// / justification and counts the characters they contribute.
	// / </summary>
	private static NodeDeque collectRuns(SpanEntity startSpan,
			SpanEntity endSpan, boolean keepLastPad, RefInt count) throws Exception
	{
		count.set(0);

		// When isFirstInRow is true, the walk runs from endSpan along getPreviousSpan. Otherwise it
		// runs from startSpan along getNextSpan. In both cases it stops before lastNode, which is
		// handled after the loop.
		boolean rendering = ((LineNode) startSpan.getContainer()).isRightToLeft();

		SpanEntity firstNode = rendering ? endSpan : startSpan;
		SpanEntity lastNode = rendering ? startSpan : endSpan;

		NodeDeque runs = new NodeDeque(rendering);

		SpanEntity prevSpan = null;
		// Example, left to right: hyphenable A of length 3, a non-expandable TextEntity B,
		// hyphenable C of length 4, then a hyphenable lastNode D of length 2. A adds 3, and B
		// waits as prevSpan. C adds 4 and pulls B in for 1 more, then D adds 1, giving runs A, B,
		// C, D and a count of 9.
		for (SpanEntity node = firstNode; node != lastNode; node = rendering ? node
				.getPreviousSpan() : node.getNextSpan())
		{
			if (node.getNodeKind() == 0 || node.getExtensionLast() != null)
				continue;
			if (isExpandable(node))
			{
				count.set(count.get() + node.getLength());

				// A non-expandable text span is included only when it sits just before a
				// hyphenable or emphasis span, and it counts as one character.
				if (prevSpan != null && (prevSpan instanceof TextEntity)
						&& (isHyphenable(node) || isEmphasis(node)))
				{
					isExpandable(prevSpan);
					runs.add(prevSpan);
					count.set(count.get() + 1);
				}
				runs.add(node);
				prevSpan = null;
			} else
				prevSpan = node;
		}

		// lastNode counts one less than its length. A one-character lastNode on a row that ends
		// with a break keeps the text span before it out, and lastNode is added only when it is
		// longer than one character.
		boolean skipLastPad = false;
		if (isHyphenable(lastNode))
		{
			count.set(count.get() + lastNode.getLength() - 1);
			if (keepLastPad && lastNode.getLength() == 1)
				skipLastPad = true;

			if (!skipLastPad && prevSpan != null)
			{
				if ((prevSpan instanceof TextEntity))
				{
					runs.add(prevSpan);
					count.set(count.get() + 1);
				}
			}
			if (lastNode.getLength() > 1)
			{
				runs.add(lastNode);
			}
		}

		return runs;
	}

	/// <summary>
	/// Shifts each collected span by balancedAllWordSpace and lays out
	/// the spans of the line again from the first collected one.
	/// </summary>
	private static void distribute(NodeDeque expandableNodes,
			int balancedAllWordSpace, boolean rendering) throws Exception
	{
		// The first span taken fixes the starting edge: its right edge for right-to-left rows, its
		// left edge otherwise.
		SpanEntity nodeToAdjust = expandableNodes.take();
		SpanEntity startSpan = nodeToAdjust;

		int lineWidth = rendering ? nodeToAdjust.getRight() : nodeToAdjust
				.getLeft();

		// Every span from the first collected one to the end of the line is placed again,
		// including those after the last collected span, because widths before them have changed.
		for (SpanEntity span = startSpan; span != null; span = span.getNextSpan())
		{
			if (span == nodeToAdjust)
			{
				// The span is resized before it is placed, so its new width sets the edge for the
				// span after it.
				ElementTrimmer.adjustSize(span, balancedAllWordSpace);

				nodeToAdjust = expandableNodes.getCount() == 0 ?  null: expandableNodes.take();
			}

			if (rendering)
			{
				span.setLeft(lineWidth - span.getWidth());
				lineWidth = span.getLeft();
			} else
			{
				span.setLeft(lineWidth);
				lineWidth = span.getRight();
			}
		}
	}

	private static boolean isExpandable(SpanEntity span) throws Exception
	{
		if (span.isSpacer())
			return false;

		if (span.getNodeKind() == 10754
				|| isEmphasis(span) || isHyphenable(span))
			return true;

		return false;
	}

	private static boolean isHyphenable(SpanEntity span) throws Exception
	{
		// Only the first character is tested for Hangul.
		if (span.getSettings().isWrapEnabled()
				&& span.isTextRun()
				&& !CharTypes.isHangul(span
						.getText().charAt(0)))
			return true;
		return false;
	}

	private static boolean isEmphasis(SpanEntity span) throws Exception
	{
		if (span.getNodeKind() == 10782
				&& span.getSettings().isWrapEnabled())
			return true;
		return false;
	}

	private static boolean canJustify(SpanEntity lastSpace) throws Exception
	{
		if (NodeKinds.isDirectionKind(lastSpace.getNodeKind()))
			return false;

		if (lastSpace.getNodeKind() == 21537
				|| lastSpace.getNodeKind() == 21515
				|| lastSpace.getNodeKind() == 21639)
			return false;

		if (NodeKinds.isNoteKind(lastSpace.getNodeKind())
				&& (lastSpace.getParentNode() instanceof NoteStoryBase))
			return false;

		if (lastSpace.getNodeKind() == 21514)
		{
			LineBoxNode box = lastSpace.getLineBox();
			if (box.getSettings().getDoNotExpandShiftReturn())
				return false;
		}

		// Left to right, four kinds are refused only when the line box disables expanding
		// shift-return. Right to left, those four and kind 21779 are refused whatever that setting
		// is.
		if (!lastSpace.getSettings().isRightToLeft())
		{
			LineBoxNode box = lastSpace.getLineBox();
			if (box.getSettings().getDoNotExpandShiftReturn())
				if (lastSpace.getNodeKind() == 21858
						|| (lastSpace.getNodeKind() == 21857
								|| lastSpace.getNodeKind() == 21860 || lastSpace
								.getNodeKind() == 21859))
					return false;
		}

		if (lastSpace.getSettings().isRightToLeft())
		{
			if (lastSpace.getNodeKind() == 21858
					|| (lastSpace.getNodeKind() == 21857
							|| lastSpace.getNodeKind() == 21860
							|| lastSpace.getNodeKind() == 21859 || lastSpace
							.getNodeKind() == 21779))
				return false;
		}

		return true;
	}

	final static class NodeDeque
	{
		

		/**
		 * Right-to-left rows are collected walking backward, so they use a stack and other rows a
		 * first-in-first-out list. take() is meant to return spans in the getNextSpan order that
		 * distribute walks.
		 */
		NodeDeque(boolean rendering)
		{
			useStack = rendering;
			if (rendering)
				stack = new com.drarorel.tika.asp.words.internal.ObjectStack<SpanEntity>();
			else
				list=new  LinkedList<SpanEntity>();
		}
		private boolean useStack=false;

		private com.drarorel.tika.asp.words.internal.ObjectStack<SpanEntity> stack;
		
		private LinkedList<SpanEntity> list;

		final void add(SpanEntity node)
		{
			if (useStack)
				stack.push(node);
			else
				list.addLast(node);
		}

		final SpanEntity take()
		{
			if (useStack)
				return stack.pop();
			else
				return list.removeFirst();
		}

		final  int getCount()
		{
			if (useStack)
				return stack.size();
			else
				return list.size();
		}
	}

	@Override
	public double apply(double y, double x)
	{
		// x goes first into Math.atan2 and y second, so for y 1 and x 1 the raw angle is π/4
		// radians before normalizeAngle.
		double ret=   Math.atan2(x,y);
		
		return com.drarorel.tika.asp.words.internal.NodeUtils.normalizeAngle(ret);
	}
}
