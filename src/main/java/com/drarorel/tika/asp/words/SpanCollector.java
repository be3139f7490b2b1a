/*
 * Keeps the wrap items of one owner (a top-level paragraph entity when the owner's part type is 1,
 * otherwise a resizable container) and finds the document parts that an item's region touches.
 * refreshItem and processRange pass a polygon to scanOwner, which queues the matching child parts
 * in pendingItems. removePendingUnder later processes that queue with code 3 and empties it.
 * collectSpans and collectSpansBelow start from one interval across the given bounds and cut it
 * with each item's polygon through clipSpans and splitSpan. The dirty flag and the settings'
 * auto-refresh flag decide, through shouldProcess, how much work findFirstIndex, flushPending and
 * matchesKind do.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;

/** 对象组件排版 */
final class SpanCollector {
    /**
     * The owner is set once here; getItems and other methods cast it to ParagraphEntity when its
     * part type is 1, and to ResizableEntity otherwise.
     */
    SpanCollector(final ContainerNode o) {
        owner = o;
    }

    final ContainerNode getOwner() {
        return owner;
    }

    /**
     * True when the owner is a cell container whose cell is fitted to its content: lines there
     * take the whole box and do not wrap around floating items.
     */
    final boolean isWrapSuppressed() {
        // Only part type 16 is tested; the owner's own owner is then cast to TableCellBox.
        if (owner.getPartType() == 16) {
            var container = (ResizableEntity)owner;
            if (((TableCellBox)container.getOwner()).isAutoFit()) return true;
        }
        return false;
    }

    private boolean shouldProcess() {
        // False only when the dirty flag is clear and auto refresh is off.
        if (!dirty && !owner.getSettings().isAutoRefresh()) return false;
        return true;
    }

    final boolean flushPending() throws Exception {
        // Returns false at once when processing is already wanted; otherwise it sets dirty, so
        // every later call returns false until clearDirty runs.
        if (shouldProcess()) return false;
        dirty = true;
        if (isTopLevelOwner()) {
            pendingItems.size();
            for (var item: getItems()) {
                // The loop stops at the first item without a shape, so only the leading run of
                // shaped items is refreshed.
                if (!item.hasShape()) break;
                refreshItem(item, false);
            }
            // A null container makes isUnder false for each queued part, so the whole queue is
            // processed; the result is true only if that queue held something.
            if (removePendingUnder(null) > 0) return true;
        }
        return false;
    }

    final void clearDirty() {
        dirty = false;
    }

    /** 处理所有的对象项 */
    final void processAll() throws Exception {
        for (var item: getItems()) {
            if (!item.hasShape()) break;
            refreshItem(item, false);
        }
        removePendingUnder(null);
    }

    final ColumnSourceList getItems() {
        if (isTopLevelOwner()) return ((ParagraphEntity)owner).getBorders();
        else return ((ResizableEntity)owner).getBorders();
    }

    /** 寻找首个项索引 */
    final int findFirstIndex() {
        // With dirty clear and auto refresh off, scanning starts at the first item of the owner's
        // kind, or at the count when none matches. For example, at top level, items [kind 3 with a
        // shape, kind 3 without] give 1. Otherwise every item is scanned from 0.
        if (!shouldProcess()) {
            for (var i=0; i<getItems().getCount(); ++i) {
                if (matchesKind(getItems().get(i))) return i;
            }
            return getItems().getCount();
        }
        return 0;
    }

    final void addAndRefresh(Object obj) throws Exception {
        final boolean added = getItems().removeUpTo(obj, this);
        // The queue is drained only when the items list reports a change.
        if (added) removePendingUnder(null);
    }

    /** 项所在容器之后的兄弟容器中是否有指定容器 */
    private static boolean isUnder(DocumentPart item, ContainerEntity container) {
        if (container == null) return false;
        // Only the siblings after the item's type-2 ancestor are compared, because the loop
        // advances before it tests. A missing ancestor or a null container gives false.
        var o = (ContainerEntity)item.findAncestor(2);
        while (o != null && ((o=(ContainerEntity)o.getNextSibling()) != container));
        return o == container;
    }

