/*
 * Lays out a section node. It registers the node, resets per-node state and makes this engine the
 * document's current section. A continuous, collapsible section is then collapsed in one step; any
 * other section has its rows walked, and broken rows are aborted and relinked. abortNode may
 * balance columns before relinkRow picks a merge, a split by cloning rows, an append or a plain
 * relink.
 */
package com.drarorel.tika.asp.words;

/**
 * Lays out one ParagraphEntity section per call, keeping the node and lastIndex in fields, so one
 * engine handles one node at a time.
 */
final class LayoutEngine
{
    /**
     * The document's current section points at this engine only between setCurrentSection(this)
     * and setCurrentSection(null), and notifyRemoved pairs with notifyInserted. An exception in
     * between leaves both in place.
     */
    final void layout(ParagraphEntity node) throws Exception
    {
        if (node != null)                    
            node.getSection();                  

        if (node.isHidden())      
            return;
      
        Object[] arg = new Object[1];
        arg[0] = node;
      
        DocumentPart.notifyInserted(node);   

        // lastIndex goes back to the MIN_VALUE sentinel, so hasLastIndex reports false until
        // setLastIndex is called for this node.
        lastIndex = Integer.MIN_VALUE;       
        currentNode = node;
        currentNode.resetLayout();     
        currentNode.getOwnerDocument().getCurrentSection();

        DocumentLayout lay = currentNode.getOwnerDocument();
        lay.setCurrentSection(this);     
      
        // prepareSection returns false when it has already collapsed the section, and then no
        // story work is done.
        if (prepareSection())
        {
            HeaderFooterStory.fixupStories(currentNode);
            processPending();

            // A second pass over the rows runs only when a story is found and the body range still
            // asks for relayout after the first pass.
            if (currentNode.findStory(false) != null && currentNode.getBodyRange(true).isRelayoutRequired())
            {
                arg[0] = currentNode;
                processPending();            
            }

            // The node is completed and marked processed only if it still has a story after the
            // row passes.
            if (currentNode.hasStory())         
            {
                NodeUtils.completeSection(currentNode);           
                currentNode.setProcessed(true);   
            }
            else
            {
                arg[0] = currentNode;
            }
        }          

        lay.setCurrentSection(null);
        arg = new Object[1];
        arg[0] = currentNode.getIndex();
      
        DocumentPart.notifyRemoved(node);    
    }
    
    /**
     * Walks currentNode's rows from its first row. A row that was aborted or lost its story resets
     * pending to null, which restarts the walk at the first row. The walk ends when rows run out,
     * a row belongs to another container, or currentNode loses its story.
     */
    private void processPending() throws Exception
    {
        ContainerEntity pending = null;
        while ((pending == null || pending.hasStory())
            && (pending = pending == null ?
                currentNode.getFirstRow() : pending.getNextRow(true)) != null
            && pending.getContainer() == currentNode)
        {
            if (tryAbort(pending) || !pending.hasStory())
            {
                if (pending.hasStory())
                {
                    Object[] args = new Object[1];
                    args[0] = currentNode;
                }
                else 
                {
                    Object[] args = new Object[2];
                    args[0] = currentNode;
                    args[1] = pending;
                }

                pending = null;
            }

            if (!currentNode.hasStory())
                break;
        }
    }
    
    /**
     * abortNode balances only while this balancer's getNode returns null; getCurrentNode exposes
     * that node, not currentNode.
     */
    private ColumnBalancer nodeIndex = new ColumnBalancer();
    private NoteProcessor nodeCache = new NoteProcessor();
    private int lastIndex = Integer.MIN_VALUE;

    private ParagraphEntity currentNode;
  

    final ContainerEntity getCurrentNode()
    {
        return nodeIndex.getNode();          
    }

    final int getLastIndex()
    {
        return lastIndex;
    }
    
    final void setLastIndex(int value)
    {
        lastIndex = value;
    }
    
    final boolean hasLastIndex()
    {
        return lastIndex != Integer.MIN_VALUE;
    }
    
    final boolean isCurrentTable(ParagraphEntity object)
    {
        if  (currentNode != null && 
            com.drarorel.tika.asp.words.internal.NodeUtils.equal(object, currentNode))
            return true;
        else 
            return false;
    }

