package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.ObjectStack;
import tika.words.internal.UniqueSet;

import java.util.ArrayList;
import java.util.HashMap;

final class PageExtractor implements NodeCopyOptions
{
  /**
   * Initializes a new instance of the PageExtractor class.
   *
   * @param sourceDocument The source document.
   */
  PageExtractor(Document sourceDocument) throws Exception
  {
    this.sourceDocument = sourceDocument;

    layoutCollector = new LayoutCollector(sourceDocument);
    layoutCollector.getStartPageIndex(sourceDocument); /* getStartPageIndex makes the layout collector cache layout information */

    // Remember the change count of the document when the layout was current. We need to rebuild the
    // layout when the change count of the document goes up.
    cachedLayoutVersion = this.sourceDocument.getChangeCount();
  }

  /**
   * Extracts a range of pages from a document to create a new document.
   *
   * @param startIndex The one-based index of the first page to extract.
   * @param endIndex The one-based index of the last page to extract.
   * @return The document that represents the extracted pages.
   */
  final Document extractPages(int startIndex, int endIndex) throws Exception
  {
    ensureLayoutCurrent();

    updatedListLevels.clear();
    pendingFootnotes.clear();
    footnotes.clear();
    endnotes.clear();
    styledTableNodes.clear();
    copiedNodes.clear();

    if (startIndex > endIndex || startIndex <= 0)
        throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: startIndex");
    if (endIndex > getPageCount())
        throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: endIndex");

    // Create a clone so the new document inherits the styles, lists and other content from the parent document.
    Document dstDoc = (Document)sourceDocument.deepClone(false);

    rangeStart = startIndex;
    rangeEnd = endIndex;
    pendingParagraph = null;

    hasFootnoteOnRange(sourceDocument, 0, getPageCount());

    nodeStack.push(dstDoc);

    for (Node srcChild : sourceDocument.getChildNodes())
        copyNode(srcChild);

    // Remove any empty sections that got created in the target document. This may happen at the end of the document.
    while (dstDoc.getSections().getCount() > 1 && dstDoc.getLastSection().getBody().getChildNodes(NodeType.PARAGRAPH, true).getCount() == 0)
        dstDoc.getLastSection().remove();

    processEndnotes(dstDoc);
    processFootnotes(dstDoc);

    // If the document ends with a table, add a trailing paragraph.
    if (dstDoc.getLastSection() != null && dstDoc.getLastSection().getBody().getLastChild() != null &&
        dstDoc.getLastSection().getBody().getLastChild().getNodeType() == NodeType.TABLE)
    {
      appendEmptyParagraph(dstDoc.getLastSection().getBody());
    }

    dstDoc.ensureMinimum();

    Paragraph lastPara = dstDoc.getLastSection().getBody().getLastParagraph();
    if (lastPara.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle())
        lastPara.getParagraphFormat().setSpaceAfter(0.0);

    // If the last copied node reaches the last page of the range or beyond it, strip a trailing break.
    if (currentNode != null)
    {
      int startNodeIndex = layoutCollector.getStartPageIndex(currentNode);
      int endNodeIndex = layoutCollector.getEndPageIndex(currentNode);

      if (startNodeIndex == rangeEnd || endNodeIndex > rangeEnd)
        stripTrailingBreak(dstDoc);
    }

    applyRecordedFormatting(); // Apply the formatting of the recorded source nodes to their copies

    for (HeaderFooter hf : dstDoc.getFirstSection().getHeadersFooters())
      FieldRangeFinder.extractFieldRange(new FieldRange(hf, hf), new FieldTypeFilter());

    return dstDoc;
  }

  /// <summary>
  /// This is a field matching handler.
  ///
  /// Matches field chars whose field type is 26 or 10.
  /// </summary>
  static final class FieldTypeFilter implements FieldCharMatcher
  {
    private FieldTypeFilter()
    {
    }

    @Override
    public final boolean accept(FieldChar fieldStart)
    {
      int fieldType = fieldStart.getFieldType();
      return (fieldType == 26 || fieldType == 10);
    }
  }

