/*
 * Decides whether, and where, the word under a text position may be hyphenated automatically. Both
 * static entries run canAutoHyphenate first and then fill a fresh instance. shouldHyphenate moves
 * a caller's cursor backward to a break that fits a width, while hyphenate scans forward and
 * returns a position. Both go through findHyphenationPoints. It gathers the word with
 * collectWordText and joinWordText, looks up a dictionary by the word's locale id and returns its
 * hyphen points, which the callers index with character counts passed back through RefInt holders.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.ref.RefInt;

final class HyphenationHelper
{

	// /<remarks>Tries to move the cursor back to a hyphenation point of the word under it.</remarks>
	static boolean shouldHyphenate(LineNode paragraph, TabStopTracker metrics,
			int hyphenSrcPos, SpanCursor hyphenSrcCursor,
			int availableWidth) throws Exception
	{
		if (!canAutoHyphenate(paragraph, hyphenSrcCursor.getCurrentNode().getNodeKind()))
			return false;

		// The cursor passed in is moved in place when a break is found, so the caller sees the new
		// position. On false it is put back where it was.
		HyphenationHelper helper = new HyphenationHelper();

		helper.cursor = hyphenSrcCursor;
		helper.paragraph = paragraph;
		helper.metrics = metrics;
		helper.offset = hyphenSrcPos;

		return helper.hyphenateBackward(availableWidth);
	}

	static NodePosition hyphenate(LineNode paragraph,
			NodePosition hyphenSrcPos, TabStopTracker metrics) throws Exception
	{
		// Returns null when hyphenation is not allowed, or when no odd hyphen point lies at or
		// after hyphenSrcPos within the word.
		if (!canAutoHyphenate(paragraph,
				hyphenSrcPos.getNode().getNodeKind()))
			return null;

		HyphenationHelper helper = new HyphenationHelper();
		helper.metrics = metrics;
		helper.paragraph = paragraph;
		return helper.hyphenateForward(hyphenSrcPos);
	}

	private static boolean canAutoHyphenate(LineNode paragraph, int typeCode)
			throws Exception
	{
		if (!NodeKinds.isTextKind(typeCode))
			return false;

		if (!paragraph.getSettings().getAutoHyphenation())
			return false;

		if (((LayoutParagraphFormat) ((LineBoxNode) paragraph
				.getOwner()).getFrameProps()).getSuppressAutoHyphens())
			return false;

		if (paragraph.isRightToLeft())
			return false;

		if (withinConsecutiveLimit(paragraph,
				paragraph.getSettings().getConsecutiveHyphenLimit()))
			return false;

		return true;
	}

	private static boolean withinConsecutiveLimit(LineNode paragraph, int max)
			throws Exception
	{
		// A limit of zero puts no cap on consecutive hyphenated paragraphs.
		if (max == 0)
			return false;

		ContainerNode table = paragraph.getContainer();

		LineNode previousParagraph = (LineNode) paragraph.getPrevious();
		// Example: with max 2, the two paragraphs just before this one in the same container must
		// each have a last text span ending in '-' for the result to be true. A missing paragraph,
		// a change of container or one span without that ending gives false.
		for (int i = 0; i < max; i++)
		{
			if (previousParagraph == null || previousParagraph.getContainer() != table)
				return false;

			boolean endWithHyphen=false;
			SpanEntity lastNode = (SpanEntity) SpanCursor
					.findPrevious((SpanEntity) previousParagraph.getLastChild());

			if(lastNode == null || !com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(lastNode.getText()))
			{
				endWithHyphen=false;
			}
				else if(lastNode.getText().endsWith("-"))
					endWithHyphen=true;
				
			if (!endWithHyphen)
				return false;

			previousParagraph = (LineNode) previousParagraph.getPrevious();
		}

		return true;
	}

	private NodePosition hyphenateForward(NodePosition hyphenPos)
			throws Exception
	{
		RefInt beforeHyphenPoint = new RefInt(0);
		RefInt afterHypenPoint = new RefInt(0);
		RefInt wordLength = new RefInt(0);

		Hyphens hyphens = findHyphenationPoints(hyphenPos, beforeHyphenPoint,
				afterHypenPoint, wordLength);

		int bhp = beforeHyphenPoint.get();
		int ahp = afterHypenPoint.get();
		int len = wordLength.get();

		if (hyphens == null)
			return null;

		SpanCursor hyphenCursor = new SpanCursor(hyphenPos.getNode(),
				null);
		hyphenCursor.seekToPosition(hyphenPos);

		// bhp + ahp - 1 is the index within the word of the character at hyphenPos, because the
		// ahp characters from an earlier paragraph and the bhp characters up to and including the
		// position make up the front of the word. Each even value moves the cursor one unit on, so
		// the first odd value returns the position of its own character.
		for (int i = (bhp + ahp) - 1; i < len; i++)
		{
			if(com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(hyphens.getHyphenPoints()[i]))
				return hyphenCursor.getReadOnlyPosition();
			else
				hyphenCursor.moveNext();
		}

		return null;
	}

	// //
	// /<summary>Searches backwards for a hyphenation point that fits in the
	// available width</summary>
	private boolean hyphenateBackward(int availableWidth) throws Exception
	{
		RefInt beforeHyphenPoint = new RefInt(0);
		RefInt afterHypenPoint = new RefInt(0);
		RefInt wordLength = new RefInt(0);

		Hyphens hyphens = findHyphenationPoints(cursor.getReadOnlyPosition(),
				beforeHyphenPoint, afterHypenPoint, wordLength);

		int bhp = beforeHyphenPoint.get();
		int ahp = afterHypenPoint.get();

		wordLength.get();

		if (hyphens == null)
			return false;

		SpanEntity node = (SpanEntity) cursor.getCurrentNode();
		int idx = cursor.getIndex();
		// lastPoint stays fixed while availableWidth shrinks by each unit stepped back over, so
		// the width test gets easier the further back the cursor goes.
		int lastPoint = paragraph.getWidth() + offset;
		boolean found = false;
		// The loop stops at index ahp, so a break is never placed among the characters taken from
		// an earlier active paragraph.
		for (int i = (bhp + ahp) - 1; i >= ahp; i--)
		{
			if (com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(hyphens
					.getHyphenPoints()[i])
					&& lastPoint > availableWidth
							+ HyphenSpan.getLeftPartWidth(paragraph,
									cursor.getCurrentNode().getLineBox()))
			{
				// Right-to-left settings accept the point on the first test alone. Otherwise the
				// width of the next unit must also fit.
				if (paragraph.getSettings().isRightToLeft())
				{
					found = true;
					break;
				}
				if (lastPoint >= availableWidth
						+ nextCharWidth(cursor))
				{
					found = true;
					break;
				}
			}
			availableWidth -= cursor.getUnitValue();
			cursor.movePrevious();

			if (cursor.isUnset())
				break;
		}

		if (!found)
		{
			cursor.seekTo(node, idx);// restore the original cursor position
		}

		return found;
	}

	// /<summary>Returns the width of the unit after hyphenSrcCursor without
	// moving hyphenSrcCursor.</summary>
	private static int nextCharWidth(SpanCursor hyphenSrcCursor)
			throws Exception
	{
		// Works on a copy so the caller's cursor keeps its place. At the end of the text the width
		// is 0.
		SpanCursor copy = new SpanCursor(hyphenSrcCursor);
		if (copy.moveNext())
			return copy.getUnitValue();

		return 0;
	}

	private Hyphens findHyphenationPoints(
			NodePosition curPos, RefInt beforeHyphenPoint,
			RefInt afterHypenPoint, RefInt wordLength) throws Exception
	{
		wordLength.set(0);

		RefInt wordLanguage = new RefInt(0);
		Ref<SpanEntity> wordOwner = new Ref<SpanEntity>(null);

		String word = collectWordText(curPos, beforeHyphenPoint,
				afterHypenPoint, wordLanguage, wordOwner);
		int languageId = wordLanguage.get();
		SpanEntity node = wordOwner.get();

		if (word == null)
			return null;

		Hyphenator hy = Hyphenation.findDictionary(languageId,
				paragraph.getOwnerDocument());
		if (hy == null)
			return null;

		// When the whole word lies in the current paragraph and the text before it is wider than
		// the zone limit computed in fitsInZone, the word is not hyphenated.
		if (afterHypenPoint.get() == 0 && fitsInZone(node))
			return null;

		wordLength.set(word.length());

		return hy.hyphenate(word, paragraph.getSettings().isRightToLeft(),
				paragraph.getSettings().shouldHyphenateCaps());
	}

	private String collectWordText(NodePosition hyphenSrcPos,
			RefInt availWidthBreakPos, RefInt afterHypenPoint,
			RefInt wordLanguage, Ref<SpanEntity> wordOwner) throws Exception
	{
		// Walks backward from hyphenSrcPos through text spans, treating '-' as the only word
		// boundary, to find the span and offset where the word starts. availWidthBreakPos counts
		// the characters met in the starting paragraph, up to and including the position.
		// afterHypenPoint counts the characters met after stepping into another active paragraph.
		wordOwner.set(null);
		SpanEntity nextNode = (SpanEntity) hyphenSrcPos.getNode();
		int start=0;
		int end =hyphenSrcPos.getIndex();
		
		availWidthBreakPos.set(0);
		afterHypenPoint.set(0);
		wordLanguage.set(0);

		// set once the word reaches back into another, active paragraph
		boolean crossHFT = false;
		
		LineNode fromParagraph = (LineNode) nextNode.getContainer();
		while (true)
		{
			com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(nextNode.getText());

			if (nextNode.getLineBox().isStoryEnd())
				return null;

			if (!(nextNode instanceof HyphenSpan))
			{
				String originText = nextNode.getText();

				// Example: for a span "well-known" with end 8, sub is "well-know". In
				// left-to-right text its hyphen at 4 returns null. In right-to-left text, start
				// becomes 5, 4 characters are added and the loop stops, so the word becomes
				// "known".
				String sub = originText.substring(0, end + 1);
				int lastHyphenPos = sub.lastIndexOf('-');

				if (lastHyphenPos >= 0)
				{
					if (!paragraph.getSettings().isRightToLeft())
						return null;
				}

				// A hyphen exactly at end leaves none of the word in this span, so the owner and
				// start from the span seen before are kept. On the first span this leaves no
				// owner, and the method returns null.
				if (lastHyphenPos == end)
				{
					break;
				}

				wordOwner.set(nextNode);
				start = lastHyphenPos + 1;

				if (crossHFT)
					afterHypenPoint.set(afterHypenPoint.get() + end - start+1);
				else
					availWidthBreakPos.set(availWidthBreakPos.get()+ end- start + 1);

				// start above 0 means the word begins inside this span. start 0 means the word may
				// go on into the previous span.
				if (start > 0)
				{
					break;
				}
			}

			nextNode = (SpanEntity) SpanCursor.findPrevious((SpanEntity) nextNode.getPrevious());
			if (nextNode == null
					|| !NodeKinds.isTextKind(nextNode.getNodeKind()))
				break;

			// Only the first change into an active paragraph sets crossHFT. Inactive paragraphs
			// are passed through and become the new reference.
			if (!crossHFT && fromParagraph != nextNode.getContainer())
			{
				if (((LineNode) nextNode.getContainer()).isActive())
				{
					crossHFT = true;
				}
				else
				{
					fromParagraph = (LineNode) nextNode.getContainer();
				}
			}

			end = nextNode.getText().length() - 1;
		}

		if (wordOwner.get() == null)
			return null;

		wordLanguage.set(wordOwner.get().getContext().getLocaleId());
		// The word runs from start in the owner span forward to its end, so it can reach past the
		// original position.
		return joinWordText(wordOwner.get(), 
				start,
				wordOwner.get().getText().length() - 1);
	}

	private static String joinWordText(SpanEntity firstRun, int start, int end)
			throws Exception
	{
		// Appends text from start in firstRun, then whole following text spans, until a slice
		// holds a '-' or the word ends before the end of a span. HyphenSpan nodes add nothing.
		StringBuilder word = new StringBuilder();
		SpanEntity thisRun = firstRun;
		
		while (true)
		{
			com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(thisRun.getText());

			if (!(thisRun instanceof HyphenSpan))
			{
				// A hyphen inside the slice cuts end to the character before it, and that shorter
				// end then stops the loop.
				int i = thisRun.getText().substring(start, start + (end - start + 1)).indexOf('-');
				if (i >= 0)
					end = start + i - 1;

				word.append(thisRun.getText(), start, start + (end - start + 1));

				if (end < thisRun.getText().length() - 1)
					break;
			}

			thisRun = (SpanEntity) SpanCursor.findNext((SpanEntity) thisRun
					.getNext());

			if (thisRun == null || !NodeKinds.isTextKind(thisRun.getNodeKind()))
				break;

			start = 0;
			end = thisRun.getText().length() - 1;

		}

		return word.toString();
	}

	/// <summary>
	/// Checks whether the text in front of the word already reaches past
	/// the hyphenation zone of the line
	/// </summary>
	private boolean fitsInZone(SpanEntity firstRun) throws Exception
	{
		// Example: a container width of 9000, a right edge of 0 and a zone of 360 give a limit of
		// 8640. A width of 8700 before the word returns true, and 8000 returns false.
		// Right-to-left always returns false.
		if (paragraph.getSettings().isRightToLeft())
			return false;

		int pageWidth = paragraph.getContainer().getWidth();
		// A container of part type 16 has its left and right margins taken off the width.
		if (paragraph.getContainer().getPartType() == 16)
		{
			ResizableEntity row = (ResizableEntity) paragraph.getContainer();
			pageWidth -= (row.getLeftMargin() + row.getRightMargin());
		}

		int minUnitsPerLine = pageWidth
				- ((LayoutParagraphFormat) ((LineBoxNode) paragraph
						.getOwner()).getFrameProps()).getRightEdge();

		int widthBefore = textWidthBefore(firstRun);

		int hyphenZone = minUnitsPerLine
				- paragraph.getSettings().getHyphenationZone();

		boolean fitsInHZ = widthBefore <= 0
				|| widthBefore <= hyphenZone;

		return !fitsInHZ;
	}

	/// <summary>
	/// Sums the widths of the spans of the paragraph that come before firstRun
	/// </summary>
	private int textWidthBefore(SpanEntity firstRun) throws Exception
	{
		if (paragraph.getFirstChild() != firstRun)
			FieldMatcher.precedes((SpanEntity) paragraph
					.getFirstChild(), firstRun);

		// Walks getNext from the paragraph's first child, so firstRun is expected to be one of its
		// children. Tab spans use the tracker's adjusted width, and other spans their own width.
		SpanEntity node = (SpanEntity) paragraph.getFirstChild();
		int start = 0;
		while (node != firstRun)
		{
			TabEntity tab = com.drarorel.tika.asp.words.internal.NodeUtils
					.castTo(node, TabEntity.class);

			start += tab == null ? node.getWidth() : metrics
					.getAdjustedWidth(tab);
			node = (SpanEntity) node.getNext();
		}

		return start;
	}

	// / <summary>
	// / The cursor positioned on the word that is about to be hyphenated
	// / </summary>
	private SpanCursor cursor;

	private LineNode paragraph;

	/**
	 * Added to the paragraph width in hyphenateBackward. Only shouldHyphenate sets it, as it does
	 * the cursor.
	 */
	private int offset;
	/**
	 * Used only for tab widths in textWidthBefore.
	 */
	private TabStopTracker metrics;
}