    private int flags;
  
    /**
     * True only when both the X and Y bits are set; checkFlags sets them from the section's
     * negative dimensions.
     */
    final boolean canBreak()
    {
      if (checkFlag(true) && checkFlag(false))
        return true;        
      else 
        return false;
    }
    
    final boolean checkFlag(boolean first)
    {
        return checkFlags(first);
    }

    /**
     * Slot 0 takes the packed value from a header node, slot 1 from any other node; each long
     * holds two ints from CommonUtil.pack.
     */
    private long[] columnWidths = new long[2];      
                                                    
    final void setColumnWidth(StoryEntity node) throws Exception 
    {
        columnWidths[node.isHeader() ? 0 : 1] = 
            com.drarorel.tika.asp.words.internal.NodeUtils.pack(node.getHeight(), node.getTop());
    }
    
    /**
     * Reads the high 32 bits of slot 1, the non-header slot, for either value of first.
     */
    final int getColumnWidth(boolean first)
    {
        return (int)(columnWidths[1] >> 32);
    }
  
    final int getTotalWidth(boolean first)
    {
        // Adds the low and high ints packed in slot 0, the header slot; halves of 300 and 40 give
        // 340.
        return (int)(columnWidths[0]) + (int)(columnWidths[0] >> 32); 
    }
    
    private static final int XBit = 0x1;
    private static final int YBit = 0x2;

    /**
     * Only bits[0] is applied, and it is a bit number that gets shifted, so XBit 1 sets 0x2 and
     * YBit 2 sets 0x4.
     */
    private static int setFlag(int flags, int... bits)
    {
        int result = flags;
        for (int i = 0; i <= 0; i++) 
            result = result | (1 << bits[i]);
        return result;
    }

    private boolean checkFlags(boolean first)
    {
        // Flags are rebuilt from the section properties whenever bit 0 is clear. setFlag only sets
        // bits 1 and 2 here, so the rebuild runs on each call. If only isNegativeDimension(true)
        // holds, flags is 0x2, checkFlags(true) is true and checkFlags(false) is false.
        if (!com.drarorel.tika.asp.words.internal.NodeUtils.
            hasFlag(flags, 1 << 0))
        {
            flags = 0;

            if (currentNode.getSection().getSectionProps().isNegativeDimension(true))
                flags = setFlag(flags, XBit);
          
            if (currentNode.getSection().getSectionProps().isNegativeDimension(false))
                flags = setFlag(flags, YBit);
        }

        return com.drarorel.tika.asp.words.internal.NodeUtils.hasFlag(flags,
            1 << (first ? XBit : YBit));
    }

    private boolean tryAbort(ContainerEntity node) throws Exception
    {
        if (node != null && node.hasStory())
            node.updateLayout();
      
        if (!node.isBroken())
            return false;
        
        Object[] args = new Object[1];
        args[0] = node;
      
        boolean result = abortNode(node);
        args = new Object[2];
        args[0] = node;
        args[1] = result ? " with abort" : "";
     
        return result;
    }
    
    /**
     * Resets the row's breaks, then walks back through the rows whose first column is node,
     * passing node's height as the position. Placeholders and empty virtual rows are reactivated.
     * Any other row goes to the note processor, and a true answer from it returns true. A row
     * without a story returns false with no relink. After the walk, the row may be column-balanced
     * and is then relinked.
     */
    private boolean abortNode(ContainerEntity node) throws Exception
    {
        node.resetBreaks();
      
        int pos = node.getHeight();
        
        for (ContainerEntity obj = node; obj != null && 
          obj.getFirstColumn() == node; 
          obj = (ContainerEntity)obj.getPrevious())
        {
            if (obj.isPlaceholder() || 
                (obj.isVirtual() && obj.isEmpty()))
            {
                if (obj.isEmpty())
                {
                    Object[] txt = new Object[1];
                    txt[0] = obj;
                }

                obj.setActive(true);
            }
            else if (nodeCache.process(obj, pos))
                return true;
            else
            {
                if (!obj.hasStory())
                    return false;

                obj.getContainer().hasStory();
                obj.isHidden();
            }
        }

        if (node.hasStory())
            node.updateLayout();

        if (nodeIndex.getNode() == null && ColumnBalancer.canBalance(node))
        {
            nodeIndex.balance(node);

            if (node.hasStory())
                node.getContainer();
        }

        relinkRow(node, pos);
        return false;
    }
    