  /**
   * Copies a node from the source document.
   * Traverses child nodes recursively and copies all necessary content.
   *
   * @param srcNode The node from the source document.
   */
  private void copyNode(Node srcNode) throws Exception
  {
    int status = classifyNodePages(srcNode);

    Node dstNode = null;
    boolean processBody = pendingFootnotes.contains(srcNode);

    // Nodes in ignored pages are not copied.
    if (status != NODE_IN_IGNORED_PAGE)
    {
      boolean canClone = (status == NODE_IN_REQUIRED_PAGE && !processBody);
      dstNode = cloneNodeInto(srcNode, currentParent(), canClone);
      currentNode = srcNode;
    }

    copyNodeDispatch(srcNode, dstNode, status); // Now copy the specific node type.

    if (srcNode.isComposite() && ((status == NODE_IN_REQUIRED_PAGE && processBody) || status == NODE_SPANS_PAGES_OK))
    {
      nodeStack.push((CompositeNode)dstNode);

      for (Node srcChild : ((CompositeNode)srcNode).getChildNodes())
        copyNode(srcChild);

      nodeStack.pop();
    }
  }

   /**
    * Classifies a node based on the pages it starts and ends on.
    * Returns a code depicting if a node is in a page that is in the extracted range.
    *
    * @param node The node to classify.
    * @return The classification code.
    */
   private int classifyNodePages(Node node) throws Exception
   {
     int start = layoutCollector.getStartPageIndex(node);
     int end = layoutCollector.getEndPageIndex(node);

     // If the node is on the pages within the extracted range...
     if (start >= rangeStart && end <= rangeEnd)
       return NODE_IN_REQUIRED_PAGE;

     // If the node is on a page outside the extracted range...
     if ((start < rangeStart && end < rangeStart) || (start > rangeEnd && end > rangeEnd))
       return NODE_IN_IGNORED_PAGE;

     // The node partly overlaps the extracted range. This is allowed but special handling is needed.
     return NODE_SPANS_PAGES_OK;
   }

   private void copyNodeDispatch(Node srcNode, Node dstNode, int status) throws Exception
   {
     switch (srcNode.getNodeType())
     {
       case NodeType.SECTION:
         copySection((Section)srcNode, (Section)dstNode, status);
         break;
       case NodeType.PARAGRAPH:
         copyParagraph((Paragraph)srcNode, (Paragraph)dstNode, status);
         break;
       case NodeType.FOOTNOTE:
         copyFootnote((Footnote)srcNode, (Footnote)dstNode, status);
         break;
       case NodeType.TABLE:
         trackTableStyle((Table)srcNode, status);
         break;
       case NodeType.ROW:
         copyRow((Row)srcNode, (Row)dstNode, status);
         break;
       case NodeType.CELL:
         copyCell((Cell)srcNode, (Cell)dstNode, status);
         break;
       case NodeType.STRUCTURED_DOCUMENT_TAG:
         copyStructuredTag((StructuredDocumentTag)srcNode, (StructuredDocumentTag)dstNode, status);
         break;
       case NodeType.RUN:
         copyRunText((Run)srcNode, (Run)dstNode, status);
         break;
     }
   }

   private void copySection(Section srcSection, Section dstSection, int status) throws Exception
   {
     if (srcSection.isFirstSection() || srcSection.getSectPr().hasAttr(2200))
       numberingOffset = srcSection.getSectPr().getPageStartingNumber() - layoutCollector.getStartPageIndex(srcSection);

     if (status == NODE_IN_IGNORED_PAGE)
         return;

     if (dstSection.isFirstSection())
     {
       int restartPageNumber = numberingOffset + rangeStart;
       dstSection.getSectPr().setAttr(2050, true);
       dstSection.getSectPr().setAttr(2200, restartPageNumber);
     }

     copyHeadersFooters(srcSection, dstSection);
   }