    final int removePendingUnder(final ContainerEntity container)
            throws Exception {
        int count=0;
        for (var i=0; i<pendingItems.size(); ++i) {
            var item=pendingItems.get(i);
            // Parts under the given container are skipped here, and the clear below drops them as
            // well.
            if (!isUnder(item, container)) {

                item.process(3);
                ++count;
            }
        }
        // The queue is emptied on every call, whether or not each part was processed.
        pendingItems.clear();
        return count;
    }

    /**
     * Drops the wrap item kept for a span that leaves the layout, such as a removed shape; a span
     * without an item leaves the items as they are.
     */
    final void removeSpan(SpanEntity span) {
        getItems().removeByKey(span);
    }

    final void clearPending() {
        pendingItems.clear();
    }

    final int getPendingCount() {
        return pendingItems.size();
    }

    final void refreshItem(ColumnSource item, boolean inflate) throws Exception {
        //  矩形尺寸
        var bounds = item.getPolygon();
        // Inflation pads each side by scaleUnit(10) before the region is rescanned.
        if (inflate) {
            final var pad = LayoutUtils.scaleUnit(10);
            bounds = bounds.inflate(pad, pad, pad, pad);
        }
        Object[] logArgs = {item, inflate ? "inflated " : "", inflate ? bounds : item.getPolygon()};
        if (!isTopLevelOwner()) item.getShapeType();
        //  刷新对象
        processRange(bounds, null);
    }

    final boolean processRange(Polygon range, DocumentPart cursor) throws Exception {
        boolean changed=false;
        // A top-level owner scans its child containers one by one; any other owner is scanned as a
        // single block.
        if (isTopLevelOwner()) {
            var paragraph=(ParagraphEntity)owner;
            //  当前遍历的段落指定当前段落末尾
            final var end = (ContainerEntity)(cursor!=null?cursor.findAncestor(
                    2):null);
            // The walk stops after the cursor's type-2 ancestor, which is included; a null cursor
            // walks every child.
            for (var con=(ContainerEntity)paragraph.getFirstChild(); con!=null;
                    con=con==end?null:(ContainerEntity)con.getNextSibling()) {
                //  忽略没有任何孩子的块
                if (con.isEmpty()) continue;
                // A left or top equal to Integer.MIN_VALUE marks a container without a position,
                // which is not scanned.
                if (con.getLeft() != Integer.MIN_VALUE && con.getTop() != Integer.MIN_VALUE) {
                    if (range.contains(new Rect(con.getLength_Long(), con.getPackedSize())))
                        changed |= scanOwner(con, range, cursor);
                }
                else if (con.getLeft() == Integer.MIN_VALUE) con.getTop();
            }
        } else changed |= scanOwner(owner, range, cursor);
        return changed;
    }

    /** 当前拥有者是否顶层的 */
    private boolean isTopLevelOwner() {
        return owner.getPartType() == 1;
    }

    final int getMaxEnd() throws Exception {
        // 1073741823 (2^30 - 1) serves as the open end when there is no paragraph end offset;
        // collectSpans and collectSpansBelow use it the same way as the starting minimum.
        return isTopLevelOwner()?
                ((ParagraphEntity)owner).getEndOffset(false)
                : 1073741823;
    }

    /**
     * 检查组件的SPAN在给定的范围内并将它们加入到待处理项
     * @param start 从什节点开始遍历
     * @param range 被遍历的矩形范围
     * @param cursor 前行节点, 或者null
     */
    private boolean scanOwner(ContainerNode start, Polygon range, DocumentPart cursor)
            throws Exception {
        //  排版的SPAN
        var totalSpan = translateSpan(start, new Rect(start.getLeftMargin(),
                start.getRowWidth(), start.getContentWidth(), 1073741823));
        //  在给出的TIRANGLE中要处理的段落部分
        var intr =  NodeUtils.intersect(range, new Polygon(totalSpan));
        //  1: 已匹配, -1: 到达前行时尚未匹配
        var result = 0;
        // result stays 0 until a child's span fits inside one piece of the intersection, which
        // makes it 1. If the cursor is reached with no match, it becomes -1, and the result >= 0
        // test keeps later matches from raising it again.
        for (var item=start.getFirstChild(); item!=null; item=item.getNextSibling()) {
            if (NodeUtils.isTransparent(item) || !item.isActive()
                    || isHiddenMarker(item)) continue;
            //  排版的SPAN
            var span = computeItemSpan(item, start);
            if (intr != null) {
                for (var p: intr) {
                    if (p.contains(span)) {
                        Object[] logArgs = {item, span.getX(), span.getY(),
                                span.getRight(), span.getBottom(), p};
                        com.drarorel.tika.asp.words.internal.NodeUtils.add(pendingItems, item);
                        //  假如还不知道结果, 那么结果就是成功
                        if (result >=0) result = 1;
                        break;
                    }
                }
            }
            //  如果当前项是前行, 不再继续
            if (item == cursor && result <= 0)
                result = -1;
        }
        // Even when no child matched before the cursor, the scan still counts as a change if the
        // cursor's span reaches below the range's top.
        if (result < 0 && computeItemSpan(cursor, start).getBottom() > range.getY()) result = 1;
        return result > 0;
    }

