package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;

import java.util.Iterator;

final class DocumentInserter {
   /**
    * Inserts the document at the position of the builder.
    */
    static Node insert(DocumentBuilder builder, Document document, int importFormatMode, ImportFormatOptions options)
            throws Exception

        {
            // A new inserter per call keeps the paragraph and import state of one insertion from
            // leaking into another.
            return new DocumentInserter(builder).insertDocument(document, importFormatMode, options);
        }

   /**
    * Imports the source document and inserts it at the position of the builder.
    */
    private Node insertDocument(Document srcDoc, int importFormatMode, ImportFormatOptions options) throws Exception {
        // Checked before the importer is created, so nothing is imported when insertion is
        // refused.
        if (!isInsertable(srcDoc))
        {
            throw new IllegalStateException("You cannot insert document with this content into this location.");
        }

        this.importer = new NodeImporter(srcDoc, builder.getDocument(), importFormatMode, options);

        if ((builder.getCurrentNode() != null) &&
                (builder.getCurrentNode().getParentNode().getStructureKind() == 6)) {
            return insertIntoCurrentNode();
        }

        return insertSections();
    }

    private boolean isInsertable(Document document) {
        // A source document with a single section can be inserted anywhere.
        if (document.getSections().getCount() == 1) {
            return true;
        }

        // Multiple sections cannot be inserted into these parent containers.
        int nodeType = builder.getCurrentParagraph().getParentNode().getNodeType();

        if ((nodeType == 7) || (nodeType == 18) || (nodeType == 4) ||
                (nodeType == 20) || (nodeType == 19)) {
            return false;
        }

        return true;
    }

    private Node insertSections() throws Exception {
        // Computed before findInsertionParagraph moves the builder and splits the paragraph, so it
        // describes the section holding the original cursor.
        boolean insertBreak = builder.getCurrentParagraph().getParentSection().hasTitlePage() &&
                builder.getCurrentParagraph().getParentSection().getBody().endsWithSectionBreak();

        // The paragraph before the split and the paragraph returned by the split bracket the
        // inserted content and are merged with their neighbours afterwards.
        this.insertionParagraph = builder.getCurrentParagraph();

        // Moves the builder past marker nodes and splits the paragraph at the cursor.
        this.endParagraph = findInsertionParagraph();

        for (Section srcSection : getSourceDocument().getSections()) {
            Section importedSection = (Section) importer.importNodeCore(srcSection, true, importState);

            applyListStyles();

            // Body insertion keeps the imported content in the current section; block insertion
            // adds the imported section as a new section. The last-section property copy happens
            // only on the path that is not even-odd.
            if (importState.isEvenOdd()) {
                if (importState.hasTitlePage()) {
                    insertSectionBody(importedSection);
                } else {
                    insertSectionBlock(importedSection);
                }
            }
            else if (importState.hasTitlePage())
                // When the destination section ends with a section break, the last section
                // takes over the properties of the imported section.
            {
                insertSectionBody(importedSection);

                if (insertBreak) {
                    builder.getDocument().getLastSection().setSectionProps(
                            (SectionProperties) importedSection.getSectionProps().copy());
                }
            } else {
                insertSectionBlock(importedSection);
            }
        }

        // Read before merging because mergeBoundaryParagraphs can remove endParagraph.
        Node nextNode = this.endParagraph.getNextSiblingSkippingMarkers();

        mergeBoundaryParagraphs();

        return nextNode;
    }

    /**
     * Inserts the body content of the imported section before the insertion paragraph.
     */
    private void insertSectionBody(Section sectionToInsert) throws Exception {
        insertionParagraph.getParentNode()
                .insertRangeBefore(sectionToInsert.getBody().getFirstChild(),
                        null, insertionParagraph);
    }