   private void copyHeadersFooters(Section srcSection, Section dstSection) throws Exception
   {
     for (int headerFooterType : HeaderFooterType.getValues())
     {
       // Get the relevant source header/footer for the section being copied.
       HeaderFooter srcHeaderFooter = findHeaderFooter(srcSection, headerFooterType);
       HeaderFooter actualSrcHeaderFooter = srcSection.getHeadersFooters().getByHeaderFooterType(headerFooterType);
       HeaderFooter actualDstHeaderFooter = dstSection.getHeadersFooters().getByHeaderFooterType(headerFooterType);

       boolean copyHeader = (actualSrcHeaderFooter != null && !actualSrcHeaderFooter.isLinkedToPrevious() && !srcSection.isFirstSection());

       if (((dstSection.isFirstSection() && srcHeaderFooter != null) || copyHeader) && actualDstHeaderFooter == null)
         copyHeaderFooter(srcHeaderFooter, dstSection, headerFooterType);
     }

     if (layoutCollector.getStartPageIndex(srcSection) < rangeStart)
     {
       // The section starts before the extracted range, so its first page is not part of the result.
       dstSection.getSectPr().setDifferentFirstPageHeaderFooter(false);
     }
   }

   private void copyHeaderFooter(HeaderFooter srcHeaderFooter, Section dstSection, int headerFooterType) throws Exception
   {
     HeaderFooter hf = new HeaderFooter(dstSection.getDocument(), headerFooterType);

     for (Node node : srcHeaderFooter.getChildNodes())
        cloneNodeInto(node, hf, true);

     dstSection.appendChild(hf);
   }

   private static HeaderFooter findHeaderFooter(Section section, int headerFooterType)
   {
     while (section != null)
     {
       if (section.getHeadersFooters().getByHeaderFooterType(headerFooterType) != null)
         return section.getHeadersFooters().getByHeaderFooterType(headerFooterType);
       section = (Section)section.getPreviousSibling();
     }
     return null;
   }

   /**
    * Keeps only the text of a run that falls on the pages in the extracted range.
    */
   private void copyRunText(Run srcRun, Run dstRun, int status) throws Exception
   {
     // Only runs that spill over multiple pages need splitting
     if (status != NODE_SPANS_PAGES_OK)
         return;

     ArrayList<Integer> indices = layoutCollector.getIndexList(srcRun);
     StringBuilder outputText = new StringBuilder();

     if (indices.size() == 0)
         return;

     int pageIndexRunStart = layoutCollector.getStartPageIndex(srcRun);
     int pageIndexRunEnd = layoutCollector.getEndPageIndex(srcRun);

     // loop over the pages in the extracted range
     for (int i = rangeStart; i <= rangeEnd; i++)
     {
       if (i >= pageIndexRunStart && i <= pageIndexRunEnd)
       {
         // get the starting index into the string
         int startRunIndex = (i == pageIndexRunStart) ? 0 : indices.get(i - pageIndexRunStart - 1);
         // get the ending index into the string
         int endRunIndex = (i == pageIndexRunEnd) ? srcRun.getText().length() : indices.get(i - pageIndexRunStart);
         // get a substring for the range
         int runLength = endRunIndex - startRunIndex;
         String subString = srcRun.getText().substring(startRunIndex, (startRunIndex) + (runLength));
         CollectionUtil.append(outputText, subString);
       }
     }

     // Drop a trailing paragraph break.
     if (outputText.substring(outputText.length() - 1, (outputText.length() - 1) + (1)).equals("\r"))
         outputText.setLength(outputText.length() - 1);

     dstRun.setText(outputText.toString());
   }

   /**
    * Tracks that a node has a table style.
    *
    * @param srcTable The node from the source document.
    * @param status The status of the node being added to the document.
    */
   private void trackTableStyle(Table srcTable, int status)
   {
     if (status == NODE_SPANS_PAGES_OK && srcTable.getStyle() != null &&
       ((TableStyle)srcTable.getStyle()).hasTableFormatting())
       styledTableNodes.add(srcTable);
   }

