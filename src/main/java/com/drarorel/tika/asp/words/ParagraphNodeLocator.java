/*
 * Maps the end of a LineNode's spans to a document Node and a character offset inside it.
 * setParagraph first records the start offset of every span that shares the line's owner. It then
 * flattens the paragraph into a list of accepted inline nodes with their lengths: one position for
 * shapes, math, fields and special characters, and the text length for runs. Finally it walks the
 * running total of those lengths to the node that holds the end offset. Both caches are rebuilt
 * only when the owner changes, so consecutive lines of one owner reuse them, and getNode and
 * getOffset report the result of the last setParagraph call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance keeps its caches and result between calls; until setParagraph has run, getNode
 * returns null and getOffset returns 0.
 */
final class ParagraphNodeLocator
{
      /// <summary>
      /// Constructs a paragraph locator object
      /// </summary>
      ParagraphNodeLocator(HashMap<Node,Integer> nodeFlags)
      {
        // The map decides which nodes the filtered iterator accepts; it is kept by reference, so
        // later changes to it affect node lists built afterwards.
        this.nodeFlags = nodeFlags;
      }

      /// <summary>
      /// 将当前段落设置为给定的段落。如果与当前段落相同，当前节点和偏移量保持不变。
      /// </summary>
      final void setParagraph(LineNode paragraphNode, Paragraph paragraph) throws Exception
      {
        paragraphNode.isFirstLine();
        if (paragraphList != null)
        {
            paragraphList.getOwner();
            paragraphNode.getOwner();
        }
        // When the same line object is passed again, currentNode and offset from the previous call
        // are still its answer, so nothing is recomputed.
        if (paragraphList == paragraphNode)
            return;
        // The caches depend only on the owner, so they are rebuilt on the first call or when this
        // line belongs to a different owner than the previous one.
        boolean flag2 = paragraphList == null || paragraphList.getOwner() != paragraphNode.getOwner();
        // Both fields must be assigned before the rebuild, because buildRunOffsets reads the owner
        // from paragraphList and buildNodeList iterates this.paragraph.
        paragraphList = paragraphNode;
        this.paragraph = paragraph;
        if (flag2)
        {
            buildRunOffsets();
            buildNodeList();
        }
        // This stays 0 when no span of the line has a recorded offset, which places the result at
        // the start of the first node.
        int endOffset = 0;

        // Find the end offset of the last span of the paragraph that has a recorded offset
        for (SpanEntity paraMark = (SpanEntity) paragraphNode.getLastChild(); paraMark != null; paraMark = (SpanEntity) paraMark.getPrevious())
        {
            int spanOffset;
            if (!IndexedList.isMissing(spanOffset = runOffsets.get(paraMark)))
            {
                endOffset = spanOffset + paraMark.getLength();
                break;
            }
        }
        currentNode = null;
        offset = 0;

        int len = 0;
        int nodeCount = nodes.size();
        nodeLengths.getCount();

        int i;
        // The loop stops at the first node whose cumulative end reaches endOffset. For example,
        // with lengths 3, 5, 2 and endOffset 8: 3 < 8 gives len 3, then 3 + 5 < 8 fails, so node 1
        // is chosen with offset 8 - 3 = 5. Because that equals its length, the offset becomes -1.
        for (i = 0; i < nodeCount; ++i)
        {
            int nodeLength = nodeLengths.get(i);
            
            if (len + nodeLength < endOffset)
                len += nodeLength;
             else
                break;
        }
        // If endOffset exceeds the sum of all node lengths, no node matches, and currentNode stays
        // null with offset 0.
        if (i < nodeCount)
        {
            currentNode = nodes.get(i);
            offset = endOffset - len;
            if (offset == nodeLengths.get(i))
                offset = -1;
        }
      }

      /// <summary>
      /// Current Node within the current paragraph
      /// </summary>
      final Node getNode()
      {
        return currentNode;
      }

      /// <summary>
      /// The offset into the current Node, or -1 at its end
      /// </summary>
      final int getOffset()
      {
        return offset;
      }

      /**
       * Offsets count characters from the owner's first cell. Empty spans receive the current
       * position but do not advance it, so spans of length 4, empty and 3 get offsets 0, 4 and 4.
       */
      private void buildRunOffsets() throws Exception
      {
        int position = 0;
        runOffsets = new IndexedList<SpanEntity>();

        // Record the starting offset of every span that belongs to the same owner
        for (SpanEntity span = ((LineBoxNode) paragraphList.getOwner()).getFirstCell(); (span != null) && (span.getOwner() == paragraphList.getOwner()); span = (SpanEntity) span.getNext())
        {
            runOffsets.set(span, position);
            if (!span.isEmpty())
                position += span.getLength();
        }
      }

