package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

/**
 * Each instance serves one insertion, because the fields hold the start paragraph, end paragraph
 * and import state of that call.
 */
final class DocumentInserter {

    private DocumentInserter(DocumentBuilder builder) {
        mBuilder = builder;
    }

    /**
     * A new inserter is created for every call, so per-call state is never reused.
     */
    static Node insert(DocumentBuilder builder, Document srcDocument, int importFormatMode, ImportFormatOptions importFormatOptions) throws Exception {
        return new DocumentInserter(builder).insertDocument(srcDocument, importFormatMode, importFormatOptions);
    }

    private Node insertDocument(Document srcDocument, int importFormatMode, ImportFormatOptions importFormatOptions) throws Exception {
        // The check runs before the importer is created, so a rejected document imports nothing.
        if (!canInsertDocument(srcDocument))
            throw new IllegalStateException("You cannot insert document with this content into this location.");

        mImporter = new NodeImporter(srcDocument, mBuilder.getDocument(), importFormatMode, importFormatOptions);

        // Insert inline at the cursor when its parent is at layout level 6, otherwise section by section.
        if (mBuilder.getCurrentNode() != null && mBuilder.getCurrentNode().getParentNode().getLayoutLevel() == 6)
            return insertAtCurrentNode();

        return insertAllSections();
    }

    private boolean canInsertDocument(Document srcDoc) {
        // A single-section document can be inserted anywhere.
        if (srcDoc.getSections().getCount() == 1)
            return true;

        // Several sections cannot go into a paragraph whose parent has one of these node types.
        int currentParagraphNodeType = mBuilder.getCurrentParagraph().getParentNode().getNodeType();
        switch (currentParagraphNodeType) {
            case NodeType.CELL:
            case NodeType.SHAPE:
            case NodeType.HEADER_FOOTER:
            case NodeType.FOOTNOTE:
            case NodeType.COMMENT:
                return false;
        }

        return true;
    }

    private Node insertAllSections() throws Exception {
        Section currentSection = mBuilder.getCurrentParagraph().getParentSection();

        // This is evaluated before any section is inserted, while the current section is still
        // unchanged.
        boolean endAtEnd = currentSection.isNewPageSection() &&
                currentSection.getBody().endsWithSectionBreak();

        // The start paragraph is recorded before moveToInsertionPoint splits it; the split returns
        // the end paragraph, and imported content goes between the two.
        mStartPara = mBuilder.getCurrentParagraph();
        mEndPara = moveToInsertionPoint();

        for (Section section : getSourceDocument().getSections()) {

            Section importedSection = (Section) mImporter.importNodeInternal(section, true, mInsertState);
            applyListStyles();

            // In both inline and non-inline states a body at section start is inserted inline;
            // only the non-inline case copies the section formatting.
            if (mInsertState.isInline()) {

                if (mInsertState.isAtSectionStart()) {
                    insertBodyInline(importedSection);
                } else {
                    insertSectionSeparately(importedSection);
                }

            } else if (mInsertState.isAtSectionStart()) {

                insertBodyInline(importedSection);

                // Carry the imported section's formatting over to the last section of the destination.
                if (endAtEnd)
                    mBuilder.getDocument().getLastSection().setSectionProperties((SectionFormat) importedSection.getSectionProperties().deepClone());
            } else {
                insertSectionSeparately(importedSection);
            }
        }

        // The next node is read before joinEndParagraph, because that step can remove the end
        // paragraph.
        Node nextNode = mEndPara.getNextNonMarkupSibling();

        joinEndParagraph();
        return nextNode;
    }

    /**
     * Moves the body content of the imported section in front of the start paragraph.
     */
    private void insertBodyInline(Section importedSection) throws Exception {
        mStartPara.getParentNode().moveRangeBefore(importedSection.getBody().getFirstChild(), null, mStartPara);
    }