   private void copyRow(Row srcRow, Row dstRow, int status) throws Exception
   {
     Table parentTable = srcRow.getParentTable();
     Table currentTable = (Table)currentParent();

     int tableStatus = classifyNodePages(parentTable);

     // Copy the whole table's formatting for special cases only.
     if (tableStatus != NODE_SPANS_PAGES_OK)
         return;

     if (status == NODE_IN_IGNORED_PAGE && srcRow.getRowFormat().getHeadingFormat())  // Repeat heading rows from ignored pages.
     {
       cloneNodeInto(srcRow, currentTable, true);
     }
     else
     {
       if (!parentTable.getFirstRow().getRowFormat().getHeadingFormat())
       {
         // If the first row is partially displayed make its style unique.
         if (dstRow != null && dstRow.isFirstRow())
         {
           makeStyleUnique(currentTable);
         }
       }
     }
   }

   private void copyCell(Cell srcCell, Cell dstCell, int status) throws Exception
   {
     IntList2 list = (IntList2)srcCell.getParentRow().getParentTable().getTableFormat().get(5103);
     // Set the preferred width of the copied cell to the sum of the widths of the grid columns it covers.
     int total = 0;

     if (dstCell != null)
     {
       if (list != null)
       {
         for (int i = dstCell.getColumnIndex(); i < dstCell.getCellAttrs().getGridColumnEnd(); i++)
           total += list.get(i);

         if (total != 0)
           dstCell.getCellAttrs().setPreferredWidth(PreferredWidth.fromRawPoints(total));
       }
     }

     if (status != NODE_IN_IGNORED_PAGE)
       return;

     Row row = srcCell.getParentRow();

     int startPageIndex = layoutCollector.getStartPageIndex(row);
     int endPageIndex = layoutCollector.getEndPageIndex(row);

     // Copy the cell only if its row overlaps the range.
     if (endPageIndex >= rangeStart && startPageIndex <= rangeEnd)
     {
       // Clone the cell and copy the exact cell width for now.
       Cell dstCellCopy = (Cell)cloneNodeInto(srcCell, currentParent(), false);
       dstCellCopy.getCellAttrs().setPreferredWidth(PreferredWidth.fromRawPoints(dstCellCopy.getCellAttrs().getWidth()));
     }
   }

   private void copyParagraph(Paragraph srcPara, Paragraph dstPara, int status) throws Exception
   {
     if (status == NODE_IN_IGNORED_PAGE)
       return;

     if (dstPara == null)
       return;

     // If the paragraph begins before the extracted range, reset its spacing attributes.
     if (layoutCollector.getStartPageIndex(srcPara) < rangeStart)
     {
       dstPara.getParaPr().setAttr(1200, 0);
       dstPara.getParaPr().setAttr(1170, 0);
       dstPara.getParaPr().remove(1120);
       dstPara.getParaPr().remove(1110);
     }

     // If the paragraph ends in a page after the last page of the requested range, reset attribute 1220.
     if (layoutCollector.getEndPageIndex(srcPara) > rangeEnd && dstPara.hasChildNodes())
       dstPara.getParaPr().setAttr(1220, 0);

     if (pendingParagraph == null && layoutCollector.getStartPageIndex(srcPara) != 1)
     {
       dstPara.getParaPr().setAttr(1200, 0);
       pendingParagraph = dstPara;
     }

     // Update the list start value if this list item continues a previous list.
     if (srcPara.isListItem() && dstPara.isListItem())
     {
       for (int i = 0; i <= srcPara.getEffectiveListFormat(false).getListLevelNumber(); i++)
       {
         ListLevel level = dstPara.getListFormat().getList().getListLevels().get(i);

         if (!updatedListLevels.contains(level))
         {
           if (sourceDocument.getRevisionsView() == RevisionsView.FINAL && srcPara.getListLabel().getFinalListNumbers() != null)
             level.setStartAt(srcPara.getListLabel().getFinalListNumbers().getNumberAtLevel(i));

           if (sourceDocument.getRevisionsView() == RevisionsView.ORIGINAL && srcPara.getListLabel().getOriginalListNumbers() != null)
             level.setStartAt(srcPara.getListLabel().getOriginalListNumbers().getNumberAtLevel(i));

           updatedListLevels.add(level);
         }
       }
     }
   }

