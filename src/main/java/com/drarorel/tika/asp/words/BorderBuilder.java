/*
 * Builds a grid of linked BorderCorner nodes from box rectangles and their four borders, then
 * turns the runs between corners into drawn lines. Boxes are added with addBoxBorders or
 * addShadowedBoxBorders. Both share a cursor of four fields that carries over from one box to the
 * next. A resolve or build method then computes each corner's join type and hands vertical runs,
 * horizontal runs and corner shadow lines to BorderLinePainter.configure, and reset clears
 * everything afterwards. Corners link through up, down, left and right, each position packs x and
 * y into one long, and coordinates within 0.005 count as equal.
 */
package com.drarorel.tika.asp.words;

final class BorderBuilder
{
	/**
	 * The type is kept for the drawing passes: type 0 is passed to the painter as a flag, and type
	 * 2 turns on normalizeSegments.
	 */
	BorderBuilder(int type)
	{
		mType = type;
		mView = new BorderLinePainter();
	}

	/**
	 * Moves the cursor to the corner held in mLink, makes mOldCell the corner after it and clears
	 * the corner below. splitAtTail relies on this after it opens a new row.
	 */
	final void resetCursor()
	{
		// Nothing to reset before the first corner exists.
		if (mWorkingCell == null)
			return;
		mWorkingCell = mLink;
		mOldCell = mWorkingCell.getRight();
		mNewCell = null;
	}

	/**
	 * Lays out one box against the current row, then closes its lower right corner; both steps
	 * read and advance the shared cursor, so they must run in this order.
	 */
	final void addBoxBorders(
		com.drarorel.tika.asp.words.internal.RectF rect,
		Border top,
		Border right,
		Border bottom,
		Border left)
	{
		layoutBorders(rect, top, right, bottom, left);

		linkBorders(right, left);
	}

	private void layoutBorders(com.drarorel.tika.asp.words.internal.RectF rect, Border top, Border right,
		Border bottom, Border left)
	{
		// Every later step works on the box with the shadow extents taken off.
		rect = shrinkForShadow(rect, top, right, bottom, left);

		long upperLeft = com.drarorel.tika.asp.words.internal.FixedPoint.pack(rect.getLeft(), rect.getTop());

		ensureHeadSegment(upperLeft);
		splitAtTail(upperLeft);

		rect.getTop();
		mWorkingCell.getPosition();

		// Makes sure a corner follows the cursor, moves the cursor to the left edge, merges the
		// border along to the right edge, then adds or updates the corner one box height below.
		appendSegment(rect.getRight(), bottom);
		seekSegment(rect.getLeft());
		applyBorderFrom(rect.getRight(), bottom);
		extendTail(rect.getHeight(), top);
	}

	private void linkBorders(Border right, Border left)
	{
		BorderCorner pt = createLinkedSegment(left, right);

		// The corner at the right edge becomes the cursor, so the next box in the row starts where
		// this one ended.
		mWorkingCell = mOldCell;
		mOldCell = mWorkingCell.getRight();
		mNewCell = pt;		
	}

	final void addShadowedBoxBorders(
		com.drarorel.tika.asp.words.internal.RectF rect,
		Border cellBorderTop,
		Border cellBorderRight,
		Border cellBorderBottom,
		Border cellBorderLeft,
		Border shadowBorderHorizontal,
		Border shadowBorderVertical,
		int shadowType)
	{
		layoutBorders(rect, cellBorderTop, cellBorderRight, cellBorderBottom, cellBorderLeft);

		// Define the shadow.
		mWorkingCell.setHorizontalBorder(shadowBorderHorizontal);
		mWorkingCell.setType(shadowType);
		// These are set before linkBorders, which replaces mWorkingCell and mNewCell;
		// resolveCornerBorders later draws them from each corner to findLeftCorner and
		// findDownCorner.
		mNewCell.setVerticalBorder(shadowBorderVertical);

		linkBorders(cellBorderRight, cellBorderLeft);
	}