      /**
       * nodes and nodeLengths are parallel lists: index i in one always matches index i in the
       * other, which the offset walk in setParagraph relies on.
       */
      private void buildNodeList()
      {
        nodes = new ArrayList<Node>();
        nodeLengths = new IntList2();

        FilteredNodeIterator iterator = new FilteredNodeIterator(paragraph, nodeFlags);

        while (iterator.moveNext())
        {
          Node node = iterator.getNode();

          MarkerNode marker = NodeUtils.safeCast(node, MarkerNode.class);

            // Markers whose attribute 0x82 reads true are left out, together with any length they
            // would add.
            if (marker != null && ((BoolEx) com.drarorel.tika.asp.words.NodeUtils.fetchAttr(marker, 0x82)).toBool())
                continue;

          ShapeBase shape = NodeUtils.safeCast(node, ShapeBase.class);

            // Skip hidden shapes.
            if (marker != null && shape != null && shape.getLayoutDelegate().getHidden())
                continue;

          int nodeLength = 0;
          // Structural node types are not expected as inline content here, so meeting one throws
          // IllegalStateException; types not listed are skipped and take no offset space.
          switch (node.getNodeType())
          {
            case NodeType.ANY:
            case NodeType.DOCUMENT:
            case NodeType.SECTION:
            case NodeType.BODY:
            case NodeType.HEADER_FOOTER:
            case NodeType.TABLE:
            case NodeType.ROW:
            case NodeType.CELL:
            case NodeType.PARAGRAPH:
            case NodeType.NULL:
                throw new IllegalStateException();

            case NodeType.GROUP_SHAPE:
            case NodeType.SHAPE:
            case NodeType.OFFICE_MATH:
                // A shape, group or math object counts as a single position, and its children are
                // skipped so their text does not add further length.
                iterator.skipChildren();
                nodeLength = 1;
                break;

            case NodeType.FOOTNOTE:
            case NodeType.FIELD_START:
            case NodeType.FIELD_SEPARATOR:
            case NodeType.FIELD_END:
            case NodeType.FORM_FIELD:
            case NodeType.SPECIAL_CHAR:
                nodeLength = 1;
                break;

            case NodeType.RUN:
                // A run contributes its full text length; an empty run gives 0 and is not recorded
                // below.
                nodeLength = node.getTextLength();
                break;

            default:
                continue;
          }

            if (nodeLength > 0)
            {
                // Only nodes that take up space are recorded.
                NodeUtils.addToList(nodes, node);
                nodeLengths.add(nodeLength);
            }
        }
      }

     /**
      * Walks the paragraph's descendants in order and yields only the nodes whose nodeFlags value
      * allows them.
      */
     static final class FilteredNodeIterator
      {
        public FilteredNodeIterator(Paragraph node, HashMap<Node,Integer> flags)
        {
            this.paragraph = node;
            this.cursor = new NodeCursor(node);
            this.nodeFlags = flags;
        }

        /// <summary>
        /// 将光标移动到下一个被接受的节点。
        /// </summary>
        /// <returns> 如果光标没有导航到节点，则为假。 </returns>
        public final boolean moveNext()
        {
            while (cursor.moveWithOptions(paragraph, true, true, false, false, false))
            {
              // Every visited node needs an entry in nodeFlags, because the Integer is unboxed for
              // the switch. Value 0 accepts any node, 1 accepts only form fields, and any other
              // value skips the node.
              switch (nodeFlags.get(cursor.getNode()))
              {
                case 0:
                    return true;

                case 1:
                    if (cursor.getNode().getNodeType() == NodeType.FORM_FIELD)
                        return true;
                    break;
              }
            }
            return false;
        }

        public final Node getNode()
        {
            return cursor.getNode();
        }

        /**
         * buildNodeList calls this right after a shape, group or math node so that its descendants
         * are not counted separately.
         */
        public final void skipChildren()
        {
            cursor.moveToEnd();
        }

        private Paragraph paragraph;
        private NodeCursor cursor;
        private HashMap<Node,Integer> nodeFlags;
    }

      /// 跟踪上次访问节点的段落
      private LineNode paragraphList;
      /// 缓存当前段落中串跨度的偏移
      private IndexedList<SpanEntity> runOffsets;
      /**
       * This is the paragraph whose inline nodes fill nodes; setParagraph sets it before any
       * rebuild.
       */
      private Paragraph paragraph;
      private Node currentNode;
      private int offset;
      /**
       * Holds the accepted nodes with nonzero length in document order, alongside nodeLengths.
       */
      private ArrayList<Node> nodes;
      private IntList2 nodeLengths;
      private HashMap<Node,Integer> nodeFlags;
}