   private void copyStructuredTag(StructuredDocumentTag srcTag, StructuredDocumentTag dstTag, int status) throws Exception
   {
     if (status == NODE_IN_IGNORED_PAGE)
       return;

     // Handle the first paragraph of the tag like any other paragraph.
     if (srcTag.hasChildNodes() && srcTag.getFirstChild().getNodeType() == NodeType.PARAGRAPH)
       copyParagraph((Paragraph)srcTag.getFirstChild(), (Paragraph)dstTag.getFirstChild(), status);
   }

   private void copyFootnote(Footnote srcFootnote, Footnote dstFootnote, int status) throws Exception
   {
     pendingFootnotes.remove(srcFootnote);

     if (status == NODE_IN_REQUIRED_PAGE)
       if (classifyNodePages(srcFootnote.getFirstChild()) == NODE_IN_IGNORED_PAGE)
         if (!convertEndnoteToRun(srcFootnote, dstFootnote))
           appendEmptyParagraph(dstFootnote);

     for (Node footnote : pendingFootnotes)
     {
       if (footnote instanceof Footnote)
         return;
     }

     pendingFootnotes.clear();
   }

   private Node cloneNodeInto(Node srcNode, CompositeNode dstParent, boolean isDeep) throws Exception
   {
     Node newNode = srcNode.cloneInternal(isDeep, this);
     newNode.setDocumentFrom(dstParent.getDocument());
     dstParent.appendChild(newNode);
     return newNode;
   }

  /**
   * Called after a node has been copied.
   * Tracks the copies of nodes that belong to tracked tables.
   *
   * @param srcNode Source node.
   * @param dstNode The result of copying the source node.
   */
  @Override
  public final void afterNodeCopy(Node srcNode, Node dstNode)
  {
    // If this node or its parent is tracked we need to keep track of the copied nodes.
    boolean isStyledNode = false;

    switch (srcNode.getNodeType())
    {
      case NodeType.ROW:
        // A row is tracked when its table is tracked.
        isStyledNode = styledTableNodes.contains(((Row)srcNode).getParentTable());
        break;
      case NodeType.CELL:
      case NodeType.PARAGRAPH:
      case NodeType.RUN:
        isStyledNode = styledTableNodes.contains(srcNode.getParentNode());
        break;
    }

    if (isStyledNode)
    {
      if (srcNode.getNodeType() != NodeType.ROW)
        CollectionUtil.put(copiedNodes, dstNode, srcNode);
      if (srcNode.getNodeType() != NodeType.RUN)
        styledTableNodes.add(srcNode);
    }
  }

  private static void makeStyleUnique(Table table) throws Exception
  {
    TableStyle existingStyle = (TableStyle)table.getStyle();

    if (existingStyle == null)
      return;

    // Clone style and make it unique.
    TableStyle newTblStyle = (TableStyle)table.getDocument().getStyles().addCopy(existingStyle);
    newTblStyle.makeUnique();
    table.setStyle(newTblStyle);
  }

  /**
   * Checks if the layout cache is current and rebuilds the cache if it could be outdated.
   */
  private void ensureLayoutCurrent() throws Exception
  {
    if (sourceDocument.getChangeCount() != cachedLayoutVersion)
    {
      sourceDocument.clearPageLayout();
      layoutCollector.clear();
      sourceDocument.updatePageLayout();
      cachedLayoutVersion = sourceDocument.getChangeCount();
    }
  }