	/**
	 * Each shadowed side takes that border's getTotalExtent amount off the box. For example, a top shadow of
	 * 2 on a box at left 10 with width 100 gives left 12 and width 98.
	 */
	private static com.drarorel.tika.asp.words.internal.RectF shrinkForShadow(com.drarorel.tika.asp.words.internal.RectF rect,
		Border cellBorderTop, Border cellBorderRight, Border cellBorderBottom, Border cellBorderLeft)
	{
		float left = rect.getLeft();
		float top = rect.getTop();
		float width = rect.getWidth();

		float height = rect.getHeight();
		if (cellBorderTop.getShadow())
		{
			left += cellBorderTop.getTotalExtent();
			width -= cellBorderTop.getTotalExtent();
		}

		if (cellBorderRight.getShadow())
			width -= cellBorderRight.getTotalExtent();

		// Example: a bottom shadow of 3 on a box at top 20 with height 50 gives top 23 and height
		// 47.
		if (cellBorderBottom.getShadow())
		{
			top += cellBorderBottom.getTotalExtent();
			height -= cellBorderBottom.getTotalExtent();
		}

		if (cellBorderLeft.getShadow())
			height -= cellBorderLeft.getTotalExtent();

		// The caller's rectangle is left unchanged; a new one is returned.
		return new com.drarorel.tika.asp.words.internal.RectF(left, top, width, height);
	}

	/**
	 * Runs for the first box only: its upper left corner becomes both the cursor and the head that
	 * every pass walks from.
	 */
	private void ensureHeadSegment(long upperLeft)
	{
		// No corners yet: start the first row here.
		if (mWorkingCell == null)
		{
			mWorkingCell = new BorderCorner();
			mWorkingCell.setPosition(upperLeft);
			mCurrentRowAtLeft = mWorkingCell;
		}
	}

	private void splitAtTail(long upperLeft)
	{
		// Example: a current y of 10 and a new y of 10.003 give a diff of 0.003, not above 0.005,
		// so the box stays in the current row; a new y of 20 opens a new row.
		float diff = com.drarorel.tika.asp.words.internal.FixedPoint.getY(upperLeft)
			- com.drarorel.tika.asp.words.internal.FixedPoint.getY(mWorkingCell.getPosition());
		boolean insertNew = diff > 0.005f;

		// Start a new row when the corner lies below the current one.
		if (insertNew)
		{
			mLink = new BorderCorner();
			mLink.setPosition(upperLeft);
			// The new row's corner is linked to the old cursor from both sides through up and
			// down.
			mWorkingCell.setUp(mLink);
			mLink.setDown(mWorkingCell);

			mLink.setBottomBorder(Border.defaultBorder);
			// mLink was set just above, so after the reset it is the cursor and has no corner
			// after it yet.
			resetCursor();
		}
	}

	/**
	 * Adds a corner at x, on the cursor's y, only when the cursor has nothing after it; an
	 * existing next corner is left for seekSegment and applyBorderFrom to split or merge.
	 */
	private void appendSegment(float x, Border border)
	{
		// Attach to the new added segment.

		if (mOldCell == null)
		{
			mOldCell = new BorderCorner();

			mOldCell.setPosition(com.drarorel.tika.asp.words.internal.FixedPoint.pack(x,
				com.drarorel.tika.asp.words.internal.FixedPoint.getY(mWorkingCell.getPosition())));
			mOldCell.setTopBorder(border);
			mWorkingCell.setRight(mOldCell);
			mOldCell.setUp(mWorkingCell);
		}

	}