   /**
    * Moves the content before the insertion paragraph into the imported section and inserts
    * that section before the section of the insertion paragraph.
    */
   private void insertSectionBlock(Section sectionToInsert) throws Exception {
        // After a split, cursor is the tag holding the part from the insertion point on; without a
        // tag parent the paragraph itself is the cursor.
        Node cursor = splitStructuredParent(insertionParagraph);
        if (cursor == null) {
            cursor = insertionParagraph;
        } else {
            // The body of the section goes into the part of the split structured document tag before the cursor.
            StructuredDocumentTag node = (StructuredDocumentTag) insertionParagraph.getParentNode().getPreviousSiblingSkippingMarkers();
            moveBodyInto(sectionToInsert.getBody(), node);
        }

        // Everything from the first child of the cursor's parent up to the cursor moves to the
        // front of the imported body, so that content ends up in the new section placed before the
        // insertion paragraph's section.
        Node lastNode = cursor.getParentNode().getFirstChild();
        sectionToInsert.getBody().insertRangeBefore(lastNode, cursor, sectionToInsert.getBody().getFirstChild());
        builder.getDocument().insertBefore(sectionToInsert, insertionParagraph.getParentSection());
    }

    /**
     * Inserts the content of every source section inline before the current node of the builder.
     */
    private Node insertIntoCurrentNode() throws Exception {
        // Remembered so the first inserted node can be returned; when it is null the content went
        // in at the start of the parent, so the parent's first child is returned.
        Node skipContentNode = builder.getCurrentNode().getPreviousSibling();

        for (Section section : getSourceDocument().getSections()) {
            // A separating space precedes each section unless the section is even-odd and the
            // format options are unmodified.
            if (!section.isEvenOdd() || getFormatOptions().isModified()) {
                insertSpaceBefore(builder.getCurrentNode());
            }

            copyNodes(section.getBody(), builder.getCurrentNode().getParentNode(), builder.getCurrentNode());
        }

        // A trailing space is added only when the last content child of the last source section is
        // of type 28.
        if (getFormatOptions().isModified()
                && (getSourceDocument().getLastSection().getBody().getLastContentChild().getNodeType() == 28)) {
            insertSpaceBefore(builder.getCurrentNode());
        }

        return skipContentNode == null ? builder.getCurrentNode().getParentNode().getFirstChild() : skipContentNode
                .getNextSibling();
    }

   /**
    * Moves the builder past marker nodes and returns the paragraph split at the cursor.
    */
    private Paragraph findInsertionParagraph() throws Exception {
        // Skips current nodes of type 9 or 10 while a next sibling exists, so the builder never
        // moves past the last sibling.
        while ((this.builder.getCurrentNode() != null) &&
                (this.builder.getCurrentNode().getNextSibling() != null) &&
                ((this.builder.getCurrentNode().getNodeType() == 9) ||
                        (this.builder.getCurrentNode().getNodeType() == 10))) {
            this.builder.moveTo(builder.getCurrentNode().getNextSibling());
        }

        return builder.splitParagraphAtCursor();
    }