  private static void stripTrailingBreak(Document doc) throws Exception
  {
    // Removes a trailing page, line or column break from the last run of the last paragraph.
    Paragraph para = doc.getLastSection().getBody().getLastParagraph();

    // An empty end-of-section paragraph has no runs; use the previous paragraph in this case.
    if (para.isEndOfSection() && !para.hasChildNodes())
    {
      Paragraph previousPara = CollectionUtil.export(para.getPreviousSibling(), Paragraph.class);
      if (previousPara == null)
        return;
      else
        para = previousPara;
    }

    Run lastRun = para.getLastRun(false);
    if (lastRun == null)
      return;

    if (lastRun.getText().endsWith(ControlChar.PAGE_BREAK) ||
      lastRun.getText().endsWith(ControlChar.LINE_BREAK) ||
      lastRun.getText().endsWith(ControlChar.COLUMN_BREAK))
    {
      lastRun.setText(lastRun.getText().substring(0, 0 + (lastRun.getText().length() - 1)));
    }
  }


  private boolean hasFootnoteOnRange(CompositeNode note, int startPage, int endPage) throws Exception
  {
    int start = 0, end = 0;
    boolean foundfootnote = false;

    for (Node child : note.getChildNodes())
    {
        if (child instanceof CompositeNode)
        {
          start = layoutCollector.getStartPageIndex(child);
          end = layoutCollector.getEndPageIndex(child);

          boolean isvalid = hasFootnoteOnRange((CompositeNode)child, start, end);

          if (isvalid)
          {
            pendingFootnotes.add(child);
            foundfootnote = true;
          }

          // Record the note and check whether its content lies completely within the page range of the note.
          if ((note instanceof Footnote))
          {
            Footnote footnote = (Footnote)note;
            ArrayList collection = footnote.getFootnoteType() == FootnoteType.ENDNOTE ? footnotes : endnotes;
            CollectionUtil.addItem(collection, (Object)note);

            if (start <= endPage && end >= startPage && end <= endPage && start >= startPage)
              return false;
            return true;
          }
        }
    }

    return foundfootnote;
  }

  /// <summary>
  /// Copies the content of the notes in footnotes that start on an ignored page but continue into the range.
  /// </summary>
  private void processFootnotes(Document dstDoc) throws Exception
  {
    if (footnotes.size() == 0)
      return;

    if (dstDoc.getLastSection() == null)
      cloneNodeInto(sourceDocument.getLastSection(), dstDoc, false);
    if (dstDoc.getLastSection().getBody() == null)
      cloneNodeInto(sourceDocument.getLastSection().getBody(), dstDoc.getLastSection(), false);

    Paragraph para;
    int headerStatus = 0;

    int currentPageFootnote = 1;
    Footnote headerDstFootnote = null;

    int status = 0;

    for (Node n : footnotes)
    {
      headerDstFootnote = null;
      Footnote currentFootnote = (Footnote)n;

      headerStatus = classifyNodePages(currentFootnote);

      for (Paragraph p : currentFootnote.getParagraphs())
      {
        status = classifyNodePages(p);

        boolean addInHeader = (headerStatus == NODE_IN_IGNORED_PAGE);

        if (addInHeader && status != NODE_IN_IGNORED_PAGE)
        {
          if (headerDstFootnote == null)
          {
            para = dstDoc.getFirstSection().getBody().getFirstParagraph();
            if (para == null)
              para = appendEmptyParagraph(dstDoc.getFirstSection().getBody());
            headerDstFootnote = appendFootnote(FootnoteType.ENDNOTE, para);
          }

          nodeStack.push(headerDstFootnote);
          copyNode(p);
          nodeStack.pop();
        }
      }

      if (headerDstFootnote == null && headerStatus == NODE_IN_IGNORED_PAGE && layoutCollector.getStartPageIndex(currentFootnote) < rangeStart)
        currentPageFootnote += 1;
    }

    // Adjust endnote options so the first note has the proper starting number.
    if (currentPageFootnote > 1)
      dstDoc.getEndnoteOptions().setStartNumber(currentPageFootnote);

    int eindex = layoutCollector.getEndPageIndex(sourceDocument);

    if (footnotes.size() > 0 && this.rangeStart > eindex)
    {
      addContinuationMarker(dstDoc);
    }
  }

