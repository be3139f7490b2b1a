/*
 * Converts each node of a range through a replacer and listener and inserts the results around a
 * start node, splitting the start paragraph or breaking its section first when structure kinds
 * differ. The static formatNode and formatCopy entry points trim a range that ends at the end of a
 * composite, build a splitter and run process. process first moves the boundary ancestors of the
 * range start with splitAtBoundary, then walks the rest of the range through the overridden
 * callbacks. The callbacks share insertion state. While targetParent is set, every converted node
 * is appended to it; otherwise previousNode and insertAfterPrevious choose the sibling to insert
 * after or before. The pageBreakInserted guard lets the split happen once per run, and the flags
 * bits select marker exclusion, style handling, header and footer copying and the
 * glossary-specific hoisting.
 */
package tika.words;

import tika.words.internal.IntList2;

import java.util.ArrayList;

final class DocumentSplitter extends CompositeWalker {
    /**
     * Bit set read by the has...Flag helpers and isExcluded: 0x1 gates copyParagraphProps and
     * mergeSectionHeaders, 0x2 makes isExcluded skip marker nodes, 0x4 is passed to transformNode,
     * 0x8 enables the glossary cases, and 0x10 enables the header/footer exchange in startSection.
     */
    private int flags;

    /**
     * Highest node moved by splitAtBoundary; when onFieldStart reaches it, targetParent is
     * cleared, so later nodes go back to sibling insertion.
     */
    private Node lastNode;

    private Node startNode;

    /**
     * Set only under the glossary flag, when the start node is of kind 6 and the range starts on a
     * kind-3 marker; onCompositeStart clears it on its first hoist, so children are unpacked at
     * most once.
     */
    private boolean inTableCell;

    /**
     * While set, converted nodes are appended to it as children; moveNode sets it to the converted
     * tree and onFieldStart pops it one parent at a time.
     */
    private CompositeNode targetParent;

    private NodeReplacer nodeCallback;

    /**
     * When true, getPreviousInsertPoint searches from startNode and insertResult inserts before
     * that point instead of after previousNode.
     */
    private boolean insertAfterPrevious;
    private NodeListener nodeFilter;
    /**
     * Layout and border attributes of the start paragraph, kept only when they contain layout keys
     * or every split paragraph shares one layout; convertNode writes them onto each converted
     * paragraph.
     */
    private PropertyCollection paraAttrs;
    private DocumentSplitter(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodeListener nodeFilter, int flags) throws Exception {

        super(range);
        this.startNode = startNode;
        this.nodeCallback = nodeReplacer;
        this.nodeFilter = nodeFilter;
        this.flags = flags;
        Node node = range.getStart().getNode();
        inTableCell = hasGlossaryFlag() && startNode.getStructureKind() == 6 && node.getStructureKind() == 3 && NodeUtils.isMarkerNode(node);
        // Anchoring on the previous sibling makes insertAfterPrev place results between that
        // sibling and startNode; when startNode is a first child this is null and insertBeforePrev
        // handles the first result.
        previousNode = startNode.getPreviousSibling();
        builder = new DocumentBuilder(startNode.getMainDocument());
        // A null ancestor gives an empty collection with no layout keys, so paraAttrs is then set
        // only if isSplitRunUniform holds.
        Paragraph paragraph = (Paragraph) this.startNode.getAncestor(8);
        PropertyCollection props = collectParaAttrs(paragraph);
        if (props.hasKey(ParagraphProperties2.layoutKeys) || isSplitRunUniform(range)) this.paraAttrs = props;
    }

    /**
     * Replaces the paragraph's properties with a deep clone of paragraphProps, then writes back
     * the layout values it had before (and its borders when either side has layout keys), so the
     * paragraph's own layout survives the copy.
     */
    static void applyParaAttrs(Paragraph paragraph, ParagraphProperties2 paragraphProps) {

        PropertyCollection paraProps = collectParaAttrs(paragraph);
        ParagraphProperties2 clone = (ParagraphProperties2) paragraphProps.deepClone();
        paragraph.setParagraphProperties(clone);
        mergeAttrs(paraProps, paragraph.getParagraphProperties());
    }

