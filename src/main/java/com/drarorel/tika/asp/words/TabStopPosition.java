/*
 * Computes where a tab ends, as a distance from a start x, together with its alignment, leader and
 * whether a leader applies. computeTabStop handles ordinary tabs: findTabIndex picks a paragraph
 * stop, first lines with a negative width spec get their own hanging-width rule, and
 * alignmentPadding supplies the default-interval fallback. computeAlignedTab handles
 * absolute-position tabs from their alignment. A position of Integer.MAX_VALUE marks a tab with no
 * room, which isUnbounded reports.
 */
package com.drarorel.tika.asp.words;

final class TabStopPosition {

	public int position;
	public int alignment;
	public int leader;
	public boolean hasLeader;

	// 计算普通制表符在当前x位置上的制表位。
	static TabStopPosition computeTabStop(LineNode ownCell, DocumentNode doNode, int startX, int kiTempWidth) throws Exception {

		// doTabChar holds only for one node kind mask; it lets a first stop that lies exactly at x
		// be used and forces alignment 0 on a matched stop.
		boolean doTabChar = doNode.getKindMask() == 5121;
		int offSetX = doNode.getLeftPadding();

		// Adding the node's left padding puts currentX in the same coordinates as the stop ids
		// compared against it.
		int currentX = startX + offSetX;
		LineBoxNode lineBox = (LineBoxNode) ownCell.getOwner();
		LayoutParagraphFormat lineFormat = (LayoutParagraphFormat) lineBox.getFrameProps();

		boolean isIndentpropertyAdded = lineFormat.getTabStops().hasIndex() && doTabChar;

		// Distance to the next multiple of the document's default stop after currentX.
		int tabWidth = alignmentPadding(ownCell.getOwnerDocument().getDocument().getDisplaySettings().defaultTabStop, currentX);

		int definentranceIndex = findTabIndex(currentX, doTabChar, isIndentpropertyAdded, lineFormat);
		// Distance from startX to the matched stop, or -1 when no stop matched.
		int definentranceReal = definentranceIndex < 0 ? -1 : (lineFormat.getTabStops().getIds()[definentranceIndex] - startX);

		LineBoxNode firstLine = (LineBoxNode) ownCell.getOwner();
		int WidthSpec = firstLine.getWidthSpec();
		// Example: WidthSpec -720, kiTempWidth 0, left edge 1440, startX 300 gives remainWidth
		// 2160 and keywordsWidth 2160 - 300 = 1860, the distance to left edge minus the width
		// spec.
		if (ownCell.isFirstLine() && WidthSpec < 0) {
			int lineWidthNew = WidthSpec + kiTempWidth;
			int lefpadding = ((LineBoxNode)ownCell.getOwner()).getLeftEdge();
			int remainWidth = lefpadding - lineWidthNew;
			int keywordsWidth = remainWidth + offSetX - currentX;

			if (isIndentpropertyAdded) {
				// With the indent stop in play, the farther of the matched stop and the hanging
				// width wins.
				int arrayWidth = Math.max(definentranceReal, keywordsWidth);
				return new TabStopPosition(arrayWidth, 0, 0, false);
			}

			if (keywordsWidth > 0) {
                DocumentLayoutProperties settings = ownCell.getSettings();
                boolean needTab = settings.isTabIndentCompat() || (lineFormat.isListParagraph() && settings.isListTabCompat() && doTabChar);
                
                boolean addKeywords = (definentranceIndex < 0);
                // Under the compatibility settings the hanging width is used only when no stop
                // matched and it is shorter than the default interval; otherwise it is used when
                // no stop matched or it lies before the matched stop.
                boolean addLineWidth = (needTab) ? (addKeywords && (keywordsWidth < tabWidth)) :
						(addKeywords || (keywordsWidth < definentranceReal));
                
                if (addLineWidth)
                    return new TabStopPosition(keywordsWidth, 0, 0, false);
            }
		}

		// Returns a matched stop with its leader and hasLeader set.
		if (definentranceIndex >= 0)
			return new TabStopPosition(lineFormat.getTabStops().getIds()[definentranceIndex] - startX, doTabChar ? 0 : lineFormat.getTabStops().getParentIds()[definentranceIndex], lineFormat.getTabStops().getChildIds()[definentranceIndex], true);

		// 没有可用的制表位时，使用默认制表位间距。
		return new TabStopPosition(offSetX + tabWidth, 0, 0, false);
	}