    /**
     * Returns true, meaning full layout should follow, unless the node is both continuous and
     * collapsible. Such a node is unlinked from its first child, has its start and end nodes
     * cleared, is marked processed, and false is returned.
     */
    private boolean prepareSection() throws Exception
    {
        if (!currentNode.isContinuous())            
            return true;
        
        if (!currentNode.isCollapsible())        
            return true;

        if (!currentNode.isEmpty())      
            ((ContainerEntity)currentNode.getFirstChild()).link(null);

        currentNode.setStartNode(null);       
                                     
        currentNode.setEndNode(null);       

        if (currentNode.isEmpty())
        {
            Object[] args = new Object[1];
            args[0] = currentNode;
        }

        currentNode.setProcessed(true);
        return false;
    }

    /**
     * Joins the row to the row after it. Nothing happens when there is no next row or both rows
     * share an owner. Otherwise the choice, in order, is a merge into the previous section's
     * columns, a split that clones rows, an append to the shared container, or a plain relink
     * using height.
     */
    private static void relinkRow(ContainerEntity node, int height) throws Exception
    {
      if (node != null)
        node.updateLayout();

      ContainerEntity obj1 = node.getNextRow(true);
      
      if (obj1 == null)
        return;

      if (obj1.getOwner() == node.getOwner())
      {      
        obj1.getContainer();
        node.getContainer();
        return;
      }
      
      if (mergeSameSection(node, obj1))
        return;

      boolean canMerge; 
      
      if ((canMerge = canMerge(node, obj1)) && 
        obj1.getContainer() != node.getContainer())
      {
        ContainerEntity rowNode = splitNode(node);
        DocumentPart note = NodeUtils.findInsertionPart(obj1);
        
        if (note != null)
          note.insertTo(rowNode);

        return;
      }
      
      // When merging is refused but both rows share a container, node is appended to that
      // container instead.
      if (!canMerge && obj1.getContainer() == node.getContainer())
      {
        ((ParagraphEntity)obj1.getContainer()).appendChild(node);
        return;
      }
      
      NodeUtils.relink(node, obj1, height);
      return;
    }
    
    /**
     * Applies only when destRow's section directly precedes srcRow's section, starts at a new
     * column and has columns. The backward walk leaves destCell at the earliest row that is
     * neither a placeholder nor empty. The row before destCell is merged with the destination
     * section's last row.
     */
    private static boolean mergeSameSection(ContainerEntity srcRow, ContainerEntity destRow) throws Exception
    {
      if (destRow != null) 
        destRow.updateLayout();
    
      SectionStory srcSection = (SectionStory)srcRow.getOwner();
      SectionStory dstSection = (SectionStory)destRow.getOwner();
      
      if ((SectionStory)srcSection.getPrev() != dstSection)
        return false;
    
      if (dstSection == null || dstSection.getSectionProps().getSectionStart() != SectionStart.NEW_COLUMN || !dstSection.hasColumns())
        return false;

      ContainerEntity destCell = null;
      ContainerEntity destParagraph;
      
      for (destParagraph = srcRow; destParagraph != null; destParagraph = (ContainerEntity)destParagraph.getPrevious())
        if (!destParagraph.isPlaceholder() && !destParagraph.isEmpty())
          destCell = destParagraph;
    
      if (destCell == null)
        return false;
    
      ContainerEntity prevCell = (ContainerEntity)destCell.getPrevious();
      
      if (prevCell == null)
        return false;
    
      mergeInto(prevCell, dstSection.getLastRow());
      return true;
    }
    
    /**
     * Returns when node is null; otherwise the cells are split and every row after the returned
     * cell is folded into it.
     */
    private static void mergeInto(ContainerEntity node, ContainerEntity row) throws Exception
    {
        if (node != null) node.isEmpty();
    
        if (node == null)
        return;

        ContainerEntity firstRef = splitCells(node, row);

        linkRows(firstRef);
    }
    