    /**
     * Checks the paragraphs the split covers, with the start paragraph first: each must carry
     * layout keys and match the previous one's layout. The last one is skipped when the range ends
     * inside it after only markers. An empty list gives true.
     */
    private static boolean isSplitRunUniform(NodeRange2 range) {
        PropertyCollection result = null;
        ArrayList<Node> paragraphList = NodeCollector2.collect(range, 8);
        Node first = range.getStart().getNode().getAncestor(8);
        if (first != null) paragraphList.add(0, first);
        for (int i = 0; i < paragraphList.size(); i++) {
            Node paragraph = (Node) paragraphList.get(i);
            boolean last = (i == paragraphList.size() - 1);
            if (last && range.getEnd().getNode().hasAncestor(paragraph) && range.getEnd().getNode().precededOnlyByMarkers()) continue;
            PropertyCollection paraProps = collectParaAttrs((Paragraph) paragraph);
            if (!paraProps.hasKey(ParagraphProperties2.layoutKeys)) return false;
            if (result != null && !paraProps.matchesLayout(result)) return false;
            result = paraProps;
        }
        return true;
    }

    /**
     * Direct attributes for attrIds are copied first; for any id still unset, the resolved value
     * from fetchParaAttr is kept only when it differs from the default, so default values never
     * count as layout. A null paragraph gives an empty collection.
     */
    private static PropertyCollection collectParaAttrs(Paragraph paragraph) {
        PropertyCollection result = (PropertyCollection) new ParagraphProperties2();
        if (paragraph == null) return result;
        paragraph.getParagraphProperties().copyAttrs(result, attrIds);
        for (int key : attrIds) {
            if (!result.hasAttr(key)) {
                Object value = paragraph.fetchParaAttr(key);
                Object defaultValue = ParagraphProperties2.getDefaultAttribute(key);
                if (!value.equals(defaultValue)) result.setAttr(key, value);
            }
        }
        return result;
    }

    /**
     * copyAttrs copies from its receiver into its argument, so this writes dest's values into
     * source: layout keys always, border keys only when either side has a layout key.
     */
    private static void mergeAttrs(PropertyCollection dest, PropertyCollection source) {
        if (dest.hasKey(ParagraphProperties2.layoutKeys) || source.hasKey(ParagraphProperties2.layoutKeys)) dest.copyAttrs(source, ParagraphProperties2.borderKeys);
        dest.copyAttrs(source, ParagraphProperties2.layoutKeys);
    }

    /**
     * Flags 6 = 0x2 | 0x4: marker nodes excluded from the walk, style flag on.
     */
    static void formatNode(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer) throws Exception {
        formatNodeWith(range, startNode, nodeReplacer, (NodeListener) null, 6);
    }

    static void formatNodeWith(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodeListener nodeFilter, int flags) throws Exception {
        // Nothing is done when hasContent reports true.
        if (range.hasContent()) return;
        NodeRange2 r = range;
        // When the range ends at the end of a composite, the end cursor is moved before the walk:
        // in a GlossaryDocument to the ancestor directly under the node of type 32, otherwise with
        // a null target.
        boolean containsHeaderFooters = (range.getEnd().getNode().isComposite() && range.getEnd().isAtEnd());
        if (containsHeaderFooters) {
            NodeCursor end = range.getEnd().copy();

            Node documentChild = null;
            if (range.getEnd().getNode().getDocument() instanceof GlossaryDocument)
                documentChild = findDocumentChild(range.getEnd().getNode());


            end.moveTo(documentChild, true, false, false, false, false);

            r = new NodeRange2(range.getStart(), end);
        }

        DocumentSplitter formatter = new DocumentSplitter(r, startNode, nodeReplacer, nodeFilter, flags);
        formatter.process();
    }

    /**
     * Climbs until the parent has node type 32 and returns that child; gives null if the root is
     * reached first.
     */
    private static Node findDocumentChild(Node child) {
        Node node = child;
        while (node.getParentNode() != null) {
            if (node.getParentNode().getNodeType() == 32) return node;
            node = node.getParentNode();
        }
        return null;
    }

    static NodeRange2 formatCopy(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodePairVisitor nodePairVisitor, boolean keepField) throws Exception {
        return formatCopyDepth(range, startNode, nodeReplacer, nodePairVisitor, keepField, 6);
    }

