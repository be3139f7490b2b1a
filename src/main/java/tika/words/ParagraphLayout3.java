/*
 * Derives layout data for the range of BorderBox elements that runs from this.element to its last
 * element: frame, bounds, per-item regions, tab positions, borders, shading, numbering and outline
 * list entries. Geometry comes from each box's border-set rectangles, offset by the box's left and
 * top, shifted down by its spacing before, then turned from integer values into floats by dividing
 * by 1000. Most results are computed on first request and cached in fields, and the range end is
 * resolved once through getRangeEnd. processElement walks a visitor through the element's parts
 * between enterTable and leaveTable.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ItemList;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;

import java.util.ArrayList;

final class ParagraphLayout3 extends ShapeLayout5 {
	 ParagraphLayout3(Cursor par1) {
		  super(par1);
	 }

 
	 /**
	  * Nothing is visited, not even enterTable and leaveTable, when the element's wrap type is 3.
	  * Otherwise parts are followed through getNextPart up to and including the first part that
	  * ends a story boundary. A wrap type of 2 is re-read for each part until some part gives
	  * another value, which then holds for the rest of the walk. Parts with type 3 are skipped but
	  * do not stop the loop, and every ElementRun gets the first element's left twips.
	  */
	 @Override
	 final void processElement(ElementVisitor2 visitor) throws Exception {
		  int wrapType = this.getWrapType((BorderBox)this.element);

		  if (wrapType != 3) {
			   visitor.enterTable(this);
			   boolean ended = false;

			   for(this.currentPart = (BorderBox)this.element; !ended && this.currentPart != null; this.currentPart = this.currentPart.getNextPart()) {
					if (wrapType == 2) {
						 wrapType = this.getWrapType(this.currentPart);
					}
					if (wrapType != 3) {
						  (new ElementRun(this.currentPart, this.element.getLeftTwips())).processElement(visitor);
					}

					ended = this.currentPart.endsStoryBoundary();
			   }

			   visitor.leaveTable(this);
		  }
	 }

	 final Shading getShading() {
		  Shading result = NodeUtils.toShading(((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getShadingSource());
		  return result;
	 }

	 /**
	  * Returns null without caching when entries cannot exist or no outline titles are found, so
	  * those checks run again on the next call. With outline level 2, tab positions [5, 7] and
	  * three titles, the positions are 2, 5 and 7. With level 9, title i takes tab position i
	  * directly.
	  */
	 final ArrayList<Heading> getListEntries() throws Exception {
		  if (this.listEntries == null && this.canHaveListEntries()) {
			   PageLayoutModel root = ((TableRow)((BorderBox)this.element).getOwner()).getRoot();
			   ArrayList<String> titles = root.getOutlineTitles((TableRow)((BorderBox)this.element).getOwner());
			   if (titles == null || titles.size() == 0) {
					return null;
			   }

			   this.listEntries = new ArrayList<>();

			   for(int i = 0; i < titles.size(); ++i) {
					int pos;
					if (((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getOutlineLevel() != 9) {
						 pos = i == 0 ? ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getOutlineLevel() : (Integer)((TableRow)((BorderBox)this.element).getOwner()).getTabPositions().get(i - 1);
					} else {
						 pos = (Integer)((TableRow)((BorderBox)this.element).getOwner()).getTabPositions().get(i);
					}

					CollectionUtil.add(this.listEntries, new Heading(pos, (String)titles.get(i)));
			   }
		  }

		  return this.listEntries;
	 }

	 final boolean hasVisibleBorders() throws Exception {
		  // A true isVisible5() on the owner row overrides every border. Left, right and top are
		  // read from the first element, while the bottom comes from the range end.
		  if (((TableRow)((BorderBox)this.element).getOwner()).isVisible5()) {
			   return false;
		  } else if (((BorderBox)this.element).getBorderSet().getLeftBorderObj().isVisible()) {
			   return true;
		  } else if (((BorderBox)this.element).getBorderSet().getRightBorderObj().isVisible()) {
			   return true;
		  } else if (((BorderBox)this.element).getBorderSet().getTopBorderObj().isVisible()) {
			   return true;
		  } else {
			   return this.getRangeEnd().getBorderSet().getBottomBorderObj().isVisible();
		  }
	 }

	 final boolean isEndMarked() throws Exception {
		  return this.getRangeEnd().getBorderSet().tryMerge(true);
	 }

	 /**
	  * Tab positions are divided by 1000, and leaders and alignments are read at the same index,
	  * so all three arrays must be at least as long as the positions array. With no tabs, an empty
	  * collection is returned.
	  */
	 private TabStopCollection getTabStops() {
		  TabStopCollection tabs = new TabStopCollection();
		 //获取当前范围中的所有选项卡
		  CellProperties format = ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps();
		  if (0 < format.getTabs().getTabPositions().length) {
			   //获取控表位置数组
			   int[] positions = format.getTabs().getTabPositions();
			   float[] xs = new float[positions.length];

			   int i;
			   //换算单位
			   for(i = 0; i < positions.length; ++i) {
					xs[i] = (float)positions[i] / 1000.0F;
			   }

			   //获取所有控表的引导线代码
			   int[] leaders = format.getTabs().getTabLeaders();
			   //获取所有控表的对齐方式
			   int[] alignments = format.getTabs().getTabAlignments();

			   for(i = 0; i < format.getTabs().getTabPositions().length; ++i) {
					tabs.add(xs[i], alignments[i], leaders[i]);
			   }
		  }

		  return tabs;
	 }

	 /**
	  * numberingState is 0 until first checked, then 1 or -1, so the span search runs once.
	  */
	 final boolean hasNumbering() throws Exception {
		  //判断是否有编号需要从Span中找
			if (this.numberingState == 0) {
			   //得到段落的文本Span
			   SpanEntity span = ((BorderBox)this.element).getSpanFor(true, false);
			   this.numberingState = span != null && span.findSpan(false, new int[]{13}) != null ? 1 : -1;
		  }

		  return this.numberingState > 0;
	 }

	 /**
	  * Each side border is converted once and then cached. Left, right and top come from the first
	  * element, and the bottom comes from the range end.
	  */
	 final Border getLeftBorder() throws Exception {
		  if (this.leftBorder == null) {
			   this.leftBorder = NodeUtils.toBorder(((BorderBox)this.element).getBorderSet().getLeftBorderObj());
		  }

		  return this.leftBorder;
	 }

	 final Border getRightBorder() throws Exception {
		  if (this.rightBorder == null) {
			   this.rightBorder = NodeUtils.toBorder(((BorderBox)this.element).getBorderSet().getRightBorderObj());
		  }

		  return this.rightBorder;
	 }

	 final Border getTopBorder() throws Exception {
		  if (this.topBorder == null) {
			   this.topBorder = NodeUtils.toBorder(((BorderBox)this.element).getBorderSet().getTopBorderObj());
		  }

		  return this.topBorder;
	 }

	 final Border getBottomBorder() throws Exception {
		  if (this.bottomBorder == null) {
			   this.bottomBorder = NodeUtils.toBorder(this.getRangeEnd().getBorderSet().getBottomBorderObj());
		  }

		  return this.bottomBorder;
	 }

	 /**
	  * The height of the frame is the trailing space, measured from the first element's top to
	  * below the range end.
	  */
	 final Rect getFrame() throws Exception {
		  Rect result = new Rect(this.getLeft(), this.getTop(), this.getWidth(), this.getTrailingSpace());
		  return result;
	 }

	 /**
	  * Example: range end top 50000 plus spacing 2000, minus element top 10000, gives 42.0.
	  */
	 private float getTrailingSpace() throws Exception {
		  if (this.isTrailingSpaceUnset()) {
			   int top = this.getRangeEnd().getTop() + this.getRangeEnd().getSpacing().getSpacingValue();
			   this.trailingSpace = (float)(top - ((BorderBox)this.element).getTop()) / 1000.0F;
		  }

		  return this.trailingSpace;
	 }

	 private boolean isTrailingSpaceUnset() {
		  return this.trailingSpace < 0.0F;
	 }

	 /**
	  * When the element is not at the start, its own left is replaced by the owner's left offset
	  * plus the container's spacing before. The left border's text offset is subtracted, so left
	  * 72000 with offset 4 gives 68.
	  */
	 private float getLeft() throws Exception {
		  int left = ((BorderBox)this.element).getLeft();
		  if (!((BorderBox)this.element).isAtStart()) {
			   left = ((TableRow)((BorderBox)this.element).getOwner()).getLeftOffset() + ((BorderBox)this.element).getContainer().getSpacingBefore();
		  }

		  return (float)left / 1000.0F - this.getLeftBorder().getOffsetFromText();
	 }

	 private float getTop() throws Exception {
		  int top = ((BorderBox)this.element).getTop();
		  return (float)(top + ((BorderBox)this.element).getSpacing().spacingBefore) / 1000.0F;
	 }

	 /**
	  * The right edge is the larger of this element's right and the owner's range end right. Since
	  * getLeft already subtracted the left offset, the width covers both border offsets: right
	  * 500000, left 68 and offset 4 give 436.
	  */
	 private float getWidth() throws Exception {
		  int right = ((BorderBox)this.element).getRight();
		  right = Math.max(right, ((TableRow)((BorderBox)this.element).getOwner()).getRangeEnd().getRight());
		  return (float)right / 1000.0F - this.getLeft() + this.getRightBorder().getOffsetFromText();
	 }

	 /**
	  * An empty list means not yet computed, so a range that yields no regions is recomputed on
	  * each call. getBounds uses Rect.EMPTY the same way.
	  */
	 final ItemList getRegions() throws Exception {
		  if (this.regions.getCount() == 0) {
			   this.regions = this.computeRegions();
		  }

		  return this.regions;
	 }

	 final Rect getBounds() throws Exception {
		  if (this.bounds.isEmpty()) {
			   this.bounds = this.computeBounds();
		  }

		  return this.bounds;
	 }

	 final ArrayList<FloatBox> getTabPositions() throws Exception {
		  if (this.tabPositions == null) {
			   this.tabPositions = this.computeTabPositions();
		  }

		  return this.tabPositions;
	 }

	 private BorderBox getRangeEnd() {
		  if (this.rangeEnd == null) {
			   this.rangeEnd = ((BorderBox)this.element).getLastElement();
		  }

		  return this.rangeEnd;
	 }

	 final int getOutlineLevel() {
		  return ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getOutlineLevel();
	 }

	 final int getListLevel() {
		  return ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getListDef().getLevel();
	 }

	 final int getListId() {
		  return ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().getListDef().getId();
	 }

	 final int getNodeHash() {
		  return ((TableRow)((BorderBox)this.element).getOwner()).hashCode();
	 }

	 final boolean isNumbered() {
		  return ((TableRow)((BorderBox)this.element).getOwner()).getOwnerProps().isNumberedLevel();
	 }

	 /**
	  * True only for a box that is not skipped, that starts a story boundary or is hidden, and
	  * that has an outline level other than 9 or at least one owner tab position. These are the
	  * cases getListEntries can fill.
	  */
	 private boolean canHaveListEntries() throws Exception {
		  boolean skipped = ((BorderBox)this.element).isSkipped();
		  boolean result;
		  if (skipped) {
			   result = false;
		  } else {
			   boolean eligible = ((BorderBox)this.element).startsStoryBoundary() || ((BorderBox)this.element).isHidden();
			   if (eligible) {
					if (this.getOutlineLevel() != 9 || ((TableRow)((BorderBox)this.element).getOwner()).getTabPositions().size() > 0) {
						 return true;
					}

					result = false;
			   } else {
					result = false;
			   }
		  }

		  return result;
	 }

	 final TableRow getParagraphFormat() {
		  return (TableRow)((BorderBox)this.element).getOwner();
	 }

	 /**
	  * Left and right are the outer extent of the first and last rectangles, the top comes from
	  * the first and the bottom from the last. The last height may be stretched by clampWidth.
	  * Both edges then move down by the first element's spacing before.
	  */
	 private Rect computeBounds() throws Exception {
		  Rect2 firstRect = ((BorderBox)this.element).getBorderSet().getRectBounds();
		  int firstLeft = ((BorderBox)this.element).getLeft();
		  Rect2 first = offsetRect(firstLeft, ((BorderBox)this.element).getTop(), firstRect);
		  Rect2 lastRect = this.getRangeEnd().getBorderSet().getRectBounds();
		  Rect2 shifted = offsetRect(this.getRangeEnd().getLeft(), this.getRangeEnd().getTop(), lastRect);
		  Rect2 last = new Rect2(shifted.getLeft(), shifted.getTop(), shifted.getWidth(), this.clampWidth(shifted.getTop(), shifted.getHeight(), this.getRangeEnd()));

		  int left = Math.min(first.getLeftEdge(), last.getLeftEdge());
		  int top = first.getTopEdge();
		  int right = Math.max(first.getRightEdge(), last.getRightEdge());
		  int bottom = last.getBottomEdge();
		  int shift = ((BorderBox)this.element).getSpacingBefore();
		  return CollectionUtil.toRect(Rect2.fromEdges(left, top + shift, right, bottom + shift));
	 }

	 /**
	  * Adds one rectangle per sibling from the element through the range end. Each is shifted by
	  * that item's own spacing before, and the walk only stops early at the range end.
	  */
	 private ItemList computeRegions() throws Exception {
		  ItemList result = new ItemList();

		  for(BorderBox item = (BorderBox)this.element; item != null; item = (BorderBox)item.getNextSibling()) {
			   Rect2 itemRect = item.getBorderSet().getLayoutRect();
			   Rect2 shiftedRect = offsetRect(item.getLeft(), item.getTop(), itemRect);
			   Rect2 grownRect = new Rect2(shiftedRect.getLeft(), shiftedRect.getTop(), shiftedRect.getWidth(), this.clampWidth(shiftedRect.getTop(), shiftedRect.getHeight(), item));
			   int left = grownRect.getLeftEdge();
			   int top = grownRect.getTopEdge();
			   int right = grownRect.getRightEdge();
			   int bottom = grownRect.getBottomEdge();
			   int shift = item.getSpacingBefore();
			   grownRect = Rect2.fromEdges(left, top + shift, right, bottom + shift);
			   result.add(CollectionUtil.toRect(grownRect));
			   if (item == this.getRangeEnd()) {
					break;
			   }
		  }

		  return result;
	 }

	 /**
	  * Inside a table, every offset is moved right by the cell owner's width divided by 1000. The
	  * result holds one FloatBox per tab for each processed item, so 3 tabs over 2 items give 6
	  * boxes.
	  */
	 private ArrayList<FloatBox> computeTabPositions() throws Exception {
		  ArrayList<FloatBox> result = new ArrayList<>();
		  //当前段落下所有选项卡偏移数据集合
		  float[] positions = this.getTabStops().getPositions();
		  if (positions.length == 0) {
			   return result;
		  } else {
			   float baseOffset = 0.0F;
			   if (((BorderBox)this.element).isInsideTable()) {
					ResizableEntity cell = (ResizableEntity)((BorderBox)this.element).getContainer();
					int width = NodeUtils.getWidthOf((TableCellNode) cell.getOwner());
					baseOffset = (float)width / 1000.0F;
			   }

			   for(BorderBox item = (BorderBox)this.element; item != null; item = (BorderBox)item.getNextSibling()) {
					// Page-kind items that end a story are left out when the paragraph's first
					// line has a left edge cell marked as first line. The continue still advances
					// to the next sibling.
					if (item.endsStoryBoundary() && CharKindTable.isPageKind(item.getProps(true, true).getTypeCode())) {
						//如果当前项是页记号
						 TableRow firstLine = CollectionUtil.castTo(this.getParagraphFormat().getFirstChild(), TableRow.class);
						 if (firstLine != null && firstLine.getLeftEdgeCell().isFirstLine()) {
							 //跳过该项
							  if (item == this.getRangeEnd()) {
								   break;
							  }
							  continue;
						 }
					}
					//获取当前项对应的边框设置
				   IntRange itemSpan = item.getBorderSet().getRange();
					itemSpan = shiftSpan(item.getTop(), itemSpan);
					// The vertical span is stretched by clampWidth only when neither the shading
					// nor this item's bottom border is visible.
					if (!this.getShading().isVisible() && !item.getBorderSet().getBottomBorderObj().isVisible()) {
						 int mergeLength = this.clampWidth(itemSpan.getStart(), itemSpan.getLength(), item);
						 itemSpan = new IntRange(itemSpan.getStart(), itemSpan.getStart() + mergeLength);
					}
					//换算当前项的位置和长度
					float itemTop = (float)(itemSpan.getStart() + item.getSpacingBefore()) / 1000.0F;
					float itemLength = (float)itemSpan.getLength() / 1000.0F;

					//在得到当前项的选项卡对应集合数据
					for(int i = 0; i < positions.length; ++i) {
						 float offset = positions[i];
						 // For a numbered level, the offset is measured back from the item's
						 // width: width 400000 with tab 50 gives 350.
						 if (((TableRow)item.getOwner()).getOwnerProps().isNumberedLevel()) {
							  int width = item.getWidth();
							  offset = (float)width / 1000.0F - offset;
						 }

						 CollectionUtil.add(result, new FloatBox(offset + baseOffset, itemTop, itemLength));
					}

					if (item == this.getRangeEnd()) {//如果当前项的区域最后一个
						 break;
					}
			   }

			   return result;
		  }
	 }

	 private static Rect2 offsetRect(int left, int top, Rect2 rect) {
		  return new Rect2(rect.getLeft() + left, rect.getTop() + top, rect.getWidth(), rect.getHeight());
	 }

	 private static IntRange shiftSpan(int topLeft, IntRange range) {
		  return new IntRange(range.getStart() + topLeft, range.getEnd() + topLeft);
	 }

	 /**
	  * Returns the height, not a width. It grows to reach the range end container's position only
	  * when last is a container tail of part type 2048, the next container is missing or empty,
	  * isLineBreakBefore is false, and the range still fits. Example: top 100000, height 20000,
	  * spacing after 5000 and position 200000 give 125000, which fits, so the result is 100000.
	  */
	 private int clampWidth(int top, int height, BorderBox last) throws Exception {
		  int width = height;
		  if (last.isContainerTail() && last.getContainer().getPartType() == 2048 && ((ContainerNode)last.getContainer().getNextSibling() == null || ((ContainerNode)last.getContainer().getNextSibling()).isEmpty())) {
			   boolean isTail = isLineBreakBefore(last);
			   if (!isTail) {
					int pageWidth = ((ParaCursor)this.getRangeEnd().getContainer()).getPosition();
					if (top + height + this.getRangeEnd().getSpacing().spacingAfter <= pageWidth) {
						 width = pageWidth - top;
					}
			   }
		  }

		  return width;
	 }

	 /**
	  * Walks backward from before the owner's last child. It stops with false at the first node
	  * whose getAlignment3 differs from last's first child, or returns the isLocked value of the
	  * first page-kind node it reaches.
	  */
	 private static boolean isLineBreakBefore(BorderBox last) throws Exception {
		  boolean result = false;
		  NodeCursor3 range = last.getParentNode().getChildren().copy();
		  range.moveTo(((TableRow)last.getOwner()).getLastChild());

		  while(range.movePrevious()) {
			   SpanEntity lastNode = (SpanEntity)range.currentNonRemoved();
			   if (((SpanEntity)last.getFirstChild()).getAlignment3() != lastNode.getAlignment3()) {
					break;
			   }

			   if (CharKindTable.isPageKind(lastNode.getTypeCode())) {
					result = lastNode.isLocked();
					break;
			   }
		  }

		  return result;
	 }

	 /**
	  * A value below zero marks the trailing space as not computed, so a computed negative result
	  * would also be recomputed on each call.
	  */
	 private float trailingSpace = -3.4028235E38F;
	 private Rect bounds;
	 private ItemList regions;
	 private Border leftBorder;
	 private Border rightBorder;
	 private Border topBorder;
	 private Border bottomBorder;
	 private BorderBox rangeEnd;
	 /**
	  * 0 means unchecked, 1 means numbering was found and -1 means none.
	  */
	 private int numberingState;
	 private ArrayList<Heading> listEntries;
	 private ArrayList<FloatBox> tabPositions;

	 {
		  this.bounds = Rect.EMPTY;
		  this.regions = new ItemList();
	 }
}