    /**
     * Inserts the imported section as a section of its own at the start paragraph.
     */
    private void insertSectionSeparately(Section importedSection) throws Exception {
        // If the start paragraph lies in a structured document tag, the tag chain is split at it first.
        Node splitNode = cloneStructuredParentChain(mStartPara);

        if (splitNode == null)
            splitNode = mStartPara;
        else
        {
            // The imported body content goes into the tag in front of the start paragraph's tag.
            StructuredDocumentTag splitParent = (StructuredDocumentTag) mStartPara.getParentNode().getPreviousNonMarkupSibling();
            moveBodyContentInto(importedSection.getBody(), splitParent);
        }

        // Destination content from the parent's first child up to splitNode moves to the front of
        // the imported body, so once the section is inserted before the current one, that earlier
        // content still comes ahead of the imported content.
        importedSection.getBody().moveRangeBefore(splitNode.getParentNode().getFirstChild(), splitNode, importedSection.getBody().getFirstChild());
        mBuilder.getDocument().insertBefore(importedSection, mStartPara.getParentSection());
    }

    private Node insertAtCurrentNode() throws Exception {
        // New nodes go in before the current node, so afterwards the first inserted node is the
        // next sibling of this node, or the parent's first child when the cursor had no previous
        // sibling.
        Node insertAfterNode = mBuilder.getCurrentNode().getPreviousSibling();

        for (Section section : getSourceDocument().getSections()) {

            // Every section after the first is preceded by a space, and the first one too when the
            // options are applied; sections "A" and "B" become "A B".
            if (!section.isFirstSection() || getImportOptions().isApplied())
                insertSpaceBefore(mBuilder.getCurrentNode());

            Body body = section.getBody();
            copyNodes(body, mBuilder.getCurrentNode().getParentNode(), mBuilder.getCurrentNode());
        }

        // If the source ends with a structured document tag, add one more space.
        if (getImportOptions().isApplied() && getSourceDocument().getLastSection().getBody().getLastSignificantChild().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
            insertSpaceBefore(mBuilder.getCurrentNode());

        if (insertAfterNode == null)
            return mBuilder.getCurrentNode().getParentNode().getFirstChild();

        return insertAfterNode.getNextSibling();
    }

    private Paragraph moveToInsertionPoint() throws Exception {
        // Step past following nodes of type 9 or 10, then split the paragraph at the cursor.
        while (mBuilder.getCurrentNode() != null && mBuilder.getCurrentNode().getNextSibling() != null &&
                (mBuilder.getCurrentNode().getNodeType() == NodeType.BOOKMARK_START ||
                        mBuilder.getCurrentNode().getNodeType() == NodeType.BOOKMARK_END)) {
            mBuilder.moveTo(mBuilder.getCurrentNode().getNextSibling());
        }

        return mBuilder.splitParagraph();
    }

    private void copyNodes(CompositeNode srcNode, CompositeNode destNode, Node destNextNode) throws Exception {
        Iterator iterator = srcNode.iterator();
        while (iterator.hasNext()) {
            Node srcChild = (Node) iterator.next();
            CompositeNode srcChildComposite = NodeUtils.safeCast(srcChild, CompositeNode.class);

            switch (srcChild.getNodeType()) {
                case NodeType.CELL:
                    // Each cell after the first gets a tab run ahead of its content, so cells A
                    // and B become "A\tB" on one line.
                    if (!((Cell) srcChild).isFirstCell() && !NodeUtils.matchesNodeType((Cell) ((Cell) srcChild).getPreviousCompositeNode(), 28)) {
                        // Add a tab character for a cell except the first one.
                        RunAttrCollection properties;
                        // The source run's formatting is cloned only when the state is not fresh,
                        // so the tab never shares that run's properties object.
                        if (!mInsertState.isFresh() && mInsertState.getSourceRun() != null) {
                            properties = (RunAttrCollection) mInsertState.getSourceRun().getRunProperties().deepClone();
                        } else {
                            properties = new RunAttrCollection();
                        }

                        Inline node = new Run(mBuilder.getDocument(), ControlChar.TAB, properties);

                        destNode.insertBefore(node, destNextNode);
                    }
                    break;

                case NodeType.SHAPE:
                case NodeType.COMMENT:
                case NodeType.COMMENT_RANGE_START:
                case NodeType.COMMENT_RANGE_END:
                    // These nodes are imported whole.
                    destNode.insertBefore(mImporter.importNode(srcChild, true), destNextNode);

                    // Nothing further is done here, because these nodes were imported with their
                    // children.
                    continue;

                case NodeType.RUN:
                    copyRun((Run) srcChild, destNode, destNextNode);
                    break;

                case NodeType.STRUCTURED_DOCUMENT_TAG:
                    // Structured document tags are imported without children and then filled recursively.
                    StructuredDocumentTag tag = (StructuredDocumentTag) mImporter.importNode(srcChild, false);
                    tag.changeMarkupLevel(1);

                    destNode.insertBefore(tag, destNextNode);
                    // A null next node appends children at the end of the tag in source order;
                    // continue then skips the generic recursion below, which would copy them a
                    // second time.
                    copyNodes(srcChildComposite, tag, null);

                    continue;

                default:
                    break;
            }

            // Recursively process the children of every composite node that is encountered.
            if (srcChild.isComposite()) {
                // Children of other composite nodes go into the same destination, so their
                // structure is flattened into the inline content.
                copyNodes(srcChildComposite, destNode, destNextNode);
            }
        }
    }

    /**
     * Copies a run between src document and dst document.
     */
    private void copyRun(Run srcRun, CompositeNode dstNode, Node destNextNode) throws Exception {
        RunAttrCollection properties;

        // In import mode 1 the run's formatting is rebuilt on top of its style's run properties.
        if (mImporter.getContext().getImportMode() == 1) {
            RunAttrCollection srcProperties = srcRun.getRunProperties();
            Style style = getSourceDocument().getStyles().getByIndexOrFallback(srcProperties.getStyleIndex(), 10);

            // When the lookup yields index 10, the properties start empty instead of taking that
            // style's run properties.
            if (style.getIndex() != 10)
                properties = (RunAttrCollection) style.getRunProps().deepClone();
            else
                properties = new RunAttrCollection();

            // The run's own attributes are copied onto the style-based properties.
            srcProperties.copyAllWithDefaultsTo(properties);

            properties.remove(50);
        } else {
            // Only the converted properties of the imported run are kept; the text run is rebuilt
            // below.
            properties = ((Run) mImporter.importNode(srcRun, false)).getRunProperties();
        }

        dstNode.insertBefore(new Run(mBuilder.getDocument(), srcRun.getText(), properties), destNextNode);

        Cell parentCell = (Cell) srcRun.getAncestor(NodeType.CELL);
        if (parentCell != null && srcRun == parentCell.getChild(NodeType.RUN, -1, true) && parentCell.isLastCell() &&
                NodeUtils.matchesNodeType(parentCell, 28)) {
            // The last run of such a last cell is followed by a paragraph break.
            dstNode.insertBefore(new Run(mBuilder.getDocument(), ControlChar.PARAGRAPH_BREAK, properties), destNextNode);
        }
    }

    /**
     * Splits the chain of structured document tags around the node by cloning each tag
     * up the parent chain.
     */
    private static StructuredDocumentTag cloneStructuredParentChain(Node node) throws Exception {
        CompositeNode parentTag = node.getParentNode();

        if (parentTag.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG)
            return null;

        // The clone is made without children and takes the children from the tag's first child up
        // to the node, then goes in front of the tag; the original keeps what follows, and the
        // recursion splits each enclosing tag the same way.
        StructuredDocumentTag tagClone = (StructuredDocumentTag) parentTag.deepClone(false);
        tagClone.moveRangeAfter(parentTag.getFirstChild(), node, null);
        parentTag.getParentNode().insertBefore(tagClone, parentTag);

        // Process again going up the parent chain.
        cloneStructuredParentChain(parentTag);

        // The original tag is returned, which holds the part after the split.
        return (StructuredDocumentTag) parentTag;
    }

    private static void moveBodyContentInto(Body sourceBody, StructuredDocumentTag dstTag) throws Exception {
        // The loop ends when the body is empty or when it reaches an empty end-of-section
        // paragraph, which stays in the source body.
        while (sourceBody.hasChildNodes()) {
            if (sourceBody.getFirstChild().getNodeType() == NodeType.PARAGRAPH) {
                Paragraph sourcePara = (Paragraph) sourceBody.getFirstChild();
                if (sourcePara.isEndOfSection() && !sourcePara.hasChildNodes())
                    break;
            }

            // Move the first child to the end of the destination structured document tag.
            dstTag.appendChild(sourceBody.getFirstChild());
        }
    }

    private void applyListStyles() {
        getImportOptions();
        if (!getImportOptions().getSmartStyleBehavior()) {
            Iterator iterator = mInsertState.getAddedParagraphs().iterator();
            while (iterator.hasNext()) {
                applyListNumbering((Paragraph) iterator.next());
            }
        }
    }

    private void joinEndParagraph() throws Exception {
        Node followingNode = mEndPara.getNextNonMarkupSibling();
        Node precedingNode = mStartPara.getPreviousNonMarkupSibling();

        // Without nodes on both sides there is nothing to join, so no padding or merging happens.
        if (followingNode == null || precedingNode == null)
            return;

        if (getImportOptions().isApplied()) {
            // Add a space run to the end paragraph unless a table follows.
            if (followingNode.getNodeType() != NodeType.TABLE)
                padWithSpace(mEndPara, false);

            // Add a space run to the start paragraph when a structured document tag precedes it.
            if (precedingNode.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
                padWithSpace(mStartPara, true);
        }

        // The paragraph that takes over the content following the end paragraph.
        Paragraph paraFollowing = followingNode.getNodeType() == NodeType.PARAGRAPH ?
                (Paragraph) followingNode : (Paragraph) NodeUtils.findNodeOfType(followingNode, NodeType.PARAGRAPH);

        if (paraFollowing != null) {
            // Nodes lying between the end paragraph and followingNode move to the start of
            // paraFollowing.
            paraFollowing.moveRangeBefore(mEndPara.getNextSibling(), followingNode, paraFollowing.getFirstChild());

            // Trailing movable nodes are prepended one at a time from the end, so they keep their
            // order at the front of paraFollowing.
            while (mEndPara.getLastChild() != null && NodeUtils.isMarkupNode(mEndPara.getLastChild()))
                paraFollowing.prependChild(mEndPara.getLastChild());
        }

        // When a paragraph follows, join the end paragraph's content into it.
        if (followingNode.getNodeType() == NodeType.PARAGRAPH) {
            if (mEndPara.hasChildNodes())
                mergeParagraphContent(mEndPara, (Paragraph) followingNode);
        }
        // Otherwise the end paragraph takes the paragraph formatting of the found paragraph.
        else if (paraFollowing != null) {
            if (followingNode.getNodeType() != NodeType.TABLE) {
                mEndPara.setParagraphProperties((ParagraphAttrCollection) paraFollowing.getParagraphProperties().deepClone());
            }
        }

        // An empty end paragraph is no longer needed.
        if (!mEndPara.hasChildNodes())
            mEndPara.remove();
    }

    private static void padWithSpace(Paragraph docPara, boolean atStart) throws Exception {
        Run firstOrLast = atStart ?
                docPara.getFirstRun() :
                docPara.getLastRun();

        // A missing run or a run with empty text gets no padding.
        if (firstOrLast == null || firstOrLast.getText().length() == 0)
            return;

        char itemToCheck;
        if (atStart) {
            // At the start, padding is added only when the first character is a space character.
            if (!StringUtil2.isSpaceChar(firstOrLast.getText().charAt(0)))
                return;

            itemToCheck = firstOrLast.getText().charAt(0);
        } else {
            itemToCheck = firstOrLast.getText().charAt(firstOrLast.getText().length() - 1);
        }

        // No space is added next to a boundary character.
        if (StreamUtil.isBoundaryChar(itemToCheck)) {
            return;
        }

        // Add a space run carrying the formatting of the edge run.
        Run space = new Run(firstOrLast.getDocument(), " ", (RunAttrCollection) firstOrLast.getRunProperties().deepClone());
        if (atStart)
            docPara.prependChild(space);
        else
            docPara.appendChild(space);
    }

    private void mergeParagraphContent(Paragraph endPara, Paragraph paraFollowing) throws Exception {
        RunAttrCollection fixedRunProperties;
        ParagraphAttrCollection fixedParagraphProperties;
        Style firstParagraphStyle = getSourceDocument().getFirstSection().getBody().getFirstParagraph().getParagraphStyle(0);

        // The destination counterpart of the source's first paragraph style supplies the fixed formatting.
        Style destinationParaStyle = mBuilder.getDocument().getStyles().findExisting(firstParagraphStyle);
        fixedRunProperties = destinationParaStyle.buildRunProps(1);
        fixedParagraphProperties = destinationParaStyle.buildParaProps(1);

        if (destinationParaStyle.getStyleIdentifier() != 0) {
            Iterator it = paraFollowing.iterator();
            while (it.hasNext()) {
                Node node = (Node) it.next();
                Inline inline = NodeUtils.safeCast(node, Inline.class);
                if (inline != null) {
                    inline.setRunProperties(NodeUtils.getExpandedRunPr(inline, 1));
                    inline.getRunProperties().mergeFrom(fixedRunProperties);
                }
            }
        }

        // Move the content of the end paragraph to the front of the following paragraph.
        while (endPara.getLastChild() != null) {
            Inline copiedInline = null;

            // Inlines of a paragraph whose style has another name take the fixed formatting as well.
            if (!MessageFormatter.areEqual(endPara.getParagraphStyle(0).getName(), destinationParaStyle.getName())) {
                copiedInline = NodeUtils.safeCast(endPara.getLastChild(), Inline.class);
            }

            if (copiedInline != null) {
                copiedInline.setRunProperties(NodeUtils.getExpandedRunPr(copiedInline, 1));
                copiedInline.getRunProperties().mergeFrom(fixedRunProperties);
            }

            paraFollowing.prependChild(endPara.getLastChild());
        }

        RunAttrCollection paraRPr = paraFollowing.buildParaMarkRunProps(1);
        paraRPr.mergeFrom(fixedRunProperties);
        paraFollowing.setParagraphBreakRunProperties(paraRPr);
        ParagraphAttrCollection paraPRp = paraFollowing.buildParaProps(1);
        paraPRp.mergeFrom(fixedParagraphProperties);
        paraFollowing.setParagraphProperties(paraPRp);
        paraFollowing.getParagraphProperties().set(1000, destinationParaStyle.getIndex());
    }

    /**
     * Inserts a space before the specified node.
     */
    private static void insertSpaceBefore(Node node) throws Exception {
        // Nothing is inserted when the node is null or has no parent.
        if (node != null && node.getParentNode() != null)
            node.getParentNode().insertBefore(new Run(node.getDocument(), " "), node);
    }

    /**
     * Applies the list of the paragraph's resolved style to the specified inserted paragraph.
     */
    private void applyListNumbering(Paragraph para) {
        ParagraphAttrCollection paraProperties;

        Style paragraphStyle = resolveParagraphStyle(para);

        if (paragraphStyle == null)
            return;

        int numberListId = ((Integer) paragraphStyle.fetchParaAttr(1120)).intValue();

        // A style without a list leaves the paragraph as it is.
        if (numberListId == 0)
            return;

        paraProperties = para.getParagraphProperties();

        // A list id already on the paragraph is kept; only a zero id gets a list from the style.
        if (paraProperties.getListId() == 0)
            paraProperties.setListId(mBuilder.getDocument().getLists().copyListFrom(mImporter.getContext(), numberListId));

        // Combine the style's paragraph formatting with the paragraph's own.
        ParagraphAttrCollection resultParagraphProperties = paragraphStyle.buildParaProps(1);

        // The paragraph's own attributes are copied onto the style's paragraph formatting.
        paraProperties.copyAllWithDefaultsTo(resultParagraphProperties);

        para.setParagraphProperties(resultParagraphProperties);
    }

    /**
     * Resolve paragraph style in source document.
     */
    private Style resolveParagraphStyle(Paragraph para) {
        Style paraStyle = para.getParagraphStyle(0);

        StyleCollection srcStyles = getSourceDocument().getStyles();
        Style paragraphStyle;

        // Use the mapped style index when there is one, otherwise look the style up.
        int indexInCollection = mImporter.getContext().getStyleIdMap().get(paraStyle.getIndex());
        // Integer.MIN_VALUE means the map has no entry for this style index.
        if (indexInCollection != Integer.MIN_VALUE) {
            paragraphStyle = srcStyles.getByIndex(indexInCollection, false);
        } else {
            paragraphStyle = srcStyles.findExisting(paraStyle);
        }
        return paragraphStyle;
    }

    private Document getSourceDocument() {
        return (Document) mImporter.getContext().getSourceDocument();
    }

    private ImportFormatOptions getImportOptions() {
        return mImporter.getContext().getFormatOptions();
    }

    private NodeImporter mImporter;
    private DocumentBuilder mBuilder;
    private InsertionState mInsertState = new InsertionState();
    private Paragraph mEndPara;
    private Paragraph mStartPara;
}