	/**
	 * Finds or creates the corner at x on the current row and leaves it in mWorkingCell, with the
	 * corner after it (or null) in mOldCell. A corner's x is the low 32 bits of its packed
	 * position, read as a float.
	 */
	private void seekSegment(float x)
	{
		BorderCorner workingCell = mWorkingCell;
		do
		{
			// The cursor advances while x is more than 0.005 past this corner and a next corner
			// exists.
			if (x - Float.intBitsToFloat((int)workingCell.getPosition()) > 0.005f)
			{
				if (!workingCell.hasNoRight())
					workingCell = workingCell.getRight();
				else
					break;
			}
			else
				break;
		}
		while (true);

		BorderCorner found;
		// The point matches an existing corner.
		if (Math.abs(x - Float.intBitsToFloat((int)workingCell.getPosition())) < 0.005f)
		{
			found = workingCell;
			workingCell = workingCell.getRight();
		}
		// The point lies right of the last corner.
		else if (x > Float.intBitsToFloat((int)workingCell.getPosition()))
		{
			// When x is past the last corner, a new corner is split off at x and nothing follows
			// it.
			found = workingCell.splitAt(x);
			found.setTopBorder(Border.defaultBorder);
			workingCell = null;
		}
		else if (workingCell.hasNoUp())
		{
			// This is in middle and no up, split it.
			found = workingCell.splitBefore(x);
			workingCell.setTopBorder(Border.defaultBorder);
		}
		else
		{
			// This is in middle and inherits the border of the corner.
			found = workingCell.splitBefore(x);
			found.setTopBorder(workingCell.getTopBorder());
		}
		mWorkingCell = found;
		mOldCell = workingCell;
	}

	/**
	 * Ends with mOldCell on a corner at x. An existing corner within 0.005 is reused; otherwise a
	 * new one is split after the last corner passed.
	 */
	private void applyBorderFrom(float x, Border border)
	{
		// Expand until split point
		BorderCorner seek = mOldCell;
		BorderCorner deploy = mWorkingCell;

		// Every corner passed before x gets its top border merged with the new one through Border.pickDominant.
		while (seek != null && x - Float.intBitsToFloat((int)seek.getPosition()) > 0.005f)
		{
			seek.setTopBorder(Border.pickDominant(seek.getTopBorder(), border));
			deploy = seek;
			seek = seek.getRight();
		}

		// The walk ran off the row, so the new corner takes the border as is, with nothing after
		// it to merge with.
		if (seek == null)
		{
			mOldCell = deploy.splitAt(x);
			mOldCell.setTopBorder(border);
		}
		else if (Math.abs(x - Float.intBitsToFloat((int)seek.getPosition())) < 0.005f)
		{
			mOldCell = seek;
			seek.setTopBorder(Border.pickDominant(seek.getTopBorder(), border));
		}
		else
		{
			// When x falls between two corners, the new corner merges the border with the top
			// border of the corner after it.
			mOldCell = deploy.splitAt(x);
			mOldCell.setTopBorder(Border.pickDominant(seek.getTopBorder(), border));
		}
	}