    /**
     * Copies the content of sectionBody into destinationParent before destinationBefore,
     * flattening cells and nested composite nodes.
     */
    private void copyNodes(CompositeNode sectionBody, CompositeNode destinationParent, Node destinationBefore) throws Exception {
        Iterator iterator = sectionBody.iterator();
        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            CompositeNode composite = CollectionUtil.castOrNull(node, CompositeNode.class);

            switch (node.getNodeType()) {
                case 7:
                    Cell asCell;
                    // Cells after the first one are separated by a tab.
                    if (!((asCell = (Cell) (node)).isFirstCell() ||
                            (NodeUtils.isNodeType((Cell) asCell.getPreviousCompositeNode(),
                                    28)))) {
                        // Tab runs take no properties when the import starts with a table or has
                        // no first run; otherwise they copy the first run's properties.
                        final RunProperties runProps =
                                (importState.startsWithTable() || importState.getFirstRun() == null)
                                        ?
                                        new RunProperties()
                                        :
                                        (RunProperties) importState.getFirstRun().getRunPr().copy();
                        destinationParent.insertBefore(new Run(builder.getDocument(),
                                ControlChar.TAB, runProps), destinationBefore);
                    }
                    break;

                // Point-like nodes are imported as they are.
                case 18:
                case 19:
                case 33:
                case 34:
                    destinationParent.insertBefore(importer.importNode(node, true), destinationBefore);
                    continue;

                case 21:
                    copyRun((Run) node, destinationParent, destinationBefore);
                    break;

                case 28:
                    // The tag is imported without children and its children are copied into it;
                    // continue keeps them from also landing in destinationParent.
                    StructuredDocumentTag sdt = (StructuredDocumentTag) importer.importNode(node, false);
                    sdt.changeMarkupLevel(1);
                    destinationParent.insertBefore(sdt, destinationBefore);
                    copyNodes(composite, sdt, null);
                    continue;

                default:
                    break;
            }

            // Other composites, cells included, are flattened: their children go directly into
            // destinationParent.
            if (node.isComposite()) {
                copyNodes(composite, destinationParent, destinationBefore);
            }
        }
    }

    /**
     * Creates a copy of the run before destinationBefore in destinationTarget.
     */
    private void copyRun(Run run, CompositeNode destinationTarget, Node destinationBefore) throws Exception {
        RunProperties runProps;
        // In import format mode 1 the properties come from the run's style in the source document,
        // or are empty when the style found has index 10.
        if (importer.getContext().getImportFormatMode() == 1) {
            // Resolve the character style of the run into direct formatting.
            RunProperties rPr = run.getRunPr();
            Style remStyle = getSourceDocument().getStyles().getByIstd(rPr.getStyleIndex(), 10);
            runProps = (remStyle.getIndex() != 10)
                    ? (RunProperties) remStyle.getRunPr().copy()
                    : new RunProperties();
            rPr.copyFrom(runProps);
            runProps.remove(50);
        } else {
            runProps = ((Run) importer.importNode(run, false)).getRunPr();
        }

        destinationTarget.insertBefore(new Run(builder.getDocument(), run.getText(), runProps), destinationBefore);

        // The last run of the last cell is followed by a paragraph break.
        Cell cell;
        if (((cell = (Cell) run.getAncestor(7)) != null) &&
                (run == cell.getChild(21, -1, true)) &&
                cell.isLastCell() && (NodeUtils.isNodeType(cell, 28))) {
            
            destinationTarget.insertBefore(new Run(builder.getDocument(), ControlChar.PARAGRAPH_BREAK, runProps),
                    destinationBefore);
        }
    }

    /**
     * Returns null when the direct parent of insertionSite is not type 28. Otherwise a clone of
     * the tag takes the leading children and is placed before the original tag, which is returned.
     */
    private static StructuredDocumentTag splitStructuredParent(Node insertionSite) throws Exception {
        CompositeNode parent;
        if ((parent = insertionSite.getParentNode()).getNodeType() != 28)
            return null;

        StructuredDocumentTag newParent;
        newParent = (StructuredDocumentTag) parent.deepClone(false);
        // separates part before cursor
        newParent.insertRangeAfter(parent.getFirstChild(), insertionSite, null);

        // Insert the new SDT holding the part before the cursor before the original SDT.
        parent.getParentNode().insertBefore(newParent, parent);
        // Recursion splits each enclosing type 28 ancestor the same way and stops at the first
        // ancestor of another type.
        splitStructuredParent(parent);
        return (StructuredDocumentTag) parent;

    }

    /**
     * Stops at the first type 8 node that is an end-of-section paragraph with no children; that
     * paragraph stays in sectionBody. Without one the body is emptied.
     */
    private static void moveBodyInto(Body sectionBody, StructuredDocumentTag destinationSdt) throws Exception {
        // Moves everything up to an empty end-of-section paragraph.
        while (sectionBody.hasChildNodes())
        {
            Node paragraph;
            if (((paragraph = sectionBody.getFirstChild()).getNodeType() != 8) ||
                    (!((Paragraph) paragraph).isEndOfSection() || ((Paragraph) paragraph).hasChildNodes())) {
                destinationSdt.appendChild(paragraph);
                continue;
            }
            return;
        }
    }

    private static void insertSpaceBefore(Node build) throws Exception {
        // A null or detached node has no parent to insert into, so nothing happens.
        if ((build == null) || (build.getParentNode() == null)) {
            return;
        }

        build.getParentNode().insertBefore(new Run(build.getDocument(), " "), build);
    }

    /**
     * Applies list formatting from the styles of the imported paragraphs
     * unless smart style behavior is on.
     */
    private void applyListStyles() {
        if (getFormatOptions().getSmartStyleBehavior() == false) {
            Iterator iterator = importState.getBodyNodes().iterator();
            while (iterator.hasNext()) {
                applyListFromStyle((Paragraph) iterator.next());
            }
        }
    }

    /**
     * Merges the paragraphs at both ends of the inserted content with their neighbours.
     */
    private void mergeBoundaryParagraphs() throws Exception {
        Node restNode = endParagraph.getNextSiblingSkippingMarkers();
        Node precedingNode = insertionParagraph.getPreviousSiblingSkippingMarkers();

        // With nothing after endParagraph or nothing before insertionParagraph no merging is done,
        // and endParagraph stays even if empty.
        if ((restNode == null) || (precedingNode == null)) {
            return;
        }

        if (getFormatOptions().isModified()) {
            if ((restNode.getNodeType() != 5)) {
                addSpaceAtBoundary(endParagraph, false);
            }

            if ((precedingNode.getNodeType() == 28)) {
                addSpaceAtBoundary(insertionParagraph, true);
            }

        }

        // The target is restNode itself when it has type 8, otherwise its nearest type 8 ancestor,
        // which can be null.
        Paragraph targetParagraph = (restNode.getNodeType() == 8)
                ? (Paragraph) restNode
                : (Paragraph) NodeUtils.findAncestor(restNode, 8);

        if (targetParagraph != null) {
            // Nodes between endParagraph and restNode move to the start of the target paragraph.
            targetParagraph.insertRangeBefore(endParagraph.getNextSibling(), restNode, targetParagraph.getFirstChild());
            // Taking the last child each time and prepending it keeps the trailing skippable nodes
            // in their order.
            while (endParagraph.getLastChild() != null && NodeUtils.isSkippable(endParagraph.getLastChild())) {
                targetParagraph.prependChild(endParagraph.getLastChild());
            }
        }

        if (restNode.getNodeType() == 8) {
            if ((endParagraph.hasChildNodes())) {
                mergeParagraphs(endParagraph, (Paragraph) restNode);
            }
        } else if ((targetParagraph != null) && (restNode.getNodeType() != 5)) {
            endParagraph.setParagraphProps(
                    (ParagraphProperties) targetParagraph.getParaProps().copy());
        }

        // An empty endParagraph is removed so no blank paragraph remains after the inserted
        // content.
        if (!endParagraph.hasChildNodes()) {
            endParagraph.remove();
        }
    }

    private static void addSpaceAtBoundary(Paragraph paragraph, boolean space) throws Exception {
        // With space set the first run of the paragraph is checked, otherwise its last run.
        Run bordingRun = space ? paragraph.getFirstRun() : paragraph.getLastRun(true);

        // Nothing to separate from a missing or empty run.
        if ((bordingRun == null) || (bordingRun.getText().length() == 0)) {
            return;
        }
        char firstLastCh = space ? bordingRun.getText().charAt(0) : bordingRun.getText().charAt(bordingRun.getText().length() - 1);

        // At the start a space is prepended only when the first character passes isSpaceChar and
        // fails isBoundaryChar; at the end only isBoundaryChar is checked.
        if (space && !StringUtil.isSpaceChar(firstLastCh)) {
            return;
        }

        if (CharUtils.isBoundaryChar(firstLastCh)) {
            return;
        }

        // The separator copies the bordering run's properties so it is formatted like its
        // neighbour.
        Run separatorTextRun = new Run(bordingRun.getDocument(), " ",
                (RunProperties) bordingRun.getRunPr().copy());

        if (space) {
            paragraph.prependChild(separatorTextRun);
        } else {
            paragraph.appendChild(separatorTextRun);
        }


    }

    private void mergeParagraphs(Paragraph inserted, Paragraph destPara)
            throws Exception {
        // The style of the first paragraph in the first source section decides how the merged
        // paragraph is formatted.
        Style insertedStyle
                = getSourceDocument().getFirstSection().getBody().getFirstParagraph().getStyleAt(0);

        Style resolvedStyle = builder.getDocument().getStyles().findExisting(insertedStyle);
        RunProperties baseRunProps = resolvedStyle.fetchStyleRunProps(1);
        ParagraphProperties baseParaProps = resolvedStyle.fetchStyleParaProps(1);

        // With a nonzero style identifier every inline of destPara gets rebuilt properties merged
        // with the style's run properties.
        if (resolvedStyle.getStyleIdentifier() != 0) {
            Iterator iterator = destPara.iterator();
            while (iterator.hasNext()) {
                Inline inline;
                if ((inline = CollectionUtil.castOrNull((Node) iterator.next(), Inline.class)) != null) {
                    inline.setRunPr(NodeUtils.createRunProps(inline, 1));
                    inline.getRunPr().mergeFrom(baseRunProps);
                }
            }
        }

        // Move the children of the inserted paragraph to the start of the destination paragraph.
        while (inserted
                .getLastChild() !=
                null) {
            Inline inline;
            // Moved inlines are rebased only when the inserted paragraph's style name differs from
            // the resolved style name.
            if (!TextUtil.areEqual(inserted
                    .getStyleAt(0)
                    .getName(), resolvedStyle.getName()) &&
                    ((inline = CollectionUtil.castOrNull(inserted.getLastChild(), Inline.class)) != null)) {
                inline.setRunPr(NodeUtils.createRunProps(inline, 1));
                inline.getRunPr().mergeFrom(baseRunProps);
            }

            // Prepending the last child each time keeps the moved children in order.
            destPara.prependChild(inserted.getLastChild());
        }

        // Merge properties
        RunProperties runProperties = destPara.fetchParagraphRunProps(1);
        runProperties.mergeFrom(baseRunProps);
        destPara.applyRunProps(runProperties);


        ParagraphProperties paraProps = destPara.fetchParagraphProps(1);
        paraProps.mergeFrom(baseParaProps);
        destPara.setParagraphProps(paraProps);
        destPara.getParaProps().set(1000, resolvedStyle.getIndex());
    }

    /**
     * Makes sure that list formatting applied to the paragraph by its style
     * is applied to the paragraph directly.
     */
    private void applyListFromStyle(Paragraph paragraph) {
        Style paraStyle = resolveStyle(paragraph);
        if (paraStyle == null) {
            return;
        }

        int listIdx = ((Integer) paraStyle.fetchParaAttr(1120)).intValue();
        // 0 means "no list" - this one should stay as is
        if (listIdx == 0) {
            return;
        }

        ParagraphProperties paraProps = paragraph.getParaProps();
        // Apply the list only if it's not applied yet
        if (paraProps.getListId() == 0) {
            paraProps.setListId(builder.getDocument().getLists().findOrCreateList(importer.getContext(), listIdx));
        }

        ParagraphProperties styleProps = paraStyle.fetchStyleParaProps(1);
        paraProps.copyPropertiesFrom(styleProps);
        paragraph.setParagraphProps(styleProps);
    }

    /**
     * Returns the source style of the paragraph, or the style its list mapping points to.
     */
    private Style resolveStyle(Paragraph paragraph) {
        Style resolvedStyle = paragraph.getStyleAt(0);

        StyleCollection sourceStyles = getSourceDocument().getStyles();
        final int indexOf = importer.getContext().getStyleListMap().lookupListId(resolvedStyle.getIndex());

        // Integer.MIN_VALUE from the lookup means no list mapping, so the style is matched by
        // findExisting instead.
        return indexOf != Integer.MIN_VALUE
                ? sourceStyles.getByIndex(indexOf, false)
                : sourceStyles.findExisting(resolvedStyle);
    }

    /**
     * Returns source document.
     */
    private Document getSourceDocument() {
        return (Document) importer.getContext().getSourceDocument();
    }

    private ImportFormatOptions getFormatOptions() {
        return importer.getContext().getImportOptions();
    }

    /**
     * The importer of the source nodes.
     */
    private NodeImporter importer;
    /**
     * Passed to every importNodeCore call; its flags are read after each section is imported.
     */
    private SectionVisitor importState = new SectionVisitor();

    private Paragraph endParagraph;
    private Paragraph insertionParagraph;

    private DocumentBuilder builder;

    private DocumentInserter(DocumentBuilder builder) {
        this.builder = builder;
    }


}
