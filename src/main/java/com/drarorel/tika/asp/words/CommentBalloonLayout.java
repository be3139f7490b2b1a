/*
 * Lays out the balloons shown beside a paragraph, which is the source cast to ParagraphEntity.
 * accept visits the paragraph's stories, header and footer frames, child paragraphs and body
 * frames in a fixed order, with visitor markers between the phases. layoutBalloons sorts the
 * primary balloons and measures them. It then trims them from the bottom until the stack fits the
 * paragraph's offset span, and stacks them near their anchors. Whether balloons are visible
 * depends on the hide-comments flag and on the show-in-balloons revision setting.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class CommentBalloonLayout extends LayoutEntity
{
	CommentBalloonLayout(Document document, DocumentPart span)
	{
		super(span);
		this.document=document;
		// Read once here; getBalloonX, getBalloonOffset and getBalloonY all branch on it.
		rightAligned=LayoutUtils.areBalloonsOnRight();
	}

	final CellBorders getCachedLayout() throws Exception
	{
		if (cachedLayout == null)
		{
			cachedLayout=LayoutUtils.createLayout(((com.drarorel.tika.asp.words.ParagraphEntity)source));
		}
		return cachedLayout;
	}

	@Override
	final float getStartOffset()
	{
		return 0;
	}

	@Override
	final float getEndOffset()
	{
		return 0;
	}

	@Override
	final void accept(LayoutTreeVisitor visitor) throws Exception {
        // leaveSection opens the output and enterSection closes it; prepareLayout runs before the
        // stories, and finishLayout runs after the header and footer frames.
        visitor.leaveSection(this);
        ((com.drarorel.tika.asp.words.ParagraphEntity)source).prepareLayout();
        // Phase markers are distinct single bits rising from 0x00080000 to 0x01000000, and each is
        // written even when its phase emits nothing.
        writeMarker(visitor, 0x00080000);
        if (((com.drarorel.tika.asp.words.ParagraphEntity) source).getFirstStory() != null) {
            (new RowRun( ((com.drarorel.tika.asp.words.ParagraphEntity)source).getFirstStory ( ), ( ( com.drarorel.tika.asp.words.ParagraphEntity ) source ) )).accept(visitor);
        }
        if (((com.drarorel.tika.asp.words.ParagraphEntity) source).getSecondStory() != null) {
            (new RowRun( ((com.drarorel.tika.asp.words.ParagraphEntity)source).getSecondStory ( ), ( ( com.drarorel.tika.asp.words.ParagraphEntity ) source ) )).accept(visitor);
        }
        writeMarker(visitor, 0x00100000);
        ArrayList layoutList = new ArrayList();
        ArrayList leftFrames = new ArrayList();
        collectBalloons(layoutList, leftFrames);
        processElements(visitor, leftFrames);
        com.drarorel.tika.asp.words.CommentBalloonLayout.writeMarker(visitor, 0x00200000);

        ((com.drarorel.tika.asp.words.ParagraphEntity)source).finishLayout();

        com.drarorel.tika.asp.words.CommentBalloonLayout.writeMarker(visitor, 0x00400000);
        // Every child is cast to ContainerEntity, so a child of another type throws
        // ClassCastException mid-walk.
        Iterable iter = ((com.drarorel.tika.asp.words.ParagraphEntity)source).collectChildren(null, null);
        Iterator iterator = iter.iterator();
        while (iterator.hasNext())
        {
            ContainerEntity paragraph = (ContainerEntity) iterator.next();
            new ParagraphGroupNode(paragraph).accept(visitor);
        }
        com.drarorel.tika.asp.words.CommentBalloonLayout.writeMarker(visitor, 0x00800000);

		 processElements(visitor,layoutList);
		com.drarorel.tika.asp.words.CommentBalloonLayout.writeMarker(visitor, 0x01000000);

		visitor.enterSection(this);
	}

    private static void writeMarker(LayoutTreeVisitor visitor, int marker) throws Exception {
        visitor.visitDepth(marker);
        visitor.visitEnd();
    }

	private ArrayList<ListPart> getPrimaryBalloons()
	{
		// A source with no map entry gets a new empty list.
		return source.getOwnerDocument().getMainRefs().getOrDefault(source, new ArrayList<ListPart>());
	}

	private ArrayList<ListPart> getSecondaryBalloons()
	{
		return source.getOwnerDocument().getHeaderRefs().getOrDefault(source, new ArrayList<ListPart>());
	}

	final Iterable<TableNode> getBalloonFrames()
	{
		ArrayList<TableNode> frames=new ArrayList<TableNode>();

		// Vertical frames need the show-in-balloons setting and other frames need comments not
		// hidden; the two tests exclude each other, so no frame is added twice.
		if	(hasBalloons(false) ||hasPrimaryBalloons())
		{
			for	( ListPart b : getPrimaryBalloons())
			{
				TableNode frame = new TableNode(b);
				if (frame.isVertical() && hasPrimaryBalloons())
				{
					com.drarorel.tika.asp.words.internal.NodeUtils.addItem(frames,frame);
				}
				if (!frame.isVertical() && hasBalloons(false))
				{
					com.drarorel.tika.asp.words.internal.NodeUtils.addItem(frames,frame);
				}
			}

			for (ListPart b : getSecondaryBalloons())
			{
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(frames,new TableNode(b));
			}
		}

		return frames;
	}

	final void layoutBalloons() throws Exception {
        // Both tests need a non-empty primary list, so here it holds at least one balloon and the
        // division by its size in shrinkBalloons cannot hit zero.
        if (hasBalloons(true) || hasPrimaryBalloons()) {
            ArrayList balloonList = getPrimaryBalloons();
			Collections.sort(balloonList,new ListPartComparator());

            measureBalloons( balloonList);

            int contentHeight = computeTotalHeight( balloonList);
            int balloonGutter = (balloonList.size()-1) * ListPart.GUTTER_WIDTH;
            // Room for content is the end offset minus the start offset, less the gutters; e.g.
            // offsets 0 and 10000 with three balloons and a gutter of 100 leave 9800.
            int reservedMargin = ( ( ( com.drarorel.tika.asp.words.ParagraphEntity ) source ).getEndOffset ( false ) - ( ( ParagraphEntity ) source ).getStartOffset ( false ) ) - balloonGutter;
            int totalHeight = shrinkBalloons ( balloonList, contentHeight, reservedMargin ) + balloonGutter;

            // getBalloonY supplies the horizontal position set on every balloon, and the end
            // offset serves as the page bottom.
            positionBalloons(balloonList, getBalloonY ( ), totalHeight, ( ( com.drarorel.tika.asp.words.ParagraphEntity ) source ).getEndOffset ( false ) );
        }
    }

	final boolean hasBalloons(boolean ignorePrimaryFlag)
	{
		if (source.getOwnerDocument().getStyleSheetRef().getHideComments())
		{
			return false;
		}

		if (getPrimaryBalloons().size() > 0)
		{
			return true;
		}

		// With the flag set, only primary balloons count.
		if (ignorePrimaryFlag)
		{
			return false;
		}

		if (getSecondaryBalloons().size() > 0)
		{
			return true;
		}

		return false;
	}

	final boolean isVisible()
	{
		// isEmpty is true when any balloon is shown; in that case the result is true, otherwise
		// shouldShowBalloon decides.
		boolean isEmpty = hasBalloons(false) || hasPrimaryBalloons();

		if (!isEmpty  && !shouldShowBalloon())
		{
			return false;
		}

		return true;
	}

	final boolean hasPrimaryBalloons()
	{
		// Unlike hasBalloons, this ignores the hide-comments flag.
		RevisionStyler options = source.getOwnerDocument().getStyleSheetRef().getRevisionSettings();
		boolean createForChanges = options.getShowInBalloons() != 0;

		if (createForChanges && getPrimaryBalloons() != null && getPrimaryBalloons().size() > 0)
		{
			return true;
		}

		return false;
	}

	private boolean shouldShowBalloon()
	{
		DocumentLayoutSettings settings = source.getOwnerDocument().getStyleSheetRef();
		RevisionStyler options = settings.getRevisionSettings();
		boolean createForChanges = options.getShowInBalloons() != 0;

		// Both checks use document-wide flags, so a paragraph without balloons of its own can
		// still report true.
		if (source.getOwnerDocument().isHeaderRefsFound() && createForChanges)
		{
			return true;
		}

		if (source.getOwnerDocument().isMainRefsFound() && !settings.getHideComments())
		{
			return true;
		}

		return false;
	}

	final RectF createLayoutBox() throws Exception
	{
		Rect bounds = new Rect(getBalloonX(), 0, ListPart.MARGIN, source.getHeight());
		return com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(bounds);
	}

	final boolean isRightAligned() {
		return rightAligned;
	}

	private int getBalloonX() throws Exception {
        if (rightAligned) {
            // E.g. a right edge of 10000 with LEFT_MARGIN plus MARGIN at 2500 gives 7500.
            return (( com.drarorel.tika.asp.words.ParagraphEntity ) source).getRightEdge ( ) - ListPart.LEFT_MARGIN - ListPart.MARGIN;
        }
        return (( com.drarorel.tika.asp.words.ParagraphEntity ) source).getLeftEdge ( ) + ListPart.LEFT_MARGIN;
    }

	final float getBalloonOffset() throws Exception {
        // The sum is computed in integers and then divided by 1000 as a float, so margins of 2500
        // against a right edge of 10000 give -7.5. The left-aligned case uses getLeftOffset, not
        // getLeftEdge.
        int offset = ListPart.LEFT_MARGIN + ListPart.MARGIN - ( rightAligned ? ( ( ParagraphEntity ) source ).getRightEdge ( ) : ( ( ParagraphEntity ) source ).getLeftOffset ( ) );
        return ( float ) offset / 1000.0f;
    }

	private int getBalloonY() throws Exception {
        return getBalloonX() + (rightAligned ? ListPart.TOP_MARGIN : ListPart.RIGHT_MARGIN);
    }

	private void collectBalloons(ArrayList<ColumnSource> secondaryList, ArrayList<ColumnSource> primaryList)
	{
		// Both source lists feed the same two lists before sorting, so their entries interleave in
		// NodeComparator order.
		classifyBalloons(secondaryList,primaryList,(( ParagraphEntity ) source).getOrCreateBorders(false));
		classifyBalloons(secondaryList,primaryList,(( ParagraphEntity ) source).getOrCreatePadding(false));

		NodeComparator.sortNodes(secondaryList);
		NodeComparator.sortNodes(primaryList);
	}

	private static void classifyBalloons(ArrayList<ColumnSource> secondaryList, ArrayList<ColumnSource> primaryList, ColumnSourceList targetList)
	{
		// A null list adds nothing. Kind 25604 is skipped; floaters of the body text (top layer,
		// drawn after the body paragraphs) go to secondaryList, floaters of a header or footer
		// story, drawn before the body, to primaryList.
		if (targetList != null)
		{
			for (ColumnSource balloon : targetList)
			{
				if (balloon.getShapeType() != 25604)
				{
					// A null parent falls into the else branch, so such a floater lands in
					// primaryList.
					StoryRangeBase range = balloon.getHostNode().getParentNode();
					if (range != null && !range.isHeaderFooterStory())
					{
						com.drarorel.tika.asp.words.internal.NodeUtils.addItem(secondaryList,balloon);
					}
					else
					{
						com.drarorel.tika.asp.words.internal.NodeUtils.addItem(primaryList,balloon);
					}
				}
			}
		}
	}

	private static void	measureBalloons(ArrayList<ListPart> balloons) throws Exception {
        ContainerLayoutPass context = new ContainerLayoutPass();
        for (ListPart balloon : balloons) {
            context.measure(balloon, 1073741823, true, false);
            balloon.setHeight(context.getContentHeight( ) + balloon.getHeaderSpace ( ) );
        }
    }

	private static int computeTotalHeight(ArrayList<ListPart> balloons) throws Exception {
        int height = 0;

        for (ListPart balloon : balloons) {
            PageIterator pages = new PageIterator(balloon);
            pages.moveToEnd();
            // Replaces the height set by measureBalloons with the last page's end plus header
            // space; the sum excludes gutters.
            balloon.setHeight(pages.getCurrentEnd ( ) + balloon.getHeaderSpace ( ) );
            height += balloon.getHeight ( );
        }

        return height;
    }

	// Stacks the balloons top-down, pulling one up when the rest would run past the page bottom.
	private static void positionBalloons(ArrayList<ListPart> balloons, int balloonX, int startPos,int pageHeight) throws Exception {
        // Trace with page bottom 1000, gutter 10, heights 200 and 300, and startPos 510: anchor
        // 700 gives bottom 1210, so y becomes 490. The next balloon, anchored at 720, starts at
        // max(720, 700), and its bottom of 1020 pulls it to 700.
        int yPosition = 0;

        for (int i = 0; i < balloons.size(); i ++ ) {
			ListPart balloon = balloons.get(i);

            int previousBottom = yPosition;
            yPosition = Math.max ( balloon.getAnchorTop ( ), previousBottom );

            int bottom = yPosition + startPos;
            // The pull-up stops at the previous bottom, so a stack that cannot fit runs past
            // pageHeight rather than overlapping.
            if (bottom > pageHeight ) {
                yPosition = Math.max ( yPosition - ( bottom - pageHeight ), previousBottom );
            }

            int remaining = balloon.getHeight ( ) + ListPart.GUTTER_WIDTH;
            startPos -= remaining;

            balloon.setTop ( yPosition );
            balloon.setLeft ( balloonX );
            yPosition += remaining;
        }
    }

	// Trims balloons from the last one upwards until the total height fits.
	private static int shrinkBalloons(ArrayList<ListPart> balloons, int totalHeight, int maxHeight )
	 throws Exception {
        int currentSum = totalHeight;

        // Integer share of the room per balloon; balloons at or under it are never trimmed.
        int quota = maxHeight / balloons.size ( );

        for (int i = balloons.size() - 1; i >= 0 && currentSum > maxHeight ; i-- ) {
			ListPart balloon = balloons.get(i);
            int prevHeight = balloon.getHeight ( );
            if (prevHeight > quota ) {
                // Both terms are negative here, so max takes the smaller cut: just the overflow,
                // but never below quota. E.g. room 900 with heights 300, 200 and 600 gives sum
                // 1100, quota 300 and target 600 - 200 = 400.
                trimBalloon(balloon, prevHeight + Math.max ( quota - prevHeight, maxHeight - currentSum ) );
            }
            // Uses the height trimBalloon actually left, which page boundaries can put off target,
            // so the result may still exceed maxHeight.
            currentSum += balloon.getHeight ( ) - prevHeight;
        }

        return currentSum;
    }

	private static void trimBalloon(ListPart balloonNode, int maxHeight ) throws Exception {
        balloonNode.resetStory();

        if (balloonNode.getHeight ( ) <= maxHeight ) {
            return;
        }

        int previousBottom = -1;
        PageIterator pages = new PageIterator(balloonNode);

        while (pages.moveNext() ) {
			LineNode overflow = pages.getCurrentPage();
            int currentBottom = pages.getCurrentStart ( ) + overflow.getHeight ( ) + balloonNode.getHeaderSpace ( );
            if (currentBottom > maxHeight ) {
                // An overflowing first page is kept anyway, so the height may exceed maxHeight;
                // setStory gets the page after it, or null when there is none.
                if (previousBottom == -1 ) {
                    balloonNode.setStory(pages.moveNext() ? pages.getCurrentPage ( ) : null );
                    balloonNode.setHeight( currentBottom );
                    return;
                }

                // Otherwise setStory gets the first page that does not fit, and the height ends
                // after the last page that did.
                balloonNode.setStory(overflow);
                balloonNode.setHeight(previousBottom + balloonNode.getHeaderSpace ( ) );
                return;
            }

            previousBottom = pages.getCurrentStart ( ) + overflow.getHeight ( );
        }
    }

	Document document;

    private boolean rightAligned;

	private CellBorders cachedLayout;
}