	/**
	 * Only the first call with no corner below creates one, at the cursor's x and y further down,
	 * and stores it in mLink as the start of the next row; otherwise only the bottom border is
	 * merged.
	 */
	private void extendTail(float y, Border border)
	{
		// First cell.
		if (mNewCell == null)
		{
			mNewCell = new BorderCorner();
			mNewCell.setPosition(
				com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int)mWorkingCell.getPosition()),
					com.drarorel.tika.asp.words.internal.FixedPoint.getY(mWorkingCell.getPosition()) + y));
			mNewCell.setBottomBorder(border);
			mWorkingCell.setUp(mNewCell);
			mNewCell.setDown(mWorkingCell);
			mLink = mNewCell;
		}
		else
			mNewCell.setBottomBorder(Border.pickDominant(mNewCell.getBottomBorder(), border));
	}

	/**
	 * The first argument becomes the top border and the second the bottom border. Links are set
	 * from both sides, so the passes can walk either way.
	 */
	private BorderCorner createLinkedSegment(Border linkRight, Border linkLeft)
	{
		// New corner at the old cell's x and the new cell's y, linked to both.
		BorderCorner result = new BorderCorner();
		result.setPosition(com.drarorel.tika.asp.words.internal.FixedPoint.pack(
			Float.intBitsToFloat((int)mOldCell.getPosition()),
			com.drarorel.tika.asp.words.internal.FixedPoint.getY(mNewCell.getPosition())));
		result.setTopBorder(linkRight);

		result.setBottomBorder(linkLeft);

		mOldCell.setUp(result);
		result.setDown(mOldCell);

		mNewCell.setRight(result);
		result.setUp(mNewCell);
		return result;
	}

	/**
	 * Draws into surfaces with default layout settings and does nothing when no box was added.
	 * Join types must be computed before any painter call, and reset afterwards empties the
	 * builder for reuse.
	 */
	final void resolveParagraphBorders(com.drarorel.tika.asp.words.internal.DrawCanvas surfaces)
	{
		if (!hasSegments())
			return;

		RenderState renderState = new RenderState(surfaces, new DocumentLayoutSettings());
		resolveSegments();
		resolveVerticalBorders(renderState);
		resolveHorizontalBorders(renderState);
		resolveCornerBorders(renderState);
		reset();
	}

	/**
	 * Runs the same passes in the same order, drawing with the caller's RenderState.
	 */
	final void resolveBorders(RenderState surfaces)
	{
		if (!hasSegments())
			return;		

		resolveSegments();
		resolveVerticalBorders(surfaces);
		resolveHorizontalBorders(surfaces);
		resolveCornerBorders(surfaces);
		reset();
	}

	/**
	 * Returns a new canvas holding the drawn borders, or null when no box was added.
	 */
	final com.drarorel.tika.asp.words.internal.DrawCanvas buildParagraphBorders()
	{
		if (!hasSegments())
			return null;

		com.drarorel.tika.asp.words.internal.DrawCanvas result = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		RenderState renderState = new RenderState(result, new DocumentLayoutSettings());
		resolveSegments();
		resolveVerticalBorders(renderState);
		resolveHorizontalBorders(renderState);
		resolveCornerBorders(renderState);
		reset();

		return result;
	}

	/**
	 * Offsets every corner of every row by (0, y), walking rows the same way the drawing passes
	 * do.
	 */
	final void shiftSegments(float x, float y)
	{
		BorderCorner row = mCurrentRowAtLeft;

		while (row != null)
		{
			BorderCorner current = row;
			while (current != null)
			{
				current.offsetPosition(0, y);
				current = current.getRight();
			}

			row = skipToNextRow(row);
		}
	}

	/**
	 * Returns the topmost corner reached from the first corner in this row with a non-null left
	 * link, or null when no corner has one; that null ends every row loop.
	 */
	private static BorderCorner skipToNextRow(BorderCorner bc)
	{
		bc.hasNoUp();

		// Find the first corner of this row that has a corner below it.
		BorderCorner current = bc;
		BorderCorner down;
		do
		{
			down = current.getLeft();
			current = current.getRight();
		}
		while (down == null && current != null);

		if (down == null)
			return null;
		return down.getTopmost();
	}

	/**
	 * Every corner gets its join type before any line is drawn.
	 */
	private void resolveSegments()
	{
		normalizeSegments();

		BorderCorner row = mCurrentRowAtLeft;
		while (row != null)
		{
			BorderCorner current = row;
			while (current != null)
			{
				current.computeJoinType();
				current = current.getRight();
			}
			row = skipToNextRow(row);
		}
	}

	/**
	 * For type 2 only, gives the first two corners of each chain followed through getLeft a shared
	 * start x and span; each such corner needs a corner after it. Example: starts 5 and 3 with
	 * ends 50 and 48 give minTop 3 and maxHead 45, so every pair moves to 3 and 48.
	 */
	private void normalizeSegments()
	{
		if (mType != 2)
			return;

		float minTop = Integer.MAX_VALUE;
		float maxHead = -2147483647;
		BorderCorner root = mCurrentRowAtLeft;

		while (root != null)
		{			
			minTop = Math.min(minTop, Float.intBitsToFloat((int)root.getPosition()));
			maxHead = Math.max(maxHead, Float.intBitsToFloat((int)root.getRight().getPosition()) - minTop);
			root.getRight().getRight();
			root = root.getLeft();
		}

		root = mCurrentRowAtLeft;
		while (root != null)
		{
			root.setPosition(com.drarorel.tika.asp.words.internal.FixedPoint.pack(minTop,
				com.drarorel.tika.asp.words.internal.FixedPoint.getY(root.getPosition())));
			root.getRight().setPosition(com.drarorel.tika.asp.words.internal.FixedPoint.pack(minTop + maxHead,
				com.drarorel.tika.asp.words.internal.FixedPoint.getY(root.getPosition())));
			root = root.getLeft();
		}
	}

	final void reset()
	{
		mCurrentRowAtLeft = null;
		mWorkingCell = null;
		mOldCell = null;
		mNewCell = null;
		mLink = null;
	}

	/**
	 * For each corner with no down link, walks its chain of getLeft corners and draws a run
	 * between them. A corner whose left border is not visible moves the run start on, and
	 * kind-four corners are passed through, so the run continues past them.
	 */
	private void resolveVerticalBorders(RenderState surfaces)
	{
		BorderCorner row = mCurrentRowAtLeft;

		while (row != null)
		{
			BorderCorner current = row;

			while (current != null)
			{
				boolean skipFlg = !current.hasNoDown();

				if (!skipFlg)
				{
					BorderCorner upperRight = current;
					BorderCorner bottomRight = current.getLeft();

					while (bottomRight != null)
					{
						if (!upperRight.getLeftBorder().isVisible())
							upperRight = bottomRight;
						else if (!bottomRight.isKindFour())
						{
							mView.configure(upperRight, bottomRight, mType == 0, surfaces);
							upperRight = bottomRight;
						}
						bottomRight = bottomRight.getLeft();
					}
				}
				current = current.getRight();
			}

			row = skipToNextRow(row);
		}
	}

	/**
	 * Along each row, a corner whose right border is not visible moves the run start on, and
	 * kind-three corners are passed through, so one line spans them.
	 */
	private void resolveHorizontalBorders(RenderState surfaces)
	{
		BorderCorner row = mCurrentRowAtLeft;

		while (row != null)
		{
			BorderCorner upperLeft = row;
			BorderCorner upperRight = upperLeft.getRight();

			while (upperRight != null)
			{
				if (!upperLeft.getRightBorder().isVisible())
					upperLeft = upperRight;
				else if (!upperRight.isKindThree())
				{
					mView.configure(upperLeft, upperRight, mType == 0, surfaces);
					upperLeft = upperRight;
				}
				upperRight = upperRight.getRight();
			}

			row = skipToNextRow(row);
		}
	}

	/**
	 * Draws each visible vertical or horizontal border stored on a corner, such as the shadows
	 * from addShadowedBoxBorders, to the corner found below or to its left, when one exists.
	 */
	private void resolveCornerBorders(RenderState surfaces)
	{
		BorderCorner row = mCurrentRowAtLeft;

		while (row != null)
		{
			BorderCorner workingCell = row;

			while (workingCell != null)
			{
				if (workingCell.getVerticalBorder() != null && workingCell.getVerticalBorder().isVisible()
					&& workingCell.findDownCorner() != null)
				{
					mView.configure(workingCell, workingCell.findDownCorner(), mType == 0,
						surfaces);
				}

				if (workingCell.getHorizontalBorder() != null && workingCell.getHorizontalBorder().isVisible()
					&& workingCell.findLeftCorner() != null)
				{
					mView.configure(workingCell, workingCell.findLeftCorner(), mType == 0,
						surfaces);
				}

				workingCell = workingCell.getRight();
			}

			row = skipToNextRow(row);
		}

	}

	final boolean hasSegments()
	{
		return mCurrentRowAtLeft != null;
	}

	private int mType;
	private BorderLinePainter mView;
	/**
	 * Head of the first row; null means no box has been added, which is what hasSegments checks.
	 */
	private BorderCorner mCurrentRowAtLeft;
	/**
	 * Cursor corner on the current row, where the next box's upper left corner lands.
	 */
	private BorderCorner mWorkingCell;
	/**
	 * Corner below the cursor; once it is set, later borders merge into it instead of creating a
	 * new one.
	 */
	private BorderCorner mNewCell;
	/**
	 * Corner after the cursor on the same row, or null.
	 */
	private BorderCorner mOldCell;
	/**
	 * First corner of the row below, which resetCursor returns to.
	 */
	private BorderCorner mLink;
}