	// 在给定条件和x位置下查找制表位索引。
	private static int findTabIndex(int currentX, boolean doTabChar, boolean ajustparaUIndent, LayoutParagraphFormat lineFormat) {
		
		// 直接使用缩进处的制表位。
		if (ajustparaUIndent)
			return lineFormat.getTabStops().getIndex();

		// 首个制表位不在x之前时，普通制表符直接使用它。
		if (lineFormat.getTabStops().getCount() > 0 && lineFormat.getTabStops().getIds()[0] >= currentX && doTabChar)
			return 0;

		// 查找x之后的第一个制表位，跳过对齐类型为4的制表位和缩进制表位。
		for (int datas = 0; datas < lineFormat.getTabStops().getCount(); datas++)
			if (lineFormat.getTabStops().getIds()[datas] > currentX && lineFormat.getTabStops().getParentIds()[datas] != 4 && datas != lineFormat.getTabStops().getIndex())
				return datas;

		// 没有匹配的制表位。
		return -1;
	}

	// 计算绝对位置制表符在给定x偏移处的制表位。
	static TabStopPosition computeAlignedTab(LineNode currBuilderCell, AbsoluteTabEntity cretedTabStop, int offsetX) throws Exception {
		int defaultTabStops = 0;
		int getPaddingWidthValue = 0;

		// Each alignment picks a target x and the minimum room the tab needs; any other value is
		// rejected.
		switch (cretedTabStop.getTabAlignment()) {
			case 0:
				defaultTabStops = currBuilderCell.getLeft();
				getPaddingWidthValue = 0;
				break;
			case 1:
				int runningPosition = cretedTabStop.getPosition();
				if (runningPosition == 0) {
					// A zero position means the midpoint of left plus container width, moved left
					// by half of a positive first-line width spec.
					defaultTabStops = (currBuilderCell.getContainer().getWidth() + currBuilderCell.getLeft()) / 2;
					if (currBuilderCell.isFirstLine()) {
						int avail = ((LineBoxNode)currBuilderCell.getOwner()).getWidthSpec();
                        if (avail > 0)
                            defaultTabStops -= ((LineBoxNode)currBuilderCell.getOwner()).getWidthSpec() / 2;
					}
				} else {
					defaultTabStops = currBuilderCell.getContainer().getWidth() / 2;
				}
				getPaddingWidthValue = cretedTabStop.getLeftPadding();
				break;
			case 2:
				int celladdingleft = remainingWidth(currBuilderCell);
				int zaddingleft = currBuilderCell.getContainer().getWidth();
				// The target is the nearer of the remaining width and the container width, and the
				// tab needs room for both paddings.
				defaultTabStops = Math.min(celladdingleft, zaddingleft);
				getPaddingWidthValue = cretedTabStop.getLeftPadding() + cretedTabStop.getRightPadding();
				break;
			default:
				throw new IllegalStateException("Unexpected alignment value.");
		}

		int myDefaultPos = defaultTabStops;
		int myOffsetPos = myDefaultPos - offsetX;

		// Example: target 5000, offsetX 4000 leaves 1000; with a left padding above 1000 the tab
		// becomes unbounded.
		if (myOffsetPos < getPaddingWidthValue)
			myOffsetPos = Integer.MAX_VALUE;

		return new TabStopPosition(myOffsetPos, cretedTabStop.getAlignment(), cretedTabStop.getLeader(), true);
	}

	final boolean isUnbounded() {
		return this.position == Integer.MAX_VALUE;
	}

	/**
	 * Right-to-left lines measure the remaining width from the container's right side.
	 */
	private static int remainingWidth(LineNode cell) throws Exception {
		if (cell.isRightToLeft())
			return cell.getContainer().getWidth() - cell.getLeft();
		else
			return cell.getRight();
	}

	private TabStopPosition(int position, int alignment, int leader, boolean hasLeader) {
		this.position = position;
		this.alignment = alignment;
		this.leader = leader;
		this.hasLeader = hasLeader;
	}

	/**
	 * Example: default 720 and currentX 1000 give ceil(1.39)·720 = 1440, so padding 440; at
	 * currentX 1440 the padding would be 0 and becomes a full 720. A non-positive default returns
	 * 0 and avoids dividing by it.
	 */
	private static int alignmentPadding(int defaultMargin, int currentX) {
		if (defaultMargin <= 0)
			return 0;

		int topArgumentpadding = (int) Math.ceil(currentX / (double) defaultMargin) * defaultMargin;
		int padding = topArgumentpadding - currentX;
		if (padding == 0)
			padding = defaultMargin;

		return padding;
	}
}