    /**
     * Walking back from result over colCount cells, the first cellCount become placeholders and the rest
     * stay in use. Returns the cell at position cellCount, or null when cellCount is at least
     * colCount; with 3 columns and 2 cells, cells 0 and 1 become placeholders and cell 2 stays in use and is
     * returned.
     */
    private static ContainerEntity splitCells(ContainerEntity row, ContainerEntity end)
    {
        ContainerEntity result;
        
        if ((ParagraphEntity)row.getContainer() == (ParagraphEntity)end.getContainer())
            result = end;
        else
        result = splitNode(row);
    
        LayoutSectionFormat props = ((SectionStory)row.getOwner()).getSectionProps();
        int colCount = props.getColumnsCount();
        props = ((SectionStory)result.getOwner()).getSectionProps();
        props.getColumnsCount();
        int cellCount = row.getColumnIndex(); 
        ContainerEntity cell = result;       
        ContainerEntity lastTableCell = null; 

        for (int i = 0; i < colCount; i++)  
        {
            cell.setPlaceholder(i < cellCount);  
      
            if (i == cellCount)      
                lastTableCell = cell;       

            cell = (ContainerEntity)cell.getPrevious();
        }

        return lastTableCell;
    }

    /**
     * Moves the children of every row after firstRef into firstRef, leaving those rows empty but
     * still linked, then calls process(5) on firstRef.
     */
    private static void linkRows(ContainerEntity firstRef) throws Exception
    {
    
      ContainerEntity row = (ContainerEntity)firstRef.getNext();

      while (row != null)
      {
        moveChildren(row, firstRef);

        row = (ContainerEntity)row.getNext();
      }

      firstRef.process(5);                   
    }

    /**
     * Returns at once on null, or when from and to are the same node, because the final clearing
     * would otherwise empty that node.
     */
    private static void moveChildren(ContainerNode from, ContainerNode to) throws Exception
    {
        if (from == null || to == null || from == to)
        {
          return;
        }

        DocumentPart fromFirst = from.getFirstChild();
        DocumentPart fromLast = from.getLastChild();

        DocumentPart toFirst;
        
        if ((toFirst = to.getFirstChild()) != null && fromLast != null)
            ((ElementNode)fromLast).process(3);

        DocumentPart part = fromFirst;
        DocumentPart next;
        
        // The next sibling is saved before each part is reparented, and the walk continues from
        // that saved link.
        while (part != null)
        {
            next = part.getNextSibling();
            part.setContainer(to);
            part = next;
        }

        // to keeps its own last child unless it was empty. Its first child becomes from's first
        // child whenever from had children, so the moved parts head the list.
        if (to.getLastChild() == null)
            to.setLastChild(fromLast);
        
        if (from.getFirstChild() != null)
            to.setFirstChild(fromFirst);

        if (toFirst != null && fromLast != null)
        {
            ((ElementNode)fromLast).process(3);
        }
        
        from.setFirstChild(null);
        from.setLastChild(null);
    }

    /**
     * Refuses when the destination section has no columns, the source row is fixed, or any row
     * back from srcRow that shares its first column holds a table break. Otherwise it checks
     * whether destRow's hidden leading element fits below srcRow.
     */
    private static boolean canMerge(ContainerEntity srcRow, ContainerEntity destRow) throws Exception
    {
       if (!((SectionStory)destRow.getOwner()).hasColumns())
             return false;

        if (srcRow.isFixed())
            return false;    
        
        ContainerEntity check = srcRow;
        
        while (check != null && check.getFirstColumn() == srcRow)
        {
            if (hasTableBreak(check))
                return false;
            
            check = (ContainerEntity)check.getPrevious();
        }

        // Space left below srcRow in its container: an end offset of 500 and a bottom of 420 give
        // 80, so an element of height 60 fits and one of 90 does not.
        int height = ((ParagraphEntity)srcRow.getContainer()).getEndOffset(false) - srcRow.getBottom();
      
        if (height < 0) 
            return false;
    
        ElementNode elemNode = destRow.getLeadingNode();

        if (elemNode == null)        
            return true;
      
        SpanNavigator nav = (SpanNavigator)elemNode.getContainer();

        if (!nav.isHidden()) 
            return true;
        
        int elemHeight; 
      
        elemNode.isHidden();

        if (32 == elemNode.getPartType())    
            elemHeight = elemNode.getWrapHeight();   
        else
            elemHeight = ((BoxLayout)elemNode).getMinWidth();   
        
        return elemHeight <= height;

    }
    