    static NodeRange2 formatCopyDepth(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodePairVisitor nodePairVisitor, boolean keepField, int flags) throws Exception {
        // keepField accepts every field; otherwise FieldTypeFilter limits which fields are
        // extracted from the new range.
        return formatCopyDepthWith(range, startNode, nodeReplacer, nodePairVisitor, keepField ? AcceptAllFilter.INSTANCE : (FieldCharMatcher) FieldTypeFilter.INSTANCE, flags);
    }

    static NodeRange2 formatCopyWith(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodePairVisitor nodePairVisitor, FieldCharMatcher fieldTypesFilter) throws Exception {
        return formatCopyDepthWith(range, startNode, nodeReplacer, nodePairVisitor, fieldTypesFilter, 6);
    }

    private static NodeRange2 formatCopyDepthWith(NodeRange2 range, Node startNode, NodeReplacer nodeReplacer, NodePairVisitor nodePairVisitor, FieldCharMatcher fieldTypesFilter, int flags) throws Exception {
        // Cursors taken at startNode before and after formatNodeWith bound the new range; the pair
        // visitor also serves as the node listener, then sees both the source range and the new
        // range.
        NodeCursor start = NodeCursor.create(startNode);
        start.moveTo((Node) null, false, false, false, false, false);
        formatNodeWith(range, startNode, nodeReplacer, nodePairVisitor, flags);
        NodeCursor end = NodeCursor.create(startNode);
        NodeRange2 newRange = new NodeRange2(start, end);
        if (nodePairVisitor != null) nodePairVisitor.visit(range, newRange);
        return FieldRangeFinder.extractFieldRange(newRange, fieldTypesFilter);
    }

    private void process() throws Exception {
        // splitAtBoundary must run first, because the targetParent and lastNode it sets steer
        // where the walk's callbacks put nodes.
        splitAtBoundary();
        walk();
    }

    private void splitAtBoundary() throws Exception {
        if (!hasBoundaryAncestor()) return;
        // The last node reported by onFieldStart before the first composite end, or null.
        LastNodeFinder lastNodeFinder = new LastNodeFinder(getRange());
        Node lastInRange = lastNodeFinder.findLast();
        if (lastInRange == null) return;
        Node node1 = getRange().getStart().getNode(), node2 = lastInRange;
        // Walks down from lastInRange toward the range start through the start's ancestor chain,
        // stopping at the first boundary node or at the start itself.
        while (node2 != node1 && !isBoundaryNode(node2))
            node2 = findChildUnder(node1, node2);
        // No boundary between them leaves nothing to move.
        if (node2 == node1) return;
        while (needsClimb(node2)) node2 = node2.getParentNode();
        // Each level from node2 down is moved in turn; moveNode makes each converted result the
        // new targetParent, so the moved levels nest as in the source.
        for (Node node = node2; node != node1 && isNodeInRange(node); node = findChildUnder(node1, node))
            moveNode(node);
        this.lastNode = node2;
    }

    private boolean hasBoundaryAncestor() {
        for (Node node = getRange().getStart().getNode(); node != null; node = node.getParentNode()) {
            if (isBoundaryNode(node)) return true;
        }
        return false;
    }

    private static boolean isBoundaryNode(Node node) {
        switch (node.getNodeType()) {
            case 5:
            case 18:
            case 35:
                return true;
        }
        // Besides the three node types, any block or inline node that is not a marker counts as a
        // boundary.
        if ((NodeUtils.isBlockNode(node) || NodeUtils.isInlineNode(node)) && !NodeUtils.isMarkerNode(node)) return true;
        return false;
    }

    private boolean needsClimb(Node node) {
        if (node.getStructureKind() == 4 && this.startNode.getStructureKind() != 4) return true;
        if (node.getStructureKind() == 5 && this.startNode.getStructureKind() != 5) return true;
        return (node.getNodeType() == 35 && !((OfficeMath) node).isTopLevel());
    }

    // Climbs from node up to the ancestor whose parent is the given parent.
    private static Node findChildUnder(Node node, Node parent) {
        Node child;
        for (child = node; child.getParentNode() != parent; child = child.getParentNode()) ;
        return child;
    }