    /** 是否为需要跳过的标记节点 */
    static boolean isHiddenMarker(DocumentPart obj) throws Exception {
        // Only part type 32 line nodes can be markers. Field markers are always skipped; other
        // lines are checked by checksFieldCode.
        if (obj.getPartType() != 32) return false;
        var marker = (LineNode)obj;
        if (marker.isFieldMarker()) return true;
        return checksFieldCode(marker);
    }

    private static boolean checksFieldCode(LineNode marker)  throws Exception {
        if (marker.getContainer().getPartType() != 2) return false;
        var con=(ContainerEntity)marker.getContainer();
        // True only for a line that is both head and tail of its type-2 container, when the
        // section has more than one column, the container is its own first column, and its last
        // span is of node kind 21858.
        if (marker.isContainerHead() && marker.isContainerTail()) {

            if (((SectionStory)con.getOwner()).getSectionProps().getColumnsCount()==1)
                return false;
            if (con.getFirstColumn() != con) return false;
            var field = marker.findLastSpan(true, true);
            if (field.getNodeKind() == 21858) return true;
        }
        return false;
    }

    /** 选区在指定节点的基准上的对其高度和范围大小 */
    private Rect computeItemSpan(DocumentPart item, ContainerNode start) throws Exception {
        final int top;
        switch (item.getPartType()) {
        case 32:
            top = NodeUtils.getFieldOffset((LineNode)item);
            break;
        case 8: {
            var docEl = (BoxLayout)item;
            // For a split candidate, the column's indent width is taken off the top.
            if (docEl.isSplitCandidate()) {
                //  减去所属列的缩进
                top = item.getTop() - ((Column)((RowBox)docEl.getOwner()).getOwner()).getIndentWidth();
            }
            else top = item.getTop();
            break;
        }
        default:
            top = item.getTop();
        }
        // pad makes the span's bottom independent of the adjusted top. For example, item top 100
        // and indent 20 give top 80 and pad 20. The span then runs from rowWidth+80 down to
        // rowWidth+100+height, so only its top moves.
        final var pad = item.getTop()-top;
        return translateSpan(start, new Rect(start.getLeftMargin(),
                start.getRowWidth() + top,
                start.getContentWidth(), item.getHeight() + pad));
    }