    /**
     * True when the last span of the row's last LineNode is a note kind and the next non-bookmark
     * node is of kind 10528, or is a break kind followed by such a node.
     */
    private static boolean hasTableBreak(ContainerEntity node)
        throws Exception
    {
        if  (!(node.getLastChild() instanceof LineNode))
            return false;
    
        LineNode cell = (LineNode)node.getLastChild();
        DocumentNode rn = cell.findLastSpan(true, true);

        if  (!NodeKinds.isNoteKind(rn.getNodeKind()))
            return false;
    
        DocumentNode elemNode = skipElements(rn);
        if  (elemNode == null)
            return false;
    
        if  (elemNode.getNodeKind() == 10528)
        {
            Object[] txt;
            txt = new Object[1];
            txt[0] = elemNode.asSection();
            txt = new Object[1];
            txt[0] = rn.asSection();
            return true;
        }
    
        if  (!NodeKinds.isBreakKind(elemNode.getNodeKind()))
            return false;
    
        Object[] txt;
        txt = new Object[1];
        txt[0] = elemNode.asSection();
        txt = new Object[1];
        txt[0] = rn.asSection();

        elemNode = skipElements(elemNode);
    
        if  (elemNode == null)
            return false;
    
        if  (elemNode.getNodeKind() == 10528)
            return true;
    
        return false;
    }
    
    /**
     * Starts at the node after from, so from itself is never returned; returns null when only
     * bookmarks remain.
     */
    private static DocumentNode skipElements(DocumentNode from)
    {
        DocumentNode result = (DocumentNode)from.getNext();
    
        while (result != null && result instanceof BookmarkMarker)
            result = (DocumentNode)result.getNext();
    
        return result;
    }
    
    /**
     * Clones the previous section's last rows, assigns them to that section and to node's
     * container, and chains them after the old last row. cloneRows must return at least one row.
     */
    private static ContainerEntity splitNode(ContainerEntity node)
    {
        SectionStory sec = (SectionStory)node.getOwner();
        SectionStory secPrev = (SectionStory)((SectionStory)node.getOwner()).getPrev();

        ((SectionStory)((SectionStory)node.getOwner()).getPrev()).getLastRow();
        node.isSectionStart();
        node.isContainerTail();
        sec = (SectionStory)node.getOwner();
        sec = (SectionStory)sec.getPrev();

        ContainerEntity[] refTables = sec.getLastRow().cloneRows();
        ContainerEntity others = sec.getLastRow();

        // The array is linked in reverse: with three clones the chain runs old last row,
        // refTables[2], refTables[1], refTables[0].
        for (int i = 0; i < refTables.length; i++)
        {
            refTables[i].setOwner(sec);             
            refTables[i].setContainer((ParagraphEntity)node.getContainer());

            if (i > 0)
                refTables[i].setNext(refTables[i - 1]);

            if (i < refTables.length - 1)
                refTables[i].setPrevious(refTables[i + 1]);

            others = (ContainerEntity)others.getPrevious();
        }

        // attach the cloned rows after the last row of the previous section
        refTables[refTables.length - 1].setPrevious(sec.getLastRow());
        sec.getLastRow().setNext(refTables[refTables.length - 1]);      
        ((ParagraphEntity)node.getContainer()).setLastChild((DocumentPart)refTables[refTables.length - 1]);
        // refTables[0], the end of that chain, becomes the section's first row and is returned.
        sec.setFirstRow(refTables[0]);         
        sec.setStartContainer((ParagraphEntity)refTables[0].getContainer()); 
        
        return refTables[0];
    }
}
