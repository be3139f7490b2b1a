/*
 * Positions the spans of one laid-out line horizontally by its alignment and extra space, and
 * separately hands out new collections for a sink. layout first packs spans against the start
 * edge: resetPositions works left to right and positionBackward right to left. computeStartOffset
 * then measures the unused width. That width goes into space runs found by scanRange through
 * applyPositions, or shifts the whole line by half or all of it, or goes to TextJustifier, or is
 * spread between characters. scanRange also backs measureWidth and measureTrailing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.IndexNode;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Shape2;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class LayoutAdjuster implements CollectionHolder
{
   private DocumentState context;
   private com.drarorel.tika.asp.words.internal.CompositeNode sink;
   private String documentId;

   public LayoutAdjuster(DocumentState context, com.drarorel.tika.asp.words.internal.CompositeNode sink, String documentId)
   {
       this.context = context;
       this.sink = sink;
       this.documentId = documentId;
   }
   @Override
   public CompositeNode2 getCollection()
   {
       // Each call takes a fresh content id from the context, and the sink receives a reference
       // node before the new collection is returned.
       Shape2 r = new Shape2(documentId, context.nextContentId());
       sink.appendChild(new IndexNode(r.getId()));
       return r;
   }

    //根据对齐方式调整单元格内各节点的位置.
    static void layout(LineNode cellNode) throws Exception
    {
        LineBoxNode parentLineBox =  (LineBoxNode)cellNode.getOwner();

        // A line whose last span has a flagged kind is left exactly as it is.
        if (NodeKinds.isFlaggedKind(cellNode.findLastSpan(true, true).getNodeKind()))
            return;
        boolean rightToLeft = cellNode.isRightToLeft();
        // Spans are first packed against the start edge with their spacing cleared, so every later
        // step starts from a known layout.
        if (rightToLeft)
            positionBackward(cellNode);
        else resetPositions(cellNode);
        int horizontalOffset = computeStartOffset(cellNode);
        // A nonzero extra space sends the leftover width into space runs instead of applying
        // alignment.
        if (cellNode.getExtraSpace() != 0) {
            IndentResult indentResult = scanRange(cellNode.getFirstNode(), cellNode.getLastNode(), cellNode.getExtraSpace());
            // Nothing moves when scanRange recorded no space run, which happens whenever the line
            // is not active.
            if (indentResult.getNode() != null)
                applyPositions(cellNode, horizontalOffset, indentResult.getNode(), indentResult.getLeadingIndent(), indentResult.getSpaceCount());
        } else {
            // #alignment Determine the alignment.
            int alignment = 0;
            // Alignment is looked up only when there is room left over; otherwise 0 falls to the
            // default case and the packed layout stands.
            if (horizontalOffset > 0) {
                alignment = getAlignment2(cellNode);
            }

            switch (alignment) {
                // 平移一半的剩余空间.
                case 1: {
                    if (rightToLeft) {
                        horizontalOffset = -horizontalOffset;
                    }
                    // Example: 121 units of slack shift the spans 60 to the right. Right to left
                    // the shift is -60, because integer division truncates toward zero.
                    horizontalOffset /= 2;
                    break;
                }
                // 平移全部的剩余空间.
                case 2: {
                    if (rightToLeft) {
                        horizontalOffset = -horizontalOffset;
                    }
                    break;
                }
                case 3: case 9: {
                    // Justification does its own positioning, so the shared shift below is
                    // skipped.
                    TextJustifier.justify(cellNode, horizontalOffset);
                    return;
                }
                // 从右到左时按两端对齐处理，否则把剩余空间分配到各字符之间.
                case 4: {
                    if (rightToLeft) {
                        TextJustifier.justify(cellNode, horizontalOffset);
                    } else {
                        spreadSpaces(cellNode, horizontalOffset);
                    }
                    return;
                }
                default:
                    return;
            }
            // Every span from the first child onward moves by the same amount, which keeps their
            // packed spacing.
            shiftPositions((SpanEntity)cellNode.getFirstChild(), horizontalOffset);
        }
    }

    /**
     * Result of scanRange: the first space run found, the count of space characters, and the
     * leading and trailing width sums, all measured up to the last ordinary content.
     */
    static final class IndentResult
    {
       private SpacesEntity node;
       private int leadingIndent;
       private int spaceCount;
       private int trailingCount;

       IndentResult(SpacesEntity node, int leadingIndent, int spaceCount, int trailingCount)
       {
          this.node = node;
          this.leadingIndent = leadingIndent;
          this.spaceCount = spaceCount;
          this.trailingCount = trailingCount;
       }

       final SpacesEntity getNode()
       {
           return this.node;
       }

       final int getLeadingIndent()
       {
           return this.leadingIndent;
       }

       final int getSpaceCount()
       {
           return this.spaceCount;
       }

       final int getTrailingCount()
       {
           return this.trailingCount;
       }

    }
	//判断节点是否为普通内容(非可换行节点、制表符、占位符等).
	
	static boolean isCollapsible(SpanEntity node) throws Exception
	{
	    LineBoxNode parentLineBox = node.getLineBox();
	    LayoutParagraphFormat parentPFormat =  ((LayoutParagraphFormat)parentLineBox.getFrameProps());
	    boolean optimizedLayout = parentPFormat.getWordWrap();
        // Break-like nodes count as ordinary content only when the paragraph does not word-wrap;
        // tabs, spacers and kinds 0 and 10528 never do.
        if (node.isBreakLike() && optimizedLayout || NodeKinds.isTabKind(node.getNodeKind()) || node.isSpacer() || node.getNodeKind() == 0 || node.getNodeKind() == 10528)
        {
            return false;
        }
        return true;
	}
	
	// 将各节点平移指定距离.
    private static void shiftPositions(SpanEntity node, int dist) 
    {
        // Follows getNextSpan to the end of the chain, so passing the first span moves the whole
        // line.
        for(SpanEntity crt=node;crt!=null;crt=crt.getNextSpan())
        {
            crt.setLeft(crt.getLeft()+dist);
        }
    }

    //计算单元格内剩余的水平空间.
    private static int computeStartOffset(LineNode cellNode) throws Exception
    {
        SpanEntity backward = null;
        LineBoxNode parentLineBox =  (LineBoxNode)cellNode.getOwner();
        LayoutParagraphFormat parentPFormat = null;

        if (parentLineBox != null)
            parentPFormat = (LayoutParagraphFormat)((LineBoxNode)cellNode.getOwner()).getFrameProps();
        boolean rightToLeft = cellNode.isRightToLeft();

        // Walks back from the last span to the last span that isCollapsible accepts, passing over
        // trailing nodes it rejects.
        for (SpanEntity crtNode = cellNode.getLastNode(); crtNode != null; crtNode = crtNode.getPreviousSpan())
        {
            if (isCollapsible(crtNode))
            {
                backward = crtNode;
                break;
            }
        }
        int slen = 0;
        if (backward == null)
        {
            // With no content the whole width is free, so the used extent is the line width for
            // right to left and 0 for left to right.
            slen = rightToLeft ? cellNode.getWidth() : 0;
        }
        else
        {
            slen = rightToLeft ? backward.getLeft() : backward.getRight();
            // A trailing space does not count as used width, so the width of the last character
            // position is taken back off.
            if (cellNode.hasTrailingSpace())
            {
                slen -= backward.getPositionWidth(backward.getTextLength() - 1);
            }
        }
        SpanEntity lastSpan = cellNode.getLastNode();
        // A last span of kind 11799 adds its symbol width to the used extent.
        if (lastSpan.getNodeKind() == 11799)
        {
            slen += ((SymbolEntity)lastSpan).getSymbolWidth();
        }
        // Example: left to right, a width of 1000 with the last content ending at 820 gives 180.
        // Right to left, the adjusted left edge of the last content is returned directly.
        return rightToLeft ? slen : cellNode.getWidth() - slen;
    }
    
    static int measureWidth(SpanEntity from, SpanEntity to, int maximum) throws Exception
    {
        // Returns the leading width sum of the space runs before the last ordinary content, which
        // is held in the spaceCount slot.
        IndentResult r = scanRange(from, to, maximum);
        return r.getSpaceCount();
    }

    //计算区间的尾部宽度
    static int measureTrailing(SpanEntity from, SpanEntity to) throws Exception
    {
        IndentResult r = scanRange(from, to, 1);
        return r.getTrailingCount();
    }

    private static IndentResult scanRange(SpanEntity from, SpanEntity to, int scale) throws Exception
    {
        // On one active line the walk follows spans; otherwise it follows sibling nodes and
        // records no space run for applyPositions.
        boolean inLine = (LineNode)from.getContainer() == (LineNode)to.getContainer() && ((LineNode)from.getContainer()).isActive();
        SpacesEntity spaces = null;
        int length = 0;
        int lead = 0;
        int trailing = 0;
        SpanEntity n = from;
        int count = 0;
        int leadingAccum = 0;
        int trailingAccum = 0;
        // 遇到文本或可断行节点之后才开始统计
        boolean started = false;
        // The first text or break-like node only switches counting on and is not measured itself;
        // the walk stops at to or at the end of the chain.
        while (true)
        {
            if (started)
            {
                switch (n.getNodeKind())
                {
                    // Space runs without an extension are summed as they pass, and the first one
                    // seen on an active line is kept as the starting point for applyPositions.
                    case 10754:
                    // 忽略形状内的空格
                    if (n.getExtensionLast() == null)
                    {
                        SpacesEntity crtSpaces = (SpacesEntity)n;
                        if (spaces == null && inLine)
                            spaces = crtSpaces;

                        int lEdgeWidth = crtSpaces.getLeadingWidth(scale);
                        int tEdgeWidth = crtSpaces.getTrailingWidth(scale);
                        leadingAccum += lEdgeWidth;
                        trailingAccum += tEdgeWidth;
                        count += crtSpaces.getLength();
                    }
                    break;
                    case 12803:
                    {
                        // A 12803 node discards everything counted so far and waits for new text.
                        count = 0;
                        length = 0;
                        leadingAccum = 0;
                        lead = 0;
                        trailingAccum = 0;
                        trailing = 0;
                        spaces = null;
                        started = false;
                    }
                    break;
                    default:
                        // Totals are copied out only at ordinary content, so spaces after the last
                        // content node are left out. Example: text, two spaces with leading width
                        // 10, text, one space gives a count of 2 and a width of 10.
                        if (isCollapsible(n))
                        {
                            length = count;
                            lead = leadingAccum;
                            trailing = trailingAccum;
                        }
                        break;
                }
            }
            else
            {
                started = NodeKinds.isTextKind(n.getNodeKind()) || n.isBreakLike();
            }
            if (n == to) break;
            n = inLine ? n.getNextSpan() : (SpanEntity)n.getNext();
            if (n == null) break;
        }
        // The constructor takes the count, the width sum and the trailing sum in that order, so
        // getLeadingIndent returns the space count and getSpaceCount returns the leading width
        // sum.
        return new IndentResult(spaces, length, lead, trailing);
    }
    
    //重置位置.
    static void resetPositions(LineNode cellNode) throws Exception
    {
        SpanEntity n = cellNode.getFirstNode();
        int position = 0;
        if (cellNode.getFirstNode() == n)
        {
            position = 0;
        }
        else
        {
            SpanEntity x = n;
            position = ((SpanEntity)x.getPrevious()).getRight();
        }

        // Non-spacer spans are laid end to end, each starting at the previous one's right edge.
        // Spacers keep their own positions and do not advance the edge.
        while (n != null)
        {
            if (!n.isSpacer())
            {
                n.setLeft(position);
                n.setSpacing(0);
                position = n.getRight();
            }
            n = n.getNextSpan();
        }
    }
    
    private static void positionBackward(LineNode cellNode) throws Exception
    {
        SpanEntity n = cellNode.getFirstNode();
        int position = 0;
        if (cellNode.getFirstNode() == n)
        {
            // The start edge is the line width minus the low 32 bits of the packed metrics. Each
            // non-spacer span is then placed so that it ends where the previous one began.
            long ePair = cellNode.getPackedMetrics();
            position = cellNode.getWidth() - (int)ePair;
        }
        else
        {
            SpanEntity x = n;
            position = ((SpanEntity)x.getPrevious()).getRight();
        }

        while (n != null)
        {
            if (!n.isSpacer())
            {
                n.setLeft(position - n.getWidth());
                n.setSpacing(0);
                position = n.getLeft();
            }
            n = n.getNextSpan();
        }
    }
    
    private static void applyPositions(LineNode cell, int remaining, SpacesEntity n, int lEdgeLen, int scale) throws Exception
    {
        int position = 0;
        boolean rightToLeft = cell.isRightToLeft();

        // Right to left the walk starts at the left edge of the span before n; left to right it
        // starts at n's own left edge.
        if (rightToLeft)
        {
            position = n.getPreviousSpan().getLeft();
        }
        else
        {
            position = n.getLeft();
        }

        SpanEntity crt = n;
        while (crt != null)
        {
            // Space runs are widened until lEdgeLen, the number of space characters before the
            // last content, is used up; a run with zero leading width does not reduce it.
            if (lEdgeLen > 0 && crt.getNodeKind() == 10754)
                lEdgeLen -= scaleLength(cell.getExtraSpace(), remaining, scale, (SpacesEntity)crt);
            if (rightToLeft)
            {
                crt.setLeft(position - crt.getWidth());
                position = crt.getLeft();
            }
            else
            {
                crt.setLeft(position);
                position = crt.getRight();
            }
            crt = crt.getNextSpan();
        }
    }
    
    private static int scaleLength(int expected, int remaining, int scale, SpacesEntity spaces) throws Exception
    {
        int width = spaces.getLeadingWidth(expected);
        // A run with no leading width keeps its spacing and counts as no characters.
        if (width == 0)
        {
            return 0;
        }
        // The spacing is remaining divided by scale, split over the run's characters, then
        // multiplied by its leading width. Example: remaining 60, scale 20, length 2 and width 10
        // give 15.
        spaces.setSpacing((int)(((float) remaining / scale) / spaces.getLength() * width));
        return spaces.getLength();
    }
    
    private static int countWordChars(LineNode cell, SpanEntity first, int delta) throws Exception
    {
        int count = 0;

        SpanEntity node = (SpanEntity) SpanCursor.findNextUntil(first, (SpanEntity)cell.getLastChild());

        while (node != null)
        {
            if (StringUtil2.isNotEmpty(node.getText()) && !NodeKinds.isTabKind(node.getNodeKind()))
            {
                boolean isRich = false;

                // A space-kind node that is the cell's last child adds no characters.
                if (node.getNodeKind() == 10754)
                    if (cell.getLastChild() == node)
                        isRich = true;

                if (!isRich)
                    count += node.getText().length();
            }
            node = node.getNextSpan();
        }

        // The gaps between counted characters share delta evenly. Example: 9 characters and a
        // delta of 80 give 80 / 8 = 10; one character or none gives 0.
        if (count > 1)
            return delta / (count - 1);
        else
            return 0;
    }
    
    private static void spreadSpaces(LineNode cell, int available) throws Exception
    {
        SpanEntity crt = cell.getFirstNode();
        int extra = countWordChars(cell, crt, available);
        int position = crt.getLeft();
        SpanEntity lastSpan = null;
        while (crt != null)
        {
            crt.setLeft(position);
            // Tabs and empty spans keep their spacing and are only moved.
            if (StringUtil2.isNotEmpty(crt.getText()) && !NodeKinds.isTabKind(crt.getNodeKind()))
            {
                crt.setSpacing(extra);
                lastSpan = crt;
            }
            position = crt.getRight();
            crt = crt.getNextSpan();
        }
        // The last text span's spacing is then overwritten with its measured width minus the
        // per-gap value.
        if (lastSpan != null)
            lastSpan.setSpacing(lastSpan.getMeasuredWidth() - extra);
    }

    //对齐方式
    static int getAlignment2(LineNode cellNode) throws Exception
    {
        // A special line takes its alignment from the MathRun behind its last span. A line with a
        // trailing space reports 3, which layout justifies. Any other line uses the paragraph's
        // alignment.
        if (LineNode.isSpecial(cellNode))
        {
            ShapeEntity span = NodeUtils.getNodeAs(cellNode.findLastSpan(true, true), ShapeEntity.class);
            return ((MathRun)span.getNodeWrapper()).getAlignment();
        }
        else if (cellNode.hasTrailingSpace())
        {
            return 3;
        }
        LayoutParagraphFormat parentPFormat = (LayoutParagraphFormat)((LineBoxNode)cellNode.getOwner()).getFrameProps();
        return parentPFormat.getAlignment();
    }
}