  /// <summary>
  /// Copies the content of the notes in endnotes that start on an ignored page but continue into the range.
  /// </summary>
  private void processEndnotes(Document dstDoc) throws Exception
  {
    if (endnotes.size() == 0)
        return;

    Paragraph para;
    int headerStatus = 0;
    int status = 0;
    Footnote headerDstFootnote = null;
    boolean headerStartSet = false;

    for (Node n : endnotes)
    {
      headerDstFootnote = null;
      Footnote currentEndnote = (Footnote)n;

      headerStatus = classifyNodePages(currentEndnote);

      for (Paragraph p : currentEndnote.getParagraphs())
      {
        status = classifyNodePages(p);

        // For the first note inside the range, set the start number.
        if (!headerStartSet && headerStatus == NODE_IN_REQUIRED_PAGE)
        {
          // Adjust footnote options so that the first note has the proper starting number.
          dstDoc.getFootnoteOptions().setStartNumber(dstDoc.getFootnoteOptions().getStartNumber() + endnotes.indexOf(currentEndnote));
          headerStartSet = true;
        }

        if (headerStatus == NODE_IN_IGNORED_PAGE && status == NODE_SPANS_PAGES_OK)
        {
          if (headerDstFootnote == null)
          {
            para = dstDoc.getFirstSection().getBody().getFirstParagraph();
            if (para == null)
                para = appendEmptyParagraph(dstDoc.getFirstSection().getBody());

            headerDstFootnote = appendFootnote(FootnoteType.FOOTNOTE, para);
          }

          nodeStack.push(headerDstFootnote);
          copyNode(p);
          nodeStack.pop();
        }
      }
    }
  }

  private static void addContinuationMarker(Document dstDoc) throws Exception
  {
    // Replace the content of separator 3 with a single special character.
    if (dstDoc.getContentControlHolder().getSeparator(3) == null)
      return;

    Paragraph separator = (Paragraph)dstDoc.getContentControlHolder().getSeparator(3).getFirstChild();
    separator.removeAllChildren();
    separator.appendChild(new SpecialChar(dstDoc, '\u0004', new RunProperties2()));
  }

  /// <summary>
  /// Converts an endnote to a Run with its number as content.
  /// </summary>
  /// <param name="endnote">The source endnote.</param>
  /// <param name="para">The copied endnote to replace.</param>
  private boolean convertEndnoteToRun(Footnote endnote, Footnote para) throws Exception
  {
    if (endnote.getFootnoteType() != FootnoteType.ENDNOTE)
      return false;

    int index = footnotes.indexOf(endnote) + sourceDocument.getEndnoteOptions().getStartNumber();

    switch (sourceDocument.getEndnoteOptions().getNumberStyle())
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        Run run = new Run(para.getDocument());
        run.setRunPr(para.getRunPr());
        run.setText(NumberFormats.formatNumber(index, sourceDocument.getEndnoteOptions().getNumberStyle(), false));

        para.getParentNode().appendChild(run);
        para.remove();
        break;
      default:
        return false;
    }

