/*
 * Lays out comment and revision balloons for a paragraph element and walks a visitor through the
 * paragraph's parts in a fixed order: header and footer frames, non-anchored shapes, containers,
 * then shapes whose parent is anchored. arrangeBalloons sorts and measures the top shapes, trims
 * them from the end of the list when their total height exceeds the space between the top and
 * bottom spacing, and then stacks them at one x edge. The landscape flag, read once at
 * construction, decides how that edge, the drawing strip and the scale are derived.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;

import java.util.ArrayList;
import java.util.Collections;

final class BalloonPlacer extends ShapeLayout5
{
	/**
	 * Read once in the constructor, so later changes to the landscape default do not affect this
	 * instance.
	 */
	private boolean landscape;
	Document document;

	BalloonPlacer(Document document, Cursor cursor)
	{
		super(cursor);
		this.document = document;
		this.landscape = NodeUtils.isLandscapeDefault();
	}

	/**
	 * Built on the first getLayout call and never reset here.
	 */
	private BorderSet3 cachedLayout;
	final BorderSet3 getLayout() throws Exception
	{
		if (this.cachedLayout == null)
		{
			this.cachedLayout = NodeUtils.createBorderSet((ParagraphEntity)this.element);
		}
		return this.cachedLayout;
	}
	@Override
	final float getLeftMargin()
	{
		return 0;
	}
	@Override
	final float getTopMargin()
	{
		return 0;
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception 
	{
		// The visit opens with leaveGroup and closes with enterGroup, so every section mark falls
		// between these two calls.
		visitor.leaveGroup(this);

		((ParagraphEntity)this.element).beginBalloons();

		// Each section marker doubles the previous one; markSection calls visitLevel with it and
		// then begin.
		markSection(visitor, 524288);
		// header
		if (((ParagraphEntity)this.element).getHeaderStory() != null)
		{
			(new FrameNode(((ParagraphEntity)this.element).getHeaderStory(), (ParagraphEntity)this.element)).accept(visitor);
		}
		// footer
		if (((ParagraphEntity)this.element).getFooterStory() != null)
		{
			(new FrameNode(((ParagraphEntity)this.element).getFooterStory(), (ParagraphEntity)this.element)).accept(visitor);
		}

		markSection(visitor, 1048576);

		ArrayList balloons = new ArrayList();
		ArrayList positionedChildren = new ArrayList();

		// Fills both lists: shapes with an anchored parent go to balloons, the rest to
		// positionedChildren. The balloons are held back until after the containers are visited.
		splitBalloons(balloons, positionedChildren); // sort shapes appropriately
		markList(visitor, positionedChildren);

		markSection(visitor, 2097152);
		((ParagraphEntity)this.element).endBalloons();

		markSection(visitor, 4194304);
		for (ContainerEntity containerEntity : ((ParagraphEntity)this.element).getContainers(null, null))
		{
			(new SectionLayout(containerEntity)).accept(visitor);
		}

		markSection(visitor, 8388608); // Now for the balloons

		markList(visitor, balloons);
		markSection(visitor, 16777216);

		visitor.enterGroup(this);
	}

	private static void markSection(ElementVisitor2 visitor, int targets) throws Exception 
	{
		visitor.visitLevel(targets);
		visitor.begin();
	}

	/**
	 * Each call builds a fresh list from the root's top layouts, so the checks below recompute it
	 * every time they run.
	 */
	private ArrayList<LayoutEntityList> getTopShapes()
	{
		return CollectionUtil.collectLayouts(element.getRoot().getTopLayouts(), element, new ArrayList<LayoutEntityList>());
	}
	private ArrayList<LayoutEntityList> getBottomShapes()
	{
		return CollectionUtil.collectLayouts(element.getRoot().getBottomLayouts(), element, new ArrayList<LayoutEntityList>());
	}

	/**
	  Get all balloons/anchored comments associated with this paragraph
	  */
	final Iterable<RowLayout> getBalloons()
	{
		ArrayList ret = new ArrayList();
		// Returns an empty list when comments are hidden and revisions are not shown in balloons,
		// or when there are no top or bottom shapes.
		if (!hasBalloons(false) && !showsBalloons())
		{
			return ret;
		}
		for (LayoutEntityList wsdShape : getTopShapes())
		{
			RowLayout wsdBalloon = new RowLayout(wsdShape);
			// A top shape with a leading gap is included only when revisions show in balloons; one
			// without a gap only when hasBalloons(false) holds.
			if (wsdBalloon.hasLeadingGap() && showsBalloons())
			{
				CollectionUtil.addItem(ret, wsdBalloon);
			}
			if (!wsdBalloon.hasLeadingGap() && hasBalloons(false))
			{
				CollectionUtil.addItem(ret, wsdBalloon);
			}
		}
		// Once past the early return, bottom shapes are added with no further check.
		for (LayoutEntityList bottomShape : getBottomShapes())
		{
			CollectionUtil.addItem(ret, new RowLayout(bottomShape));
		}
		return ret;
	}

	/**
	  Sort the balloons, assign positions. Eliminate overlap
	  */
	final void arrangeBalloons() throws Exception 
	{
		// This guard passes only when a getTopShapes call is non-empty, which adjustOverlap's
		// division by the list size relies on.
		if (!hasBalloons(true) && !showsBalloons())
		{
			return;
		}		
		ArrayList<LayoutEntityList> relPosedShapes = getTopShapes();
		Collections.sort(relPosedShapes, new CommentPartComparator());
		computeHeights(relPosedShapes);
		//TotalHeight(post - wrapping height) of all shapes 
		int totalHeight = sumHeights(relPosedShapes);
		// One lineWidth gap between neighbours, so three shapes add two gaps.
		int padding = (relPosedShapes.size() - 1) * LayoutEntityList.lineWidth;
		// The space allowed is the top spacing minus the bottom spacing minus the gaps.
		totalHeight = adjustOverlap(relPosedShapes, totalHeight, ((ParagraphEntity)this.element).getTopSpace(false) - ((ParagraphEntity)this.element).getBottomSpace(false) - padding);
		int x = getBalloonEdge();
		positionBalloons(relPosedShapes, x, totalHeight + padding, ((ParagraphEntity)this.element).getTopSpace(false));
	}

	/**
	 * With trailing set, bottom shapes are ignored and only top shapes count.
	 */
	final boolean hasBalloons(boolean trailing)
	{
		if (this.element.getRoot().getSettings().isHideComments())
		{
			return false;
		}
		if (getTopShapes().size() > 0)
		{
			return true;
		}
		if (trailing)
		{
			return false;
		}
		if (getBottomShapes().size() > 0)
		{
			return true;
		}
		return false;
	}

	final boolean hasVisibleBalloons()
	{
		if ((hasBalloons(false) || showsBalloons()) || shouldShowBalloon())
		{
			return true;
		}
		return false;
	}

	/**
	  Get whether revisions are shown in balloons
	  */
	final boolean showsBalloons()
	{
		// This check does not look at the hide-comments setting, unlike hasBalloons.
		int showRevs = this.element.getRoot().getSettings().getRevisionOptions().getShowInBalloons() != 0 ? 1 : 0;
		if (showRevs != 0 && getTopShapes() != null && getTopShapes().size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	  Get whether balloon should be shown, dependent on revision and comment state
	  */
	private boolean shouldShowBalloon()
	{
		SaveLayoutState rvr = this.element.getRoot().getSettings();
		int showRevBalloons = rvr.getRevisionOptions().getShowInBalloons() != 0 ? 1 : 0;
		// Unlike the other checks, this one uses root-wide flags rather than this paragraph's
		// shapes.
		if (this.element.getRoot().hasCommentBalloons() && !rvr.isHideComments())
		{
			return true;
		}
		if (this.element.getRoot().hasRevisionBalloons() && showRevBalloons != 0)
		{
			return true;
		}
		return false;
	}

	final Rect getDrawingLayout() throws Exception 
	{
		return CollectionUtil.toRect(new Rect2(getBalloonX(), 0, LayoutEntityList.MARGIN, this.element.getHeight()));
	}

	final boolean isLandscape()
	{
		return landscape;
	}

	private int getBalloonX() throws Exception 
	{
		if (this.landscape)
		{
			// For example, spacingBefore 5000, fontSize 200 and MARGIN 1000 give 3800.
			return ((ParagraphEntity)this.element).getSpacingBefore() - LayoutEntityList.fontSize - LayoutEntityList.MARGIN;
		}
		else
		{
			return ((ParagraphEntity)this.element).getInnerLeft() + LayoutEntityList.fontSize;
		}
	}

	final float getScale() throws Exception 
	{
		int scaleInfo = LayoutEntityList.fontSize + LayoutEntityList.MARGIN;
		// For example, 200 + 1000 - 700 = 500 gives a scale of 0.5.
		scaleInfo -= this.landscape ? ((ParagraphEntity)this.element).getSpacingBefore() : ((ParagraphEntity)this.element).getOffsetEnd();
		return ((float)scaleInfo) / 1000.0F;
	}

	private int getBalloonEdge() throws Exception 
	{
		return getBalloonX() + (this.landscape ? LayoutEntityList.gutter : LayoutEntityList.headerHeight);
	}

	private void splitBalloons(ArrayList<Builder> balloons, ArrayList<Builder> others)
	{
		collectBalloons(balloons, others, ((ParagraphEntity)this.element).getUpperShapes(false));
		collectBalloons(balloons, others, ((ParagraphEntity)this.element).getLowerShapes(false));

		NodeComparator.sort(balloons);
		NodeComparator.sort(others);
	}

	private static void collectBalloons(ArrayList<Builder> balloons, ArrayList<Builder> targets, ElementList3 source)
	{
		if (source != null)
		{
			for (Builder x : source)
			{
				// Shapes of kind 25604 are dropped from both lists.
				if (x.getKind() != 25604)
				{
					if (x.getCursor().getParentNode().isAnchored())
					{
						CollectionUtil.addItem(balloons, x);
					}
					else
					{
						CollectionUtil.addItem(targets, x);
					}
				}
			}
		}
	}

	private static void computeHeights(ArrayList<LayoutEntityList> shapes) throws Exception 
	{
		LayoutContext2 mcmt = new LayoutContext2();
		for (LayoutEntityList wsdShape : shapes)
		{
			mcmt.measure(wsdShape, 1073741823, true, false);
			// One LayoutContext2 is reused across shapes; each height is the wrap height plus the
			// border width.
			wsdShape.setHeight(mcmt.getWrapHeight() + wsdShape.getBorderWidth());
		}
	}

	private static int sumHeights(ArrayList<LayoutEntityList> shapes) throws Exception 
	{
		int totalHeight = 0;
		for (LayoutEntityList wsdShape : shapes)
		{
			RunIterator mcr = new RunIterator(wsdShape);
			mcr.advanceToEnd();
			// Overwrites the height set by computeHeights with the last run's end position plus
			// the border width.
			wsdShape.setHeight(mcr.getNextPosition() + wsdShape.getBorderWidth());
			totalHeight += wsdShape.getHeight();
		}
		return totalHeight;
	}

	/**
	  Lays out the balloons at a fixed x-position, stacking them downwards without overlap
	  and keeping them above the given stack top where possible.
	  */
	private static void positionBalloons(ArrayList<LayoutEntityList> shapes, int balloonEdge, int availableSpace, int stackTop) throws Exception 
	{
		int nextStartPosition = 0;
		for (int i = 0; i < shapes.size(); i++)
		{
			LayoutEntityList layoutElement = shapes.get(i);
			// A shape starts at its own position, or lower if the previous shape would overlap it.
			int bottom = Math.max(layoutElement.getStartPosition(), nextStartPosition);
			// With stackTop 1000, availableSpace 600 and a start of 700, the excess is 300, so the
			// shape moves up to 400, but never above nextStartPosition.
			if (bottom + availableSpace > stackTop)
			{
				bottom-= bottom + availableSpace - stackTop;
				bottom = Math.max(bottom, nextStartPosition);
			}
			int bheight = layoutElement.getHeight() + LayoutEntityList.lineWidth;
			// availableSpace tracks the height still to be placed, including the gaps.
			availableSpace -= bheight;
			nextStartPosition = bottom + bheight;
			layoutElement.setTop(bottom);
			layoutElement.setLeft(balloonEdge);
		}
	}

	private static int adjustOverlap(ArrayList<LayoutEntityList> layoutList, int totalHeight, int availableSpace) throws Exception 
	{
		// With availableSpace 900 and three shapes, the average is 300.
		int averageHeight = availableSpace / layoutList.size();
		for (int i = layoutList.size() - 1; i >= 0 && totalHeight > availableSpace; i--)
		{
			LayoutEntityList layoutElement = layoutList.get(i);
			int originalHeight = layoutElement.getHeight();
			if (originalHeight > averageHeight)
			{
				// The reduction is the smaller of the excess over the average and the remaining
				// overflow. With heights 200, 400 and 500, the total is 1100: the last shape loses
				// 200 and the loop stops.
				int idealHeightChange = Math.max(averageHeight - originalHeight, availableSpace - totalHeight);
				trimHeight(layoutElement, originalHeight + idealHeightChange);
				// Uses the height actually reached, since trimHeight cuts at run boundaries and
				// may not hit the target.
				totalHeight += layoutElement.getHeight() - originalHeight;
			}
		}
		return totalHeight;
	}

	/**
	  Trims the element so that its height does not exceed the given height.
	  */
	private static void trimHeight(LayoutEntityList element, int height) throws Exception 
	{
		element.getFirstChild();
		if (element.getHeight() <= height)
		{
			return;
		}
		int lastPosition = -1;
		RunIterator it = new RunIterator(element);
		for (; it.moveNext() ;)
		{
			BorderBox child = it.getCurrentRun();
			// The bottom edge of this run, including the border.
			int position = it.getCurrentPosition() + child.getHeight() + element.getBorderWidth();
			if (position > height)
			{
				// A first run that already overflows is kept whole: the section moves to the next
				// run, or null, and the height grows to that run's bottom.
				if (lastPosition == -1)
				{
					//If the first element we're clipping is overflowing the clip boundary, keep it
					element.setSection(it.moveNext() ? it.getCurrentRun() : null);
					element.setHeight(position);
				}
				else
				{
					// Otherwise the first run that does not fit becomes the section, and the
					// height ends at the previous run's bottom plus the border.
					element.setSection(child);
					element.setHeight(lastPosition + element.getBorderWidth());
				}
				return;
			}
			lastPosition = it.getCurrentPosition() + child.getHeight();
		}
	}
}
