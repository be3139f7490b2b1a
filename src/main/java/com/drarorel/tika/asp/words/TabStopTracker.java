/*
 * Lays out tabs in two phases. layoutTab computes the stop through TabStopPosition, stores the
 * line context, origin, stop x and alignment, finishes tabs with alignment 0 or 6 at once and
 * returns 0 for others. positionTab must follow for those, once the end x of the following text is
 * known, and shifts the tab left by that text's width. Widths go into adjustedWidths and are
 * written back to tabs only when restoreWidths runs for their cell.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;

final class TabStopTracker {

	// 为给定的上下文和x位置布置制表符。
	final int layoutTab(LineNode context, int indent, TabEntity tab, int originX) throws Exception {
		// 制表符计算的起始x位置。
		int initialX = context.isRightToLeft() ? (context.getContainer().getWidth() - context.getRight()) : context.getLeft();

		// 判断是否忽略缩进。
		boolean suppressIndent = indent == context.getContainer().getLeftMargin() || shouldSuppressIndent(context);
		int oldTempLeftPaddings = suppressIndent ? 0 : indent;

		// 计算制表位。
		TabStopPosition stop = tab.isAbsolutePosition()
				? TabStopPosition.computeAlignedTab(context, (AbsoluteTabEntity) tab, originX + initialX)
				: TabStopPosition.computeTabStop(context, tab, originX + initialX - indent, oldTempLeftPaddings);

		this.currentX = Math.max(0, stop.position); // 不允许负值。
		this.alignmentKind = stop.alignment;
		this.hasLeader = stop.hasLeader;
		if (this.hasLeader)
			tab.setLeader(stop.leader);

		// A tab with no room is recorded with width 0 and Integer.MAX_VALUE tells the caller it
		// cannot be placed.
		if (stop.isUnbounded()) {
			// 无法放置的制表符宽度记为0。
			putAdjustedWidth(tab, 0);

			return Integer.MAX_VALUE;
		}

		// Context and origin are stored only for placed tabs, and positionTab relies on them.
		this.context = context;
		this.origin = originX;
		switch (this.alignmentKind) {
			case 0:
			case 6:
				// Example: stop 1000 with paddings 30 left and 50 right gives end 1050 and a
				// recorded width of 1050 - 30 - 50 = 970.
				int tabEnd = this.currentX + tab.getRightPadding();
				
				putAdjustedWidth(tab, tabEnd);

				// 这类制表符无需后续调整。
				return tabEnd;

			default:
				tab.getContainer();
				tab.getOwner();

				// Remembered so positionTab knows which tab to adjust.
				currentNode = tab;

				// An absolute tab reaching past the line width cannot be placed.
				if (this.currentNode.isAbsolutePosition()) 
					if ((this.origin + this.currentX) > context.getWidth())
						return Integer.MAX_VALUE;

				// 需要稍后调整对齐方式。
				return 0;
		}
	}

	// 根据制表符后文本的宽度调整居中、右对齐或小数点制表符。
	final int positionTab(DocumentNode followingNode, int endX) throws Exception {
		TabEntity testTab = this.currentNode;
		int onrightT, edgecenter;

		onrightT = adjustForPreceding(followingNode, endX);

		// 制表符之后的文本宽度，不小于0。
		edgecenter = onrightT - origin;
		if (edgecenter < 0)
			edgecenter = 0;

		int oldRealLeftArea;

		switch (this.alignmentKind) {
			case 2:
				// The tab is moved left by the whole text width, for example stop 3000 and text
				// 800 give 2200 before clamping.
				oldRealLeftArea = clampTabPosition(this.currentX - edgecenter, edgecenter);
				break;

			case 1:
				if (this.currentNode.isAbsolutePosition() && (this.origin + this.currentX) > context.getWidth()) {
					oldRealLeftArea = this.currentX;
				} else {
					// The tab is moved left by half the text width plus half the right padding.
					int tpos = this.currentX - edgecenter / 2 + this.currentNode.getRightPadding() / 2;
					oldRealLeftArea = clampTabPosition(tpos, edgecenter);
				}
				break;

			case 3:
				int alignWidth = measureTrailingText(this.currentNode, followingNode, onrightT, context);
				oldRealLeftArea = Math.max(0, this.currentX - alignWidth);
				break;

			default:
				throw new IllegalStateException("Unexpected tab stop alignment value.");
		}

		// The tab never gets narrower than its two paddings.
		int minRightArea = this.currentNode.getLeftPadding() + this.currentNode.getRightPadding();

		if (oldRealLeftArea < minRightArea)
			oldRealLeftArea = minRightArea;

		NodeUtils.validate(1000);

		putAdjustedWidth(this.currentNode, oldRealLeftArea);

		// Returns the absolute x where the tab ends.
		return origin + oldRealLeftArea;
	}

	// 通过界限调整制表符长度。
	private int clampTabPosition(int tabXPosit, int oldWidth) throws Exception {
		int finaldoalignWidthDisplayFromOld = oldWidth;
		int oldRealLeftArea = tabXPosit;

		boolean adjustcellWidth = context.getSettings().allowTabOverflow();

		// Inside the extra-width zone with overflow disallowed, a negative position becomes 0.
		if (isWithinContent() && oldRealLeftArea < 0 && !adjustcellWidth)
			return 0;

		// 允许溢出时，上限可扩展到内容末尾。
		int maxTabPos = isWithinContent() && adjustcellWidth ? getContentEnd() : context.getWidth();
		LineBoxNode firstLine = ((LineBoxNode)context.getOwner());
		if (((LayoutParagraphFormat) firstLine.getFrameProps()).getExtraWidth() <= 0)
			isWithinContent();
		int oldRealTabPosition = maxTabPos;

		// 制表符及其后文本的结束位置。
		int tabOverflowPos = origin + oldRealLeftArea + finaldoalignWidthDisplayFromOld;

		// 未超出上限时直接使用。
		if (tabOverflowPos <= oldRealTabPosition)
			return Math.max(oldRealLeftArea, 0);

        // 超出上限时，向左移动制表符位置。
        if (getEndPosition() < oldRealTabPosition)
			oldRealLeftArea = oldRealTabPosition - finaldoalignWidthDisplayFromOld - origin;
		else if (adjustcellWidth)
            if (getContentEnd() < getEndPosition())
                oldRealLeftArea = oldRealTabPosition - finaldoalignWidthDisplayFromOld - origin;
            else if (getContentEnd() < tabOverflowPos)
                // 移动制表符，使文本在内容末尾结束。
                oldRealLeftArea = getContentEnd() - finaldoalignWidthDisplayFromOld - origin;

		// 位置仍为负时，按能放下的后续文本宽度计算。
		if (oldRealLeftArea < 0) {
            // Still negative: the tab keeps only the room left beyond the text that fits before
            // the limit, never below 0.
            int oldRealTabWidthDisplayFromLeft = measureFittingWidth(new SpanCursor((DocumentNode) this.currentNode.getNextNode(), null), oldRealTabPosition - origin);
            oldRealLeftArea = Math.max(oldRealTabPosition - origin - oldRealTabWidthDisplayFromLeft, 0);
		}

		return oldRealLeftArea;
	}

	// 若节点为制表类，减去其前面连续的特定类型节点的宽度。
	private static int adjustForPreceding(DocumentNode followingNode, int endX) throws Exception {
		// Only for tab-kind nodes, the widths of directly preceding nodes of one kind mask are
		// taken off endX.
		if (NodeKinds.isTabKind(followingNode.getNodeKind())) {
			DocumentNode other = (DocumentNode) followingNode.getPrevious();
			while ((other != null && other.getKindMask() == 2048)) {
				endX -= other.getWidth();
				other = (DocumentNode) other.getPrevious();
			}
		}
		return endX;
	}

	// 将记录的调整宽度写回属于给定单元的制表符，然后清空记录。
	final void restoreWidths(LineNode cell) throws Exception {
		// Only tabs in the given cell get their widths, yet every entry is cleared, including
		// those of other cells.
		for (TabEntity tab : adjustedWidths.keySet()) {
			if (tab.hasContainer() && tab.getContainer() == cell) {
				int width = adjustedWidths.get(tab);
				tab.setWidth(width);
			}
		}
		adjustedWidths.clear();
	}

	// 获取制表符的调整宽度，没有记录时返回其原宽度。
	final int getAdjustedWidth(TabEntity tab) throws Exception {
		return adjustedWidths.containsKey(tab) ? adjustedWidths.get(tab) : tab.getWidth();
	}

	// 重置跟踪数据。
	final void reset() {
		this.context = null;
		this.currentNode = null;
		this.origin = 0;
		this.currentX = 0;
		this.alignmentKind = 0;
	}

	// 测量小数点制表符前需要对齐的文本宽度。
	private int measureTrailingText(DocumentNode oplaceNode, DocumentNode followingNode, int endX, LineNode context) throws Exception {
		int maxEnd = context.getWidth();

		int alignWidth = 0;
		followingNode.getNodeKind();
		followingNode.getKindMask();

		// Walks from the node after the tab to followingNode; withinNumber starts true when the
		// first text begins with a digit.
		SpanCursor docCursor = new SpanCursor((DocumentNode) oplaceNode.getNextNode(), null);
		docCursor.seekToStart();
		docCursor.getCurrentNode();

		char decimalSep = IntParser.getDecimalSeparator();
		char thousandsSep = IntParser.getGroupSeparator();
		boolean withinNumber = NodeKinds.isTextKind(docCursor.getCurrentNode().getNodeKind()) && Character.isDigit(docCursor.getCurrentNode().getText().charAt(0));

		// 收集跟随文本。
		int trailingText = 0;
		while (docCursor.getCurrentNode() != followingNode) {
			if (NodeKinds.isTextKind(docCursor.getCurrentNode().getNodeKind())) {
				// 检查小数分隔符。
				boolean isSkipCharacter = docCursor.getCharacter() == decimalSep ||
						(withinNumber && !Character.isDigit(docCursor.getCharacter()) &&
								docCursor.getCharacter() != thousandsSep);

				// At the decimal separator, or at another non-digit that is not the group
				// separator inside a number, the pending chunk width is added and the walk stops.
				// Example: for "12.5" the width of "12" is returned, so the tab moves left by it.
				if (isSkipCharacter)
					alignWidth += trailingText;
				else {
					if (!withinNumber && Character.isDigit(docCursor.getCharacter()))
						withinNumber = true;

					docCursor.getCurrentNode().getNodeKind();
					trailingText += docCursor.getUnitValue();

					if (docCursor.isAtChunkEnd()) {
						// A finished chunk adds its whole node width and resets the partial sum.
						alignWidth += docCursor.getCurrentNode().getWidth();
						trailingText = 0;
					}

					if (docCursor.moveNext())
						continue;
				}
			} else if (!withinNumber) {
				// Non-text nodes before any number add their full width; after a number they end
				// the walk.
				alignWidth += docCursor.getCurrentNode().getWidth();
				if (docCursor.advanceToNextNode())
					continue;
			}
			break;
		}

		// 判断文本是否超出可用宽度。
		int len = endX - origin + currentX  - alignWidth;
		int nextAvailX = maxEnd - origin;
		if (len <= nextAvailX)
			return alignWidth;

		boolean isRightAligned = oplaceNode.getContainer().getContainer().getPartType() == 16;

        if (this.currentX > nextAvailX && !oplaceNode.getSettings().allowTabOverflow()) {
            if (isRightAligned && oplaceNode.isContainerTail())
                alignWidth += len - nextAvailX - 4000;
        } else if (endX - origin <= nextAvailX) {
            // 制表符后仍有足够空间。
            alignWidth += len - nextAvailX;
        } else {
            // 记录是否越过右边界。
            this.beyondBoundary = !oplaceNode.isContainerTail();

            // 按能放下的文本宽度计算。
            alignWidth = measureFittingWidth(docCursor, nextAvailX);
            alignWidth += this.currentX - nextAvailX;
        }

		return alignWidth;
	}

	// 获取当前待调整的制表符。
	final TabEntity getCurrentNode() {
		return this.currentNode;
	}

	// 获取当前制表位相对起点的位置。
	final int getCurrentX() {
		return this.currentX;
	}

	// 当前制表位是否设置前导符。
	final boolean hasLeader() {
		return this.hasLeader;
	}

	// 获取当前制表位的对齐方式。
	final int getAlignmentKind() {
		return this.alignmentKind;
	}

	// 从起点累计宽度，直到超过给定上限。
	private static int measureFittingWidth(SpanCursor docCursor, int nextAvailX) throws Exception {
		// Restarts the cursor and sums unit widths until one would pass the limit. Example: limit
		// 100 and units 40, 40, 40 give 80.
		int totalWidth = 0;
		int width;

		docCursor.seekToStart();
		do {
			width = docCursor.getUnitValue();
			if (totalWidth + width > nextAvailX)
				break;

			totalWidth += width;
		} while (docCursor.moveNext());

		return totalWidth;
	}

	// 是否越过了右边界。
	final boolean isBeyondBoundary() {
		return this.beyondBoundary;
	}

	// 制表位结束位置是否落在额外宽度范围内。
	final boolean isWithinContent() throws Exception {
		LineBoxNode firstLine = ((LineBoxNode)context.getOwner());
		int linewidthValue = ((LayoutParagraphFormat) firstLine.getFrameProps()).getExtraWidth();
		// No extra width means no content zone; otherwise the end must lie between the line width
		// and the content end.
		if (linewidthValue == 0)
			return false;

		int realnativeWidth = context.getWidth();
		return realnativeWidth <= getEndPosition() && getEndPosition() <= getContentEnd();
	}

	// 制表位的绝对结束位置(x)。
	private int getEndPosition() {
		return this.origin + this.currentX;
	}

	// 宽度加上段落额外宽度后的末尾位置(x)。
	private int getContentEnd() throws Exception {
		LineBoxNode firstLine = ((LineBoxNode)context.getOwner());
		int linewidthValue = ((LayoutParagraphFormat) firstLine.getFrameProps()).getExtraWidth();
		return context.getWidth() + linewidthValue;
	}

	// 记录去掉左右内边距后的制表符宽度。
	private void putAdjustedWidth(TabEntity tab, int width) {
		// The recorded width excludes both paddings and is never negative.
		this.adjustedWidths.put(tab, Math.max(0, width - tab.getLeftPadding() - tab.getRightPadding()));
	}

	// 在特定兼容设置下，首行缩进和左边界都为负时忽略缩进。
	private static boolean shouldSuppressIndent(LineNode context) throws Exception {
		// Suppression needs the setting, a list paragraph, a first line, a negative width spec and
		// a negative left edge.
		if (context.getSettings().getDoNotSuppressIndentation())
		{
			LineBoxNode firstLine = ((LineBoxNode)context.getOwner());
			if (((LayoutParagraphFormat) firstLine.getFrameProps()).isListParagraph() && context.isFirstLine()) {
				firstLine = ((LineBoxNode)context.getOwner());
				if (firstLine.getWidthSpec() < 0) {
					firstLine = ((LineBoxNode)context.getOwner());
					if (firstLine.getLeftEdge() < 0)
						return true;
				}
			}
		}

		return false;
	}

	// 制表符到调整宽度的映射。
	private HashMap<TabEntity, Integer> adjustedWidths = new HashMap<TabEntity, Integer>();

	private LineNode context;
	/**
	 * The originX given to layoutTab, the base for positionTab's absolute results.
	 */
	private int origin;

	// 当前待调整的制表符。
	private TabEntity currentNode;

	// 当前制表位相对起点的位置。
	private int currentX;

	// 当前制表位的对齐方式。
	private int alignmentKind;

	// 当前制表位是否设置前导符。
	private boolean hasLeader;

	// 是否越过右边界。
	private boolean beyondBoundary;
}