    return true;
  }

  /**
   * Applies the formatting of the recorded source nodes to their copies.
   */
  private void applyRecordedFormatting()
  {
    for (Node node : copiedNodes.keySet())
    {
      switch (node.getNodeType())
      {
        case NodeType.PARAGRAPH:
          Paragraph dstPara = (Paragraph)node;
          Paragraph srcPara = (Paragraph)copiedNodes.get(dstPara);

          // Apply the same paragraph properties from the original paragraph.
          ParagraphProperties2 para = srcPara.collectParaPr(4);
          dstPara.getParaPr().copyTo(para);
          dstPara.setParaPr(para);

          // Apply the same run properties from the original paragraph to the end of paragraph mark.
          RunProperties2 srcRunPrTwo = srcPara.collectRunPr(64);
          dstPara.getParagraphBreakRunPr().copyTo(srcRunPrTwo);
          dstPara.setParagraphBreakRunPr(srcRunPrTwo);

          break;
        case NodeType.RUN:
          Run dstRun = (Run)node;
          Run srcRun = (Run)copiedNodes.get(dstRun);

          RunProperties2 srcRunPr = NodeUtils.export(srcRun, 0);

          // Apply the same run properties from the original run.
          dstRun.getRunPr().copyTo(srcRunPr);
          dstRun.setRunPr(srcRunPr);
          break;
        case NodeType.CELL:
          Cell dstCell = (Cell)node;
          Cell srcCell = (Cell)copiedNodes.get(dstCell);

          CellFormat3 cellFormat = srcCell.collectCellAttrs(true);

          // Apply the same cell properties from the original cell.
          dstCell.getCellAttrs().copyTo((AttrCollection)cellFormat);
          dstCell.setCellAttrs(cellFormat);
          break;
      }
    }
  }

  /**
   * Creates a new empty paragraph in the dstDoc.
   *
   * @param node The parent node of the new paragraph.
   * @return The appended paragraph.
   */
  private static Paragraph appendEmptyParagraph(CompositeNode node) throws Exception
  {
    Paragraph para = new Paragraph(node.getDocument());
    final int noPoints = 0;
    para.getParagraphBreakRunPr().setSize(noPoints);
    para.getParagraphBreakRunPr().setSizeBi(noPoints);
    node.appendChild(para);
    return para;
  }

  /**
   * Creates a new footnote in the extraction.
   *
   * @param footnoteType The footnote type.
   * @param composite The parent node of the new footnote.
   * @return The appended footnote.
   */
  private static Footnote appendFootnote(int footnoteType, CompositeNode composite) throws Exception
  {
    Footnote footnote = new Footnote(composite.getDocument(), footnoteType);

    final int noPoints = 0;
    footnote.getRunPr().setSize(noPoints);
    footnote.getRunPr().setSizeBi(noPoints);

    composite.appendChild(footnote);

    return footnote;
  }

   /// <summary>
   /// Gets the number of pages a document has.
   /// </summary>
   /// <value>The page count.</value>
   private int getPageCount() throws Exception
   {
     ensureLayoutCurrent();
     return sourceDocument.getPageCount();
   }

   private CompositeNode currentParent()
   {
     return nodeStack.peek();
   }

   private static final int NODE_IN_REQUIRED_PAGE = 0; // Node is in the extracted range.
   private static final int NODE_IN_IGNORED_PAGE = 1; // Node is outside the extracted range.
   private static final int NODE_SPANS_PAGES_OK = 2; // Node partly overlaps the extracted range.

   private ObjectStack<CompositeNode> nodeStack = new ObjectStack<>();
   private int rangeStart = -1;
   private int rangeEnd = -1;
   private Document sourceDocument;
   private int cachedLayoutVersion;
   private int numberingOffset = 1;
   private Paragraph pendingParagraph;
   private Node currentNode;

   /// <summary>
   /// The list levels that have been updated during the extraction.
   /// </summary>
   private UniqueSet<ListLevel> updatedListLevels = new UniqueSet<ListLevel>();
   /// <summary>
   /// Composite nodes found to contain notes that need their body processed
   /// </summary>
   private UniqueSet<Node> pendingFootnotes = new UniqueSet<Node>();
   /// <summary>
   /// Tracked tables with styles and the nodes copied inside them
   /// </summary>
   private UniqueSet<Node> styledTableNodes = new UniqueSet<Node>();
   /// <summary>
   /// Notes of type FootnoteType.FOOTNOTE in the whole document
   /// </summary>
   private ArrayList<Node> endnotes = new ArrayList<Node>();
   /// <summary>
   /// Notes of type FootnoteType.ENDNOTE in the whole document
   /// </summary>
   private ArrayList<Node> footnotes = new ArrayList<Node>();
   /// <summary>
   /// Maps the copied nodes to their source nodes
   /// </summary>
   private HashMap<Node, Node> copiedNodes = new HashMap<Node, Node>();

   private LayoutCollector layoutCollector;
}