    private Rect translateSpan(ContainerNode start, Rect bounds)
            throws Exception {
        // Non-top-level owners already use local coordinates. At top level, the low 32 bits of the
        // packed long are added to x and the high 32 bits to y, so (5<<32)|3 shifts by 3 across
        // and 5 down.
        if (!isTopLevelOwner()) return bounds;
        final var span = start.getLength_Long();
        return new Rect((int) span + bounds.getLeft(),
                (int)(span >> 32) + bounds.getTop(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * 计算选取的范围
     * <p>该段落的文本内容被区分为文本区域和非文本区域, 非文本区域可能看成对象留下的间隔</p>
     *
     * @param spans 选取的区间
     * @param top 选取的最小高度
     * @param offset 选区偏移
     * @param polys 对象与选区的交集
     * @param minSpan 保留区间的最小宽度
     * @param min 清空选取的最小高度
     * @return 立即返回选取的最小高度
     */
    private static int clipSpans(ArrayList<IntRange> spans, int top,
                            int offset, Polygon[] polys, int minSpan, int min) {
        for (var p: polys) {
            for (var j=0; j< spans.size(); ++j) {
                var span = spans.get(j);
                //  是否选区在高度范围内且与当前区间水平重合
                var bottom = p.getY() - top;
                boolean overlaps = bottom < offset
                        && p.getRight() > span.getStart()
                        && span.getEnd() > p.getX();
                if (!overlaps) continue;
                // Pieces starting below min only lower the returned offset. Pieces starting at or
                // above min split the interval. splitSpan's return moves j: -1 revisits the same
                // index after a removal, and 1 steps past the new right part.
                if (bottom > min) {
                    if (bottom < offset) offset = bottom;
                } //  分解大矩形为文本行和非文本行
                else j+= splitSpan(spans, j, p.getX(), p.getRight(), minSpan);
            }
        }
        return offset;
    }

    /** 分割指定行 */
    private static int splitSpan(ArrayList<IntRange> spans,
            int index, int x1, int x2, int minSpan) {
        var item=spans.get(index);
        // Parts no wider than minSpan are dropped. For example, [0,100] cut by 40..60 with minSpan
        // 5 becomes [0,40] and [60,100], and the call returns 1.
        if (item.getEnd() <= x1 || x2 <= item.getStart()) return 0;
        var lspan= IntRange.ZERO;
        var l = x1 - item.getStart();
        if (l > minSpan) lspan = new IntRange(item.getStart(), x1);
        var rspan=IntRange.ZERO;
        var r = item.getEnd() - x2;
        if (r > minSpan) rspan = new IntRange(x2, item.getEnd());
        int result;
        if (lspan.isEmpty() && rspan.isEmpty()) {
            spans.remove(index);
            result = -1;
        }
        else if (!lspan.isEmpty() && !rspan.isEmpty()) {
            spans.set(index, lspan);
            spans.add(index + 1, rspan);
            result = 1;
        }
        else {
            spans.set(index, !lspan.isEmpty() ? lspan : rspan);
            spans.get(index).isEmpty();
            result = 0;
        }
        return result;
    }

    /** 按左右两侧的范围计算文本区间 */
    final WrapSpanResult collectSpans(Rect bounds, int leftTop, int leftHeight,
            int rightTop, int rightHeight, int clearance) throws Exception {
        var spans = new ArrayList<IntRange>();
        com.drarorel.tika.asp.words.internal.NodeUtils.add(spans, new IntRange(bounds.getLeft(), bounds.getRight()));
        var minBottom = 1073741823;
        var offset = bounds.getHeight();
        var left = bounds.getLeft();
        var width = bounds.getWidth();
        // Both areas cover the same width, with their own top and height. Each item is clipped
        // against the area on its own side.
        var leftArea = new Polygon(left, leftTop, width, leftHeight);
        var rightArea = new Polygon(left, rightTop, width, rightHeight);
        var hasRightSide = false;
        var count = 0;
        for (var i = findFirstIndex(); i < getItems().getCount(); ++i) {
            var item = getItems().get(i);
            item.recalc();
            // Items whose polygon's left exceeds getMaxEnd are also left out.
            if (item.isHidden() || !item.isValid()
                    || item.getPolygon().getLeft() > getMaxEnd()) continue;
            var pg = item.computePolygon(bounds.getLeft(), bounds.getWidth());
            var intr = NodeUtils.intersect(pg, item.isRightSide() ? rightArea : leftArea);
            if (intr == null || intr.length == 0) continue;
            var ref = new RefInt(minBottom);
            // RefInt lets the helper lower minBottom in place.
            updateMinBottom(item, pg, intr, ref);
            minBottom = ref.get();
            offset = clipSpans(spans, bounds.getTop(), offset, intr, item.getDefaultMargin(), clearance);
            hasRightSide |= item.isRightSide();
            ++count;
        }
        return new WrapSpanResult(spans, bounds.getTop(), offset, minBottom, hasRightSide, count);
    }

    private static void updateMinBottom(ColumnSource item, Polygon pg, Polygon[] intr, RefInt minBottom) {
        int bottom = 0;
        // For a right-side item that is not a rectangle, the lowest top among its intersection
        // pieces is used. Otherwise the polygon's own top is used.
        if (item.isRightSide() && !pg.isRectangle()) {
            for (var p: intr) {
                if (bottom < p.getTop()) bottom = p.getTop();
            }
        }
        else bottom = pg.getTop();
        minBottom.set(Math.min(minBottom.get(), bottom));
    }

    final IndentedList collectSpansBelow(Rect bounds, int maxEnd) throws Exception {
        //  段落矩形副本
        var rc = new Rect(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
        var max = 1073741823;
        //  段落矩形
        var excl = Rect.EMPTY;
        //  当前段落可以覆盖的矩形
        var spans = new ArrayList<IntRange>();
        com.drarorel.tika.asp.words.internal.NodeUtils.add(spans, new IntRange(bounds.getLeft(), bounds.getRight()));
        var offset = bounds.getHeight();
        //  不高于该值的对象直接分割文本区间
        var min = offset - 1;
        //  相对矩形的范围
        var polygon = new Polygon(bounds);
        if (isTopLevelOwner()) {
            //  段落矩形
            var par = (ParagraphEntity)owner;
            // At top level, items count only if their polygon's bounds lie inside the paragraph's
            // rectangle. That rectangle runs from the start offset down to the smaller of the end
            // offset and maxEnd.
            final var height = Math.min(par.getEndOffset(false), maxEnd);
            excl = new Rect(par.getLeftMargin(), par.getStartOffset(false),
                    par.getInnerWidth() - par.getLeftMargin(),
                    height - par.getStartOffset(false));
        }
        //  遍历所有SPAN, 并找到他们中最小的单个文本行或最小间隔
        for (var i = findFirstIndex();
                i < getItems().getCount(); ++i) {
            var item = getItems().get(i);
            item.recalc();
            //  非隐藏的
            if (item.isHidden()) continue;
            //  跳过不符合条件的
            if (!item.isValid()) continue;
            var pg = item.computePolygon(polygon.getX(), polygon.getWidth());
            var intr = NodeUtils.intersect(pg, polygon);
            if (intr == null || intr.length == 0
                    || (isTopLevelOwner()
                    && !excl.contains(item.getPolygon().getBounds()))) continue;
            var above = pg.getY() < rc.getTop();
            var drawable = true;
            // A right-side item that does not start above the rectangle's top is used only when
            // auto refresh is on.
            if (item.isRightSide() && !above)
                drawable = owner.getSettings().isAutoRefresh();
            // 计算所有对象中最小的top值
            if (drawable) {
                max = Math.min(max, pg.getTop());
                offset = clipSpans(spans, bounds.getTop(), offset, intr,
                        item.getDefaultMargin(), min);
            }
        }
        // max stays 1073741823 when no item was used.
        return new IndentedList(spans, max);
    }

    final IntList2 buildBreakpoints(int start, int end)
            throws Exception {
        // The capacity is two entries for each item: its left and its top.
        var result=new IntList2(getItems().getCount() << 1);
        for (var item : getItems()) {
            item.recalc();
            if (item.isHidden()) continue;
            if (!item.isValid()) continue;
            // Bounds are exclusive. With start 0 and end 100, positions 10, 50, 50 and 100 give
            // [10, 50].
            addIfInRange(result, item.getPolygon().getLeft(), start, end);
            addIfInRange(result, item.getPolygon().getTop(), start, end);
        }
        dedupeSorted(result);
        return result;
    }

    private static void addIfInRange(IntList2 result, int pos, int start, int end) {
        if (start < pos && pos < end) result.add(pos);
    }

    private static void dedupeSorted(IntList2 pos) {
        pos.sort();
        // The walk runs backward so a removal never shifts an index that is still to be visited.
        for (var i = pos.getCount()-1; i > 0; --i)
            if (pos.get(i) == pos.get(i - 1))
                pos.removeAt(i);
    }

    final boolean reparentItems(SpanNavigator loom) throws Exception {
        // Part type 16 navigators are left unchanged.
        if (loom.getPartType() == 16) return false;
        var section = loom.asSection();
        final var tag = section.getOrCreateBorders(false);
        if (tag == null) return false;
        ColumnSource firstItem = null, lastItem = null;
        var changed = false;
        for (var item: section.getBorders()) {
            if (item.isDeleted()) continue;
            if (item.isHidden()) continue;

            // Items that start in another section are not detached. The first and last of them are
            // remembered, and a shape's line container is marked active.
            if (section != item.getStart().asSection()) {
                lastItem = item;
                if (firstItem == null) firstItem = item;
                if (item.getKey() instanceof ShapeEntity) {
                    //  标记形状所在的单元需要更新
                    ((LineNode)((ShapeEntity)item.getKey()).getContainer())
                            . setActive(true);
                }
                continue;
            }
            if (item.isDetachable()) {
                detach(item);
                //  对纵向布局的修改
                if (item.affectsLayout()) changed = true;
            }
        }
        // Only the last foreign item is attached, while the queue is refreshed from the first
        // item's key.
        if (firstItem !=null) {
            attach(loom, lastItem);
            addAndRefresh(firstItem.getKey());
        }
        return changed || firstItem!=null;
    }

    /** 将指定对象交给它的导航器 */
    private static void detach(ColumnSource item) {
        item.getContainer().getContainer();
        item.getNavigator().registerColumn(item);
        item.reset();
    }

    static void attach(SpanNavigator start, ColumnSource last) {
        // A type-2 start hands the item to the item's own navigator when it has one. Any other
        // start registers the item itself.
        var host = start.getPartType() == 2
                && last.getNavigator() != null?last.getNavigator():start;
        host.registerColumn(last);
    }

    /** 将首个不属于当前容器的项移入当前容器 */
    final boolean promoteFirstChild() throws Exception {
        ColumnSource promotedItem = null;
        var container = (ResizableEntity)owner;
        for (var item: getItems()) {
            if (promotedItem != null) break;
            // Only the first item whose start lies outside the owner's type-16 ancestor is moved
            // in, and the owner's container is closed before that.
            if (item.getStart().findAncestor(16) != container) {
                owner.getContainer().setClosed(true);
                container.registerColumn(promotedItem = item);
            }
        }
        final boolean added;
        if (added=promotedItem != null) {
            addAndRefresh(promotedItem.getKey());
        }
        return added;
    }

    final void handleSelection(ResizableEntity container) throws Exception {
        if (container.getContainer().getContainer().getPartType() != 2)
            return;
        var section = (ContainerEntity)container.getContainer().getContainer();
        // Work happens only when the grandparent is a type-2 container that is its own last
        // column.
        if (section.getLastColumn() != section) return;
        //  首个隐藏项, 没有可刷新项时移入下一个容器
        ColumnSource resetItem = null;
        boolean changed = false;
        for (var item: getItems()) {
            // Visible items inside the container are inflated and rescanned. The first hidden item
            // is kept in case nothing is visible.
            if (!container.isAncestorOrSelf(item.getStart())) continue;
            if (item.isHidden()) {
                if (resetItem == null) resetItem = item;
            } else {
                item.setInflated(true);
                refreshItem(item, true);
                changed = true;
            }
        }
        if (changed) {
            var node = ((BoxLayout)container.getContainer()).getNextNode();
            if (node != null) ContainerEntity.isSelectable(node.getOwner());
            return;
        }
        // When nothing visible was refreshed, the first hidden item is handed to the next
        // container.
        if (resetItem != null) {
            var next = (ResizableEntity)container.getNext();
            next.registerColumn(resetItem);
            addAndRefresh(resetItem.getKey());
        }
    }

    final boolean matchesKind(ColumnSource item) {
        // At top level, kind 3 items qualify, and unshaped ones qualify even when processing is
        // not wanted. Other owners take kind 4.
        if (isTopLevelOwner())
            return item.getKind() == 3
                    && (shouldProcess() || !item.hasShape());
        return item.getKind() == 4;
    }

    final int getMaxWidth() throws Exception {
        int width=0;

        for (var item: getItems()) {
            // Only items of shape type 25604 count; the result is 0 when there are none.
            if (item.getShapeType() != 25604)
                continue;
            item.isValid();
            width = Math.max(width, item.getShape().getWidth());
        }
        return width;
    }

    /**
     * Filled by scanOwner and emptied by removePendingUnder or clearPending.
     */
    private ArrayList<DocumentPart> pendingItems=new ArrayList<DocumentPart>();
    private ContainerNode owner;
    /**
     * Set by flushPending and reset only by clearDirty.
     */
    private boolean dirty;
}