    private void moveNode(Node node) throws Exception {
        // prepareNode runs between conversion and insertion, so any paragraph split or section
        // break is in place when insertResult picks the position.
        Node tree = convertNode(node, false);
        prepareNode(node);
        insertResult(node, tree);
        // Later nodes are appended into this converted node until onFieldStart pops it.
        this.targetParent = (CompositeNode) tree;
    }

    private Node convertNode(Node node, boolean leaf) throws Exception {
        Node nodeNew = transformNode(node, this.nodeCallback, this.nodeFilter, hasStyleFlag(), leaf);
        // Only paragraphs get the shared layout; mergeAttrs writes paraAttrs into the new
        // paragraph's properties.
        if (this.paraAttrs != null && nodeNew != null && nodeNew.getNodeType() == 8) {
            mergeAttrs(this.paraAttrs, ((Paragraph) nodeNew).getParagraphProperties());
        }
        return nodeNew;
    }

    private void prepareNode(Node node) throws Exception {
        // While a target is set, nodes nest inside it and no split is made.
        if (hasTarget()) return;
        switch (node.getNodeType()) {
            case 2:
                startSection();
                return;
            case 5:
            case 8:
            case 28:
                // When the range spans sections, a section break is made unless node has no
                // following sibling other than markers and startNode is composite; within one
                // section the start paragraph is split instead.
                if (!getRange().inSameSection(2)) {
                    if (node.getNextSiblingSkippingMarkers() == null && this.startNode.isComposite()) return;
                    startSection();
                    return;
                }
                insertParagraphBefore(node);
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onFieldStart() throws Exception {
        if (!isCurrentInRange()) return;
        // Without a target only the glossary case acts: when the range ends on a marker directly
        // preceded by the current node, that node is passed to appendHoistResult.
        if (!hasTarget()) {
            if(!hasGlossaryFlag()){
                return;
            }
            if (!NodeUtils.isMarkerNode(getRange().getEnd().getNode()) || NodeUtils.isMarkerNode(getRange().getEnd().getNode()) && getRange().getEnd().getNode().getPreviousSiblingSkippingMarkers() != getCurrentNode())
                return;
            appendHoistResult(getCurrentNode());
            return;
        }
        // Pops one nesting level: the finished target becomes the insertion anchor, and reaching
        // lastNode leaves target mode.
        this.previousNode = this.targetParent;
        this.targetParent = (getCurrentNode() != this.lastNode) ? this.targetParent.getParentNode() : null;
    }

    @Override
    protected final void onCompositeStart() throws Exception {
        if (!isCurrentInRange()) return;
        // In the glossary cell case the node's children are emitted in its place, composites with
        // their own split, then appendHoistResult splits or breaks at the start node.
        if (shouldHoistChildren()) {
            this.inTableCell = false;
            for (Node child : ((CompositeNode) getCurrentNode()).getChildNodes()) {
                if (child.isComposite()) {
                    visitNode(child);
                    continue;
                }
                emitNode(child);
            }
            appendHoistResult(getCurrentNode());
            return;
        }
        visitNode(getCurrentNode());
    }

    private void visitNode(Node node) throws Exception {
        prepareNode(node);
        emitNode(node);
    }

    /**
     * Insertion anchor: results go after it, or before it when insertAfterPrevious is set;
     * getPreviousInsertPoint replaces null with startNode.
     */
    private Node previousNode;

    private boolean shouldHoistChildren() {

        // Compares against previousNode when set, else startNode.
        Node nodeParent = (this.previousNode != null) ? this.previousNode : startNode;
        return (this.inTableCell && getCurrentNode().getStructureKind() == 3 && nodeParent.getStructureKind() == 6);
    }

    @Override
    protected final void onCompositeEnd() throws Exception {
        // Leaving the range ends the walk.
        if (!isCurrentInRange()) {
            stop();
            return;
        }
        // Boundary composites and anything under a target are moved with their structure; other
        // composites go to appendHoistResult, except in the glossary case where the range starts
        // on a kind-3 marker right before them.
        if (hasTarget() || isBoundaryNode(getCurrentNode())) {
            moveNode(getCurrentNode());
            return;
        }
        Node rangeStart = getRange().getStart().getNode();
        if (!hasGlossaryFlag() || !NodeUtils.isMarkerNode(rangeStart) || rangeStart.getStructureKind() != 3 || rangeStart.getNextSiblingSkippingMarkers() != getCurrentNode())
            appendHoistResult(getCurrentNode());
    }

    /**
     * Only paragraphs (8) and sections (2) act: a paragraph splits the start paragraph, a section
     * inserts a section break. previousNode is reset to startNode so currentInsertPoint searches
     * from there, and insertAfterPrevious then places later nodes before that anchor.
     */
    private void appendHoistResult(Node node) throws Exception {
        switch (node.getNodeType()) {
            case 8:
                insertParagraphBefore(node);
                this.previousNode = this.startNode;
                this.previousNode = currentInsertPoint();
                this.insertAfterPrevious = true;
                return;
            case 2:
                break;
            default:
                return;
        }
        startSection();
        this.previousNode = this.startNode;
        this.previousNode = currentInsertPoint();
        this.insertAfterPrevious = true;
    }

    @Override
    protected final void onLeaf() throws Exception {
        emitNode(getCurrentNode());
    }

    private void emitNode(Node node) throws Exception {
        // Once a page break is written, placeholder paragraphs are dropped.
        if (this.skipParagraphs && hasPageBreakBefore(node)) return;
        Object object = convertNode(node, true);
        insertResult(node, (Node) object);
    }

    private boolean skipParagraphs;

    @Override
    protected final boolean isExcluded(Node child) {
        return ((this.flags & 0x2) != 0 && NodeUtils.isMarkerNode(child));
    }

    private void insertResult(Node node, Node tree) throws Exception {
        // A null conversion inserts nothing.
        if (tree == null) return;
        if (hasTarget()) {
            appendToTarget(tree);
            return;
        }
        // Three modes: append into targetParent, insert after the tracked previous node, or insert
        // before the anchor.
        if (this.previousNode != null && !this.insertAfterPrevious) {
            insertAfterPrev(node, tree);
            return;
        }
        insertBeforePrev(node, tree);
    }

    private void appendToTarget(Node tree) throws Exception {
        this.targetParent.appendChild(tree);
    }

    private void insertAfterPrev(Node node, Node tree) throws Exception {
        this.previousNode = getPreviousInsertPoint(node);
        // previousNode takes insertAfter's return, so the next result is anchored there and source
        // order is kept.
        this.previousNode = this.previousNode.getParentNode().insertAfter(tree, this.previousNode);
    }

    private void insertBeforePrev(Node node, Node tree) throws Exception {
        boolean nullPrevious = (this.previousNode == null);
        this.previousNode = getPreviousInsertPoint(node);
        // Inserting each result before the same anchor keeps source order.
        this.previousNode.getParentNode().insertBefore(tree, this.previousNode);
        // With no anchor before, the first result becomes one, so the following results go after
        // it through insertAfterPrev.
        if (nullPrevious) this.previousNode = tree;
    }

    @Override
    protected final void onCursorMove(int trigger) {
        // Cursor moves with trigger 4 or 5 re-derive the anchor from the current node, except
        // while nodes go into a target.
        if (hasTarget()) return;
        switch (trigger) {
            case 4:
            case 5:
                break;
            default:
                return;
        }
        this.previousNode = currentInsertPoint();
    }

    private void insertPageBreak() throws Exception {
        // Writes at most one page break; skipParagraphs then makes emitNode drop placeholder
        // paragraphs.
        if (this.pageBreakInserted) return;
        this.builder.moveTo(this.startNode);
        this.builder.insertParagraph();
        this.builder.write(ControlChar.PAGE_BREAK);
        this.pageBreakInserted = true;
        this.skipParagraphs = true;
    }

    private void insertParagraphBefore(Node node) throws Exception {
        if (this.pageBreakInserted) return;
        // No split when the start node already has the node's structure kind, or is a first child
        // of type 21.
        if (this.startNode.getStructureKind() == node.getStructureKind() || (this.startNode.getNodeType() == 21 && this.startNode.isFirstChild()))
            return;
        this.builder.moveTo(this.startNode);
        // The start paragraph's run properties are cloned before insertParagraph and given to the
        // new paragraph; the paragraph left before it gets the source paragraph formatting, and
        // pageBreakInserted then blocks any further split.
        RunProperties2 startRunProps = this.builder.getCurrentParagraph().getRunProperties();
        RunProperties2 clone = (RunProperties2) startRunProps.deepClone();
        this.builder.insertParagraph();
        this.builder.getCurrentParagraph().setRunProperties(clone);
        copyParagraphProps(this.builder.getCurrentParagraph().getPreviousSiblingSkippingMarkers());
        this.pageBreakInserted = true;
    }

    private void copyParagraphProps(Node paraTo) {
        if (!hasHeaderFlag()) return;
        if (paraTo == null || paraTo.getNodeType() != 8) return;
        Paragraph paraTo2 = (Paragraph) paraTo;
        Node node = getRange().getStart().getNode();
        // The source is the marker's resolved target for a marker that is not of kind 6, else the
        // paragraph around the range start.
        Node nodeComposite = (NodeUtils.isMarkerNode(node) && node.getStructureKind() != 6) ? NodeUtils.resolveMarkerTarget(node) : NodeUtils.getAncestorOfType(node, 8);
        if (nodeComposite == null || nodeComposite.getNodeType() != 8) return;
        Paragraph paraFrom2 = (Paragraph) nodeComposite;
        // With shared layout, applyParaAttrs keeps the target's own layout values; otherwise the
        // source properties replace them wholesale.
        if (this.paraAttrs != null) {
            applyParaAttrs(paraTo2, paraFrom2.getParagraphProperties());
        } else {
            ParagraphProperties2 clone = (ParagraphProperties2) paraFrom2.getParagraphProperties().deepClone();
            paraTo2.setParagraphProperties(clone);
        }
        RunProperties2 clone2 = (RunProperties2) paraFrom2.getRunProperties().deepClone();
        paraTo2.setRunProperties(clone2);
    }

    private void startSection() throws Exception {
        // Nothing happens without an ancestor 3; under an ancestor 20 a page break is written
        // instead of a section break.
        Node node = this.startNode.getAncestor(3);
        if (node == null) return;
        node = this.startNode.getAncestor(20);
        if (node != null) {
            insertPageBreak();
            return;
        }
        if (this.pageBreakInserted) return;
        this.builder.moveTo(this.startNode);
        // The break uses the section-start type of the section that holds the range end.
        Section lastSection = (Section) NodeUtils.getAncestorOfType(getRange().getEnd().getNode(), 2);
        PageSetup sectionProps = lastSection.getPageSetup();
        int sectionStart = sectionProps.getSectionStart();
        this.builder.insertSectionBreak(sectionStart);
        // With the footer flag and a range spanning sections, the new section receives the last
        // section's headers and footers, and the last section gets clones of the first section's
        // non-empty ones.
        if (hasFooterFlag()) {
            Section firstSection = (Section) NodeUtils.getAncestorOfType(getRange().getStart().getNode(), 2);
            if (lastSection != firstSection) {
                for (HeaderFooter hf1 : lastSection.getHeadersFooters().toArray())
                    this.builder.getCurrentSection().getHeadersFooters().add(hf1);
                for (HeaderFooter hf2 : firstSection.getHeadersFooters().toArray()) {
                    if (isEmptyHeaderFooter(hf2)) continue;
                    lastSection.getHeadersFooters().add(hf2.deepClone(true));
                }
            }
        }

        // A paragraph start node is prepended to the new section's body.
        if (this.startNode.getNodeType() == 8)
            this.builder.getCurrentSection().getBody().prependChild(this.startNode);
        mergeSectionHeaders();
        // An empty paragraph left at the builder position is removed.
        if (!this.builder.getCurrentParagraph().hasChildNodes())
            this.builder.getCurrentParagraph().remove();
        this.pageBreakInserted = true;
    }

    /**
     * Returns true only for exactly one child that is a paragraph with no children; a header or
     * footer with no children at all gives false and is cloned.
     */
    private static boolean isEmptyHeaderFooter(HeaderFooter hf) {
        if (!hf.hasChildNodes()) return false;
        if (hf.getCount() != 1) return false;
        Paragraph p = hf.getFirstParagraph();
        if (p == null) return false;
        return (!p.hasChildNodes());
    }

    private void mergeSectionHeaders() {
        if (!hasHeaderFlag()) return;
        // The section before the new break gets a clone of the first section's section properties,
        // and its last content child gets the source paragraph formatting.
        Section prevSection = (Section) this.builder.getCurrentSection().getPreviousSibling();
        if (prevSection == null) return;
        Section firstSection = (Section) NodeUtils.getAncestorOfType(getRange().getStart().getNode(), 2);
        SectionProperties startSectionProps = firstSection.getSectionProperties();
        SectionProperties prevSectionProps = (SectionProperties) startSectionProps.deepClone();
        prevSection.setSectionProperties(prevSectionProps);
        copyParagraphProps(prevSection.getBody().getLastContentChild());
    }

    private Node currentInsertPoint() {
        Node node = (getCurrentNode() != null) ? getCurrentNode() : getRange().getStart().getNode();
        return getPreviousInsertPoint(node);
    }

    /**
     * Finds the anchor for a node's kind. It returns previousNode when the kinds match or in the
     * glossary cell case, else previousNode's nearest ancestor of that kind, else a descendant
     * reached through last children. In insertAfterPrevious mode it returns startNode's nearest
     * ancestor of that kind.
     */
    private Node getPreviousInsertPoint(Node node) {
        if (this.previousNode == null) this.previousNode = this.startNode;
        if (node.getStructureKind() == this.previousNode.getStructureKind())
            return this.previousNode;
        if (shouldKeepInPlace(node)) return this.previousNode;
        if (!this.insertAfterPrevious) {
            Node node1 = findAncestorOfType(node, this.previousNode);
            if (node1 != null)
                return node1;
            return findDescendantOfType(node, this.previousNode);
        }
        return findAncestorOfType(node, this.startNode);
    }

    private boolean shouldKeepInPlace(Node node) {
        return (this.inTableCell && node.getStructureKind() == 3 && NodeUtils.isMarkerNode(node) && this.previousNode.getStructureKind() == 6);
    }

    private static Node findAncestorOfType(Node node, Node parent) {
        for (; parent != null && parent.getStructureKind() != node.getStructureKind();
             parent = (Node) toElementNode(parent.getParentNode()))
            ;
        return parent;
    }

    private static Node findDescendantOfType(Node node, Node parent) {
        // Descends through last children until the kind matches; a non-composite node is returned
        // even if its kind differs, and null ends the search.
        for (; parent != null && parent.isComposite() && parent
                .getStructureKind() != node.getStructureKind();
             parent = firstContentNode(((CompositeNode) parent).getLastChild()))
            ;
        return parent;
    }

    private boolean hasTarget() {
        return (this.targetParent != null);
    }

    /**
     * One-shot guard shared by insertPageBreak, insertParagraphBefore and startSection, so the
     * start is split or broken at most once.
     */
    private boolean pageBreakInserted;

    /**
     * Only placeholder paragraphs count.
     */
    private static boolean hasPageBreakBefore(Node node) {
        if (node.getNodeType() != 8) return false;
        Paragraph p = (Paragraph) node;
        return p.isPlaceholder();
    }

    private DocumentBuilder builder;

    /**
     * Walks only until the first composite end and keeps the last node seen by onFieldStart before
     * it, or null.
     */
    static final class LastNodeFinder extends CompositeWalker {
        private Node lastNode;

        LastNodeFinder(NodeRange2 range) {
            super(range);
        }

        final Node findLast() throws Exception {
            walk();
            return this.lastNode;
        }

        @Override
        protected final void onFieldStart() {
            this.lastNode = getCurrentNode();
        }

        @Override
        protected final void onCompositeEnd() {
            stop();
        }
    }

    private boolean hasFooterFlag() {
        return ((this.flags & 0x10) != 0);
    }

    private boolean hasGlossaryFlag() {
        return ((this.flags & 0x8) != 0);
    }

    private boolean hasStyleFlag() {
        return ((this.flags & 0x4) != 0);
    }

    private boolean hasHeaderFlag() {
        return ((this.flags & 0x1) != 0);
    }

    /**
     * Layout keys followed by border keys: the ids collectParaAttrs reads.
     */
    private static int[] attrIds = buildAttrIds();

    private static int[] buildAttrIds() {
        IntList2 list = new IntList2();
        (list).add(ParagraphProperties2.layoutKeys);
        (list).add(ParagraphProperties2.borderKeys);
        return (list).toArray();
    }
}
