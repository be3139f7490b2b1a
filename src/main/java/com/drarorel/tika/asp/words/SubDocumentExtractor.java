package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class SubDocumentExtractor implements NodePairListener {
    SubDocumentExtractor(Document document) throws Exception {
        sourceDocument = document;
        layoutCollector = new LayoutCollector(document);
        layoutCollector.getStartPageIndex(document);
        layoutVersion = sourceDocument.getModificationCount();
    }

    // return the extracted Document
    final Document extractPages(int startIndex, int endIndex) throws Exception {
        refreshLayout();
        processedListLevels.clear();
        pendingFootnotes.clear();
        endnotes.clear();
        footnotes.clear();
        tableStyleNodes.clear();
        replacementNodes.clear();

        if (startIndex > endIndex || startIndex <= 0) throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: startIndex");
        if (endIndex > getPageCount()) throw new IllegalArgumentException("Page index is out of range.\r\nParameter name: endIndex");

        Document document = (Document)sourceDocument.deepClone(false);
        startPage = startIndex;
        endPage = endIndex;
        pendingParagraph = null;

        // collect footnotes 
        collectFootnotes(sourceDocument, 0, getPageCount());

        // copy nodes which cross the target range
        nodeStack.push(document);
        for (Iterator curChild$iterator = sourceDocument.getChildNodes().iterator(); curChild$iterator.hasNext(); ) {
            copyNode((Node) curChild$iterator.next());
        }

        // remove unnecessary section
        while (document.getSections().getCount() > 1 && document.getLastSection().getBody().getChildNodes(NodeType.PARAGRAPH, true).getCount() == 0) {
            document.getLastSection().remove();
        }

        // copy footnotes 
        copyFootnotes(document);

        // copy endnotes 
        copyEndnotes(document);

        if (document.getLastSection() != null && document.getLastSection().getBody().getLastChild() != null && document.getLastSection().getBody().getLastChild().getNodeType() == NodeType.TABLE) {
            appendEmptyParagraph(document.getLastSection().getBody());
        }

        document.ensureMinimum();

        Paragraph paragraph = document.getLastSection().getBody().getLastParagraph();
        if (paragraph.getParagraphFormat().getNoSpaceBetweenParagraphsOfSameStyle()) {
            paragraph.getParagraphFormat().setSpaceAfter(0.0D);
        }

        if (currentNode != null) {
            // handle page break issue caused by extraction
            int currentStartPage = layoutCollector.getStartPageIndex(this.currentNode);
            int currentEndPage = layoutCollector.getEndPageIndex(this.currentNode);
            if (currentStartPage == this.endPage || currentEndPage > this.endPage) {
                trimTrailingBreak(document);
            }
        }

        // apply replacements
        applyReplacements();

        // process fields in headers, footers
        for (HeaderFooter headerFooter : document.getFirstSection().getHeadersFooters()) {
            FieldRangeScanner.extractNodeRange(new CursorRange(headerFooter, headerFooter), new FieldTypeFilter());
        }

        return document;
    }

    static final class FieldTypeFilter implements FieldCharChecker {
        @Override
        public final boolean accept(FieldChar fieldChar) {
            final int fieldType = fieldChar.getFieldType();
            if (fieldType != 26 && fieldType != 10) {
                return false;
            }
            return true;
        }
    }

    // Clones the specified node and appends it to the end of the current node path being built.
    // A node lying completely inside the target pages is cloned together with its children. A node that only
    // intersects the target pages is cloned without children, and its children are then processed one by one.
    private void copyNode(Node node) throws Exception {
        final int relation = getPageRelation(node);

        Node clone = null;
        boolean isFootnote = pendingFootnotes.contains(node);
        if (relation != 1) {
            final boolean isImportChildren = (relation == 0) && !isFootnote;
            clone = appendClone(node, this.currentParent(), isImportChildren);
            this.currentNode = node;
        }

        copyContent(node, clone, relation);

        // If the relation of the node and the page range of target is intersected
        // or the node is footnote, then we need to recursively copy its children.
        if (node.isComposite() && (relation == 0 && isFootnote || relation == 2)) {
            this.nodeStack.push((CompositeNode) clone);
            for (Iterator curChild$iterator = ((CompositeNode) node).getChildNodes().iterator(); curChild$iterator.hasNext(); ) {
                copyNode((Node) curChild$iterator.next());
            }
            this.nodeStack.pop();
        }
    }

    // get the page relation of the node and the target page range, possible values include
    // 0: The node is completely in the target page range.
    // 1: The node out of the target page range
    // 2: The node has intersection with the target page range.
    private int getPageRelation(Node node) throws Exception {
        int nodeBegin = layoutCollector.getStartPageIndex(node);
        int nodeEnd = layoutCollector.getEndPageIndex(node);
        if (nodeBegin >= startPage && nodeEnd <= endPage) return 0;
        if (nodeBegin < startPage && nodeEnd < startPage || nodeBegin > endPage && nodeEnd > endPage) return 1;
        return 2;
    }

    // some operations may needed when copying the child content of the specified node to target node
    private void copyContent(Node source, Node target, int relation) throws Exception {
        switch (source.getNodeType()) {
            case NodeType.FOOTNOTE:
                copyFootnote((Footnote) source, (Footnote) target, relation);
                return;

            case NodeType.SECTION:
                copySection((Section) source, (Section) target, relation);
                return;

            case NodeType.STRUCTURED_DOCUMENT_TAG:
                copyStructuredTag((StructuredDocumentTag) source, (StructuredDocumentTag) target, relation);
                return;

            case NodeType.PARAGRAPH:
                copyParagraph((Paragraph) source, (Paragraph) target, relation);
                return;

            case NodeType.TABLE:
                registerTableStyle((Table) source, relation);
                return;

            case NodeType.ROW:
                copyRow((Row) source, (Row) target, relation);
                return;

            case NodeType.CELL:
                copyCell((Cell) source, (Cell) target, relation);
                return;

            case NodeType.RUN:
                copyRunText((Run) source, (Run) target, relation);
                return;
        }
    }

    private void copySection(Section sourceSection, Section targetSection, int relation) throws Exception {
        if (sourceSection.isFirstSection() || sourceSection.getSectionProperties().containsKey(2200)) {
            this.pageNumberOffset = sourceSection.getSectionProperties().getPageStartingNumber() - layoutCollector.getStartPageIndex(sourceSection);
        }

        if (relation == 1) return;

        if (targetSection.isFirstSection()) {
            int pageStartingNumber = this.pageNumberOffset + startPage;
            targetSection.getSectionProperties().set(2050, Boolean.TRUE);
            targetSection.getSectionProperties().set(2200, pageStartingNumber);
        }
        copyHeadersFooters(sourceSection, targetSection);
    }

    private void copyHeadersFooters(Section source, Section target) throws Exception {
        for (int headerFooterType : HeaderFooterType.getValues()) {
            HeaderFooter parentHeaderFooter = findHeaderFooter(source, headerFooterType);
            HeaderFooter sourceHeaderFooter = source.getHeadersFooters().getByHeaderFooterType(headerFooterType);
            HeaderFooter targetHeaderFooter = target.getHeadersFooters().getByHeaderFooterType(headerFooterType);
            boolean canCopy = sourceHeaderFooter != null && !sourceHeaderFooter.isLinkedToPrevious() && !source.isFirstSection();

            if ((target.isFirstSection() && parentHeaderFooter != null || canCopy) && targetHeaderFooter == null)
                copyHeaderFooter(parentHeaderFooter, target, headerFooterType);
        }
        if (layoutCollector.getStartPageIndex(source) < startPage) {
            target.getSectionProperties().setDifferentFirstPageHeaderFooter(false);
        }
    }

    private void copyHeaderFooter(HeaderFooter sourceHeaderFooter, Section target, int headerFooterType) throws Exception {
        HeaderFooter headerFooter = new HeaderFooter(target.getDocument(), headerFooterType);
        for (Iterator node$iterator = sourceHeaderFooter.getChildNodes().iterator(); node$iterator.hasNext(); ) {
            Node node = (Node) node$iterator.next();
            appendClone(node, headerFooter, true);
        }
        target.appendChild(headerFooter);
    }

    private static HeaderFooter findHeaderFooter(Section section, int headerFooterType) {
        for (; section != null; section = (Section) section.getPreviousSibling())
            if (section.getHeadersFooters().getByHeaderFooterType(headerFooterType) != null)
                return section.getHeadersFooters().getByHeaderFooterType(headerFooterType);
        return null;
    }

    // keep only the part of the run's text that lies on the target pages
    private void copyRunText(Run sourceRun, Run targetRun, int relation) throws Exception {
        if (relation != 2) return;

        ArrayList indexList = layoutCollector.getIndexList(sourceRun);
        StringBuilder text = new StringBuilder();
        if (indexList.size() == 0) return;

        int startPage = layoutCollector.getStartPageIndex(sourceRun);
        int endPage = layoutCollector.getEndPageIndex(sourceRun);
        for (int index = this.startPage; index <= this.endPage; index++)
            if (index >= startPage && index <= endPage) {
                final int startIndex = index == startPage ? 0 : ((Integer) indexList.get(index - startPage - 1)).intValue();
                final int length = (index == endPage ? sourceRun.getText().length() : ((Integer) indexList.get(index - startPage)).intValue()) - startIndex;
                NodeUtils.append(text, sourceRun.getText().substring(startIndex, startIndex + length));
            }

        if (text.substring(text.length() - 1, text.length() - 1 + 1).equals("\r"))
            text.setLength(text.length() - 1);

        targetRun.setText(text.toString());
    }

    private void registerTableStyle(Table table, int relation) {
        if (relation != 2) return;
        if (table.getStyle() != null && ((TableStyle) table.getStyle()).hasConditionalStyles())
            this.tableStyleNodes.add(table);
    }

    private void copyRow(Row sourceRow, Row targetRow, int relation) throws Exception {
        Table sourceTable = sourceRow.getParentTable();
        Table targetTable = (Table) this.currentParent();

        if (getPageRelation(sourceTable) != 2) return;

        if (relation == 1 && sourceRow.getRowFormat().getHeadingFormat()) {
            appendClone(sourceRow, targetTable, true);
            return;
        }
        if (!sourceTable.getFirstRow().getRowFormat().getHeadingFormat() && targetRow != null && targetRow.isFirstRow())
            copyTableStyle(targetTable);
    }

    private void copyCell(Cell sourceCell, Cell targetCell, int relation) throws Exception {
        // calculate the preferred cell width
        IntList2 intList2 = (IntList2) sourceCell.getParentRow().getParentTable().getTableFormat().get(5103);
        if (targetCell != null && intList2 != null) {
            int width = 0;
            for (int i = targetCell.getCellIndexInRow(); i < targetCell.getCellIndexInRow() + targetCell.getCellAttributes().getGridSpan(); i++)
                width += intList2.get(i);
            if (width != 0) {
                targetCell.getCellAttributes().setPreferredWidth(PreferredWidth.fromRawPoints(width));
            }
        }

        if (relation != 1) return;

        Row sourceRow = sourceCell.getParentRow();
        int row_start_page = layoutCollector.getStartPageIndex(sourceRow);
        int row_end_page = layoutCollector.getEndPageIndex(sourceRow);
        if (row_end_page < startPage || row_start_page > endPage) return;

        sourceCell = (Cell) appendClone(sourceCell, this.currentParent(), false);

        // calculate the preferred cell width
        sourceCell.getCellAttributes().setPreferredWidth(PreferredWidth.fromRawPoints(sourceCell.getCellAttributes().getWidth()));
    }

    private void copyParagraph(Paragraph sourceParagraph, Paragraph targetParagraph, int relation) throws Exception {
        if (relation == 1) return;
        if (targetParagraph == null) return;

        if (layoutCollector.getStartPageIndex(sourceParagraph) < startPage) {
            targetParagraph.getParagraphProperties().setLocal(1200, Integer.valueOf(0));
            targetParagraph.getParagraphProperties().setLocal(1170, Integer.valueOf(0));
            targetParagraph.getParagraphProperties().remove(1120);
            targetParagraph.getParagraphProperties().remove(1110);
        }
        if (layoutCollector.getEndPageIndex(sourceParagraph) > endPage && targetParagraph.hasChildNodes())
            targetParagraph.getParagraphProperties().setLocal(1220, Integer.valueOf(0));
        if (this.pendingParagraph == null && layoutCollector.getStartPageIndex(sourceParagraph) != 1) {
            targetParagraph.getParagraphProperties().setLocal(1200, Integer.valueOf(0));
            this.pendingParagraph = targetParagraph;
        }

        if (!sourceParagraph.isListItem() || !targetParagraph.isListItem()) return;
        for (int i = 0; i <= sourceParagraph.getListLevel(false).getLevelIndex(); i++) {
            ListLevel targetListLevel = targetParagraph.getListFormat().getList().getListLevels().get(i);
            if (!this.processedListLevels.contains(targetListLevel)) {
                if (sourceDocument.getRevisionsView() == 1 && sourceParagraph.getListLabel().getRevisionLabelList() != null)
                    targetListLevel.setStartAt(sourceParagraph.getListLabel().getRevisionLabelList().getNumber(i));
                if (sourceDocument.getRevisionsView() == 0 && sourceParagraph.getListLabel().getLabelList() != null)
                    targetListLevel.setStartAt(sourceParagraph.getListLabel().getLabelList().getNumber(i));
                this.processedListLevels.add(targetListLevel);
            }
        }
    }

    private void copyStructuredTag(StructuredDocumentTag sourceStructuredTag, StructuredDocumentTag targetStructuredTag, int relation) throws Exception {
        if (relation == 1) return;
        if (sourceStructuredTag.hasChildNodes() && sourceStructuredTag.getFirstChild().getNodeType() == NodeType.PARAGRAPH)
            copyParagraph((Paragraph) sourceStructuredTag.getFirstChild(), (Paragraph) targetStructuredTag.getFirstChild(), relation);
    }

    private void copyFootnote(Footnote sourceFootnote, Footnote targetFootnote, int relation) throws Exception {
        this.pendingFootnotes.remove(sourceFootnote);
        if (relation == 0 && getPageRelation(sourceFootnote.getFirstChild()) == 1 && !renumberFootnote(sourceFootnote, targetFootnote))
            appendEmptyParagraph(targetFootnote);

        // the pending nodes are kept while footnotes are still among them
        for (Node curNode : pendingFootnotes)
            if (curNode instanceof Footnote) return;
        pendingFootnotes.clear();
    }

    private Node appendClone(Node node, CompositeNode target, boolean isImportChildren) throws Exception {
        Node cloneNode = node.deepCloneWith(isImportChildren, this);
        cloneNode.setDocument(target.getDocument());
        target.appendChild(cloneNode);
        return cloneNode;
    }

    @Override
    public final void onNodeCloned(Node source, Node target) {
        boolean isCloneStyle = false;

        switch (source.getNodeType()) {
            case NodeType.RUN:
            case NodeType.PARAGRAPH:
            case NodeType.CELL:
                isCloneStyle = this.tableStyleNodes.contains(source.getParentNode());
                break;
            case NodeType.ROW:
                isCloneStyle = this.tableStyleNodes.contains(((Row) source).getParentTable());
                break;
        }

        if (isCloneStyle) {
            if (source.getNodeType() != NodeType.ROW) NodeUtils.put(this.replacementNodes, target, source);
            if (source.getNodeType() != NodeType.RUN) this.tableStyleNodes.add(source);
        }
    }

    private static void copyTableStyle(Table targetTable) throws Exception {
        TableStyle tableStyle = (TableStyle) targetTable.getStyle();
        if (tableStyle == null) return;
        tableStyle = (TableStyle) targetTable.getDocument().getStyles().addCopy(tableStyle);
        tableStyle.resetFirstRowStyle();
        targetTable.setStyle(tableStyle);
    }

    private void refreshLayout() throws Exception {
        if (sourceDocument.getModificationCount() != this.layoutVersion) {
            sourceDocument.clearPageLayout();
            this.layoutCollector.clear();
            sourceDocument.updatePageLayout();
            this.layoutVersion = sourceDocument.getModificationCount();
        }
    }

    private static void trimTrailingBreak(Document document) throws Exception {
        Paragraph lastParagraph = document.getLastSection().getBody().getLastParagraph();
        if (lastParagraph.isEndOfSection() && !lastParagraph.hasChildNodes())
            lastParagraph = NodeUtils.cast(lastParagraph.getPreviousSibling(), Paragraph.class);
        if (lastParagraph == null) return;
        Run lastRun = lastParagraph.getLastRun();
        if (lastRun == null) return;
        if (lastRun.getText().endsWith(ControlChar.PAGE_BREAK) || lastRun.getText().endsWith(ControlChar.LINE_BREAK) || lastRun.getText().endsWith(ControlChar.COLUMN_BREAK))
            lastRun.setText(lastRun.getText().substring(0, 0 + (lastRun.getText().length() - 1)));
    }

    private boolean collectFootnotes(CompositeNode node, int min, int max) throws Exception {
        boolean hasFootnote = false;
        for (Iterator childNode$iterator = node.getChildNodes().iterator(); childNode$iterator.hasNext(); ) {
            Node childNode = (Node) childNode$iterator.next();
            if (childNode instanceof CompositeNode) {
                CompositeNode composite = (CompositeNode) childNode;
                int composite_start_page = layoutCollector.getStartPageIndex(composite);
                int composite_end_page = layoutCollector.getEndPageIndex((Node) composite);
                if (collectFootnotes(composite, composite_start_page, composite_end_page)) {
                    pendingFootnotes.add(composite);
                    hasFootnote = true;
                }

                // register the footnote and report whether its content leaves the footnote's own pages
                if (node instanceof Footnote) {
                    Footnote footnote = (Footnote) node;
                    ArrayList footnote_list = (footnote.getFootnoteType() == FootnoteType.ENDNOTE) ? this.endnotes : this.footnotes;
                    NodeUtils.add(footnote_list, (Object) node);
                    return (composite_start_page > max || composite_end_page < min || composite_end_page > max || composite_start_page < min);
                }
            }
        }
        return hasFootnote;
    }

    private void copyEndnotes(Document document) throws Exception {
        if (this.endnotes.size() == 0) return;
        if (document.getLastSection() == null) appendClone(this.sourceDocument.getLastSection(), (CompositeNode) document, false);
        if (document.getLastSection().getBody() == null) appendClone((Node) this.sourceDocument.getLastSection().getBody(), (CompositeNode) document.getLastSection(), false);

        Footnote targetResult = null;
        int startNum = 1;
        for (Node curNode : this.endnotes) {
            targetResult = null;
            Footnote footnote = (Footnote) curNode;
            final int footnoteRelation = getPageRelation(footnote);
            for (Paragraph paragraph : footnote.getParagraphs()) {
                final int paragraphRelation = getPageRelation(paragraph);
                if (footnoteRelation == 1 && paragraphRelation != 1) {
                    if (targetResult == null) {
                        Paragraph targetParagraph = document.getFirstSection().getBody().getFirstParagraph();
                        if (targetParagraph == null) targetParagraph = appendEmptyParagraph(document.getFirstSection().getBody());
                        targetResult = appendFootnote(1, targetParagraph);
                    }

                    this.nodeStack.push(targetResult);
                    copyNode(paragraph);
                    this.nodeStack.pop();
                }
            }
            if (targetResult == null && footnoteRelation == 1 && layoutCollector.getStartPageIndex(footnote) < startPage)
                ++startNum;
        }

        if (startNum > 1)
            document.getEndnoteOptions().setStartNumber(startNum);
        final int endIndex = layoutCollector.getEndPageIndex(sourceDocument);
        if (this.endnotes.size() > 0 && startPage > endIndex)
            SubDocumentExtractor.addFootnoteMarker(document);

    }

    private void copyFootnotes(Document document) throws Exception {
        if (this.footnotes.size() == 0) return;

        boolean numberSet = false;
        for (Node curNode : footnotes) {
            Footnote footnote = (Footnote) curNode;
            Footnote targetResult = null;
            final int footnoteRelation = getPageRelation(footnote);

            for (Paragraph paragraph : footnote.getParagraphs()) {
                int paragraphRelation = getPageRelation(paragraph);

                if (!numberSet && footnoteRelation == 0) {
                    document.getFootnoteOptions().setStartNumber(document.getFootnoteOptions().getStartNumber() + this.footnotes.indexOf(footnote));
                    numberSet = true;
                }
                if (footnoteRelation == 1 && paragraphRelation == 2) {
                    if (targetResult == null) {
                        Paragraph targetParagraph = document.getFirstSection().getBody().getFirstParagraph();
                        if (targetParagraph == null) targetParagraph = appendEmptyParagraph(document.getFirstSection().getBody());
                        targetResult = appendFootnote(0, targetParagraph);
                    }

                    this.nodeStack.push(targetResult);
                    copyNode(paragraph);
                    this.nodeStack.pop();
                }
            }
        }
    }

    private static void addFootnoteMarker(Document document) throws Exception {
        if (document.getFootnoteSeparators().get(3) == null) return;
        Paragraph paragraph = (Paragraph) document.getFootnoteSeparators().get(3).getFirstChild();
        paragraph.removeAllChildren();
        SpecialChar specialChar = new SpecialChar(document, '\u0004', new RunAttrCollection());
        paragraph.appendChild(specialChar);
    }

    private boolean renumberFootnote(Footnote sourceFootnote, Footnote targetFootnote) throws Exception {
        if (sourceFootnote.getFootnoteType() != FootnoteType.ENDNOTE) return false;
        int num = this.endnotes.indexOf(sourceFootnote) + sourceDocument.getEndnoteOptions().getStartNumber();
        switch (sourceDocument.getEndnoteOptions().getNumberStyle()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                Run run = new Run(targetFootnote.getDocument());
                run.setRunProperties(targetFootnote.getRunProperties());
                run.setText(NumberFormatter.formatNumber(num, sourceDocument.getEndnoteOptions().getNumberStyle(), false));
                targetFootnote.getParentNode().appendChild(run);
                targetFootnote.remove();
                return true;
        }
        return false;
    }

    private void applyReplacements() {
        Iterator iter = this.replacementNodes.keySet().iterator();
        Node source, target;
        while (iter.hasNext()) {
            source = (Node) iter.next();
            switch (source.getNodeType()) {
                case NodeType.PARAGRAPH:
                    Paragraph source_paragraph = (Paragraph) source;
                    final Paragraph target_paragraph = (Paragraph) this.replacementNodes.get(source_paragraph);
                    ParagraphAttrCollection paragraphFormatting = target_paragraph.buildParaProps(4);
                    source_paragraph.getParagraphProperties().copyAllTo(paragraphFormatting);
                    source_paragraph.setParagraphProperties(paragraphFormatting);
                    RunAttrCollection breakFormatting = target_paragraph.buildParaMarkRunProps(64);
                    source_paragraph.getParagraphBreakRunProperties().copyAllTo(breakFormatting);
                    source_paragraph.setParagraphBreakRunProperties(breakFormatting);
                    break;

                case NodeType.RUN:
                    Run source_run = (Run) source;
                    final Run target_run = (Run) this.replacementNodes.get(source_run);
                    RunAttrCollection characterFormatting = com.drarorel.tika.asp.words.NodeUtils.getExpandedRunPr(target_run, 0);
                    source_run.getRunProperties().copyAllTo(characterFormatting);
                    source_run.setRunProperties(characterFormatting);
                    break;

                case NodeType.CELL:
                    Cell source_cell = (Cell) source;
                    final Cell target_cell = (Cell) this.replacementNodes.get(source_cell);
                    CellProperties CellProperties = target_cell.getCellAttributesCopy(true);
                    source_cell.getCellAttributes().copyAllTo((AttrCollection) CellProperties);
                    source_cell.setCellAttributes(CellProperties);
                    break;
            }
        }
    }

    private static Paragraph appendEmptyParagraph(CompositeNode targetCompositeNode) throws Exception {
        Paragraph targetParagraph = new Paragraph(targetCompositeNode.getDocument());
        targetParagraph.getParagraphBreakRunProperties().setSize(0);
        targetParagraph.getParagraphBreakRunProperties().setSizeBi(0);
        targetCompositeNode.appendChild(targetParagraph);
        return targetParagraph;
    }

    private static Footnote appendFootnote(int footnoteType, CompositeNode compositeNode) throws Exception {
        Footnote footnote = new Footnote(compositeNode.getDocument(), footnoteType);
        footnote.getRunProperties().setSize(0);
        footnote.getRunProperties().setSizeBi(0);
        compositeNode.appendChild(footnote);
        return footnote;
    }

    private int getPageCount() throws Exception {
        refreshLayout();
        return sourceDocument.getPageCount();
    }

    private CompositeNode currentParent() {
        return nodeStack.peek();
    }

    private ObjectStack<CompositeNode> nodeStack = new ObjectStack<CompositeNode>();
    private int startPage = -1;
    private int endPage = -1;
    private Document sourceDocument;
    private int layoutVersion;
    private int pageNumberOffset = 1;// difference between a section's page numbers and its page indices
    private Paragraph pendingParagraph;
    private Node currentNode;
    private ObjectSet<ListLevel> processedListLevels = new ObjectSet<ListLevel>();
    private ObjectSet<Node> pendingFootnotes = new ObjectSet<Node>();
    private ObjectSet<Node> tableStyleNodes = new ObjectSet<Node>();
    private ArrayList<Node> footnotes = new ArrayList<Node>();
    private ArrayList<Node> endnotes = new ArrayList<Node>();
    private HashMap<Node, Node> replacementNodes = new HashMap<Node, Node>();
    private LayoutCollector layoutCollector;
}
