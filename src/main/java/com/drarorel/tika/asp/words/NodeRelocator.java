/*
 * Places nodes copied from a cursor range beside an anchor node, walking the range with
 * RangeNodeWalker callbacks and inserting whatever filterNode produces. relocate may first adjust
 * the range end. process then finds a structural ancestor of the range start and rebuilds the path
 * from it down to the start as nested shallow copies. After that, the walk copies leaves and whole
 * composites into the open copy or beside the insertion point. The fields insertParent,
 * insertPoint and atBoundary decide where each copy lands, and a DocumentBuilder adds at most one
 * paragraph, section or page break at the anchor. Bit flags select formatting transfer, header
 * copying, conversion, exclusion and special merging.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;

import java.util.ArrayList;
import java.util.Iterator;

final class NodeRelocator extends RangeNodeWalker
{
    /**
     * insertPoint starts as the anchor's previous sibling. paragraphFormat keeps the anchor
     * paragraph's layout and border attributes only when they include a layout attribute or every
     * paragraph of the range shares one layout. mergeEligible needs flag 0x8, an anchor at layout
     * level 6, and a range start at level 3 that isAnyLevelNode accepts.
     */
    private NodeRelocator(final CursorRange range, final Node anchor,
                          final NodeMapper options, final NodePairListener callback, final int flags) throws Exception {
        super(range);
        this.anchor = anchor;
        this.options = options;
        this.callback = callback;
        this.flags = flags;
        final Node startChild = range.getStartPosition().getNode();
        this.mergeEligible = this.shouldMergeSpecial() && anchor.getLayoutLevel() == 6 && startChild.getLayoutLevel() == 3 && NodeUtils.isAnyLevelNode(startChild);
        this.insertPoint = anchor.getPreviousSibling();
        this.builder = new DocumentBuilder(anchor.getMainDocument());
        final Paragraph ancestor = (Paragraph)this.anchor.getAncestor(NodeType.PARAGRAPH);
        final AttrCollection fmt = getFormatting(ancestor);
        if (fmt.containsAny(ParagraphAttrCollection.layoutAttrKeys) || isUniformFormatting(range)) {
            this.paragraphFormat = fmt;
        }
    }

    /**
     * Saves dest's own layout and border attributes before replacing its properties with a clone
     * of paraFormat, then merges them back. The paragraph keeps its own layout attributes, and its
     * borders too under the mergeFormatting rule, while taking everything else from paraFormat.
     */
    static void copyFormatting(final Paragraph dest, final ParagraphAttrCollection paraFormat) {
        final AttrCollection leftOver = getFormatting(dest);
        dest.setParagraphProperties((ParagraphAttrCollection)paraFormat.deepClone());
        mergeFormatting(leftOver, dest.getParagraphProperties());
    }

    /**
     * Returns true when each paragraph considered has at least one layout attribute and all have
     * equal formatting. The paragraph holding the range start is checked first. With no paragraphs
     * at all the result is true.
     */
    private static boolean isUniformFormatting(final CursorRange range) {
        AttrCollection commonFmt = null;
        final int paraType = 8;
        final ArrayList paragraphs = TypedNodeCollector.collect(range, paraType);
        final Node head = range.getStartPosition().getNode().getAncestor(paraType);
        if (head != null) {
            paragraphs.add(0, head);
        }
        for (int i = 0; i < paragraphs.size(); ++i) {
            final Node currentPara = (Node)paragraphs.get(i);
            // The last paragraph is skipped when the range ends inside it
            if (i != paragraphs.size() - 1 || !range.getEndPosition().getNode().hasAncestorNode(currentPara) || !range.getEndPosition().getNode().precedingSiblingsMatch()) {
                final AttrCollection currentFmt = getFormatting((Paragraph)currentPara);
                if (!currentFmt.containsAny(ParagraphAttrCollection.layoutAttrKeys)) {
                    return false;
                }
                if (commonFmt != null && !currentFmt.isEqualTo(commonFmt)) {
                    return false;
                }
                commonFmt = currentFmt;
            }
        }
        return true;
    }

    /**
     * Gathers the attributes listed in formattingIds into a new collection, with direct values
     * copied first. A null paragraph yields an empty collection, which containsAny then reports as
     * having no layout.
     */
    private static AttrCollection getFormatting(final Paragraph parent) {
        final ParagraphAttrCollection formatting = new ParagraphAttrCollection();
        if (parent == null) {
            return formatting;
        }
        parent.getParagraphProperties().copyAttrsTo(formatting, NodeRelocator.formattingIds);
        // Fill in inherited values that differ from the defaults
        for (final int i : NodeRelocator.formattingIds) {
            if (!formatting.containsKey(i)) {
                final Object value = parent.fetchParaAttr(i);
                if (value.equals(ParagraphAttrCollection.getDefaultAttr(i))) {
                    continue;
                }
                formatting.setLocal(i, value);
            }
        }
        return formatting;
    }

    /**
     * Layout attributes from leftOver always overwrite those in dest, while border attributes
     * follow only when either side holds a layout attribute. Example: if leftOver has only a
     * border attribute and dest has no layout attribute, dest's borders stay untouched.
     */
    private static void mergeFormatting(final AttrCollection leftOver, final AttrCollection dest) {
        if (leftOver.containsAny(ParagraphAttrCollection.layoutAttrKeys) || dest.containsAny(ParagraphAttrCollection.layoutAttrKeys)) {
            leftOver.copyAttrsTo(dest, ParagraphAttrCollection.borderAttrKeys);
        }
        leftOver.copyAttrsTo(dest, ParagraphAttrCollection.layoutAttrKeys);
    }

    /**
     * Flags 6 are 0x4 plus 0x2, so shouldConvertNodes and isExcluded apply. Formatting transfer
     * (0x1), special merging (0x8) and header copying (0x10) are off.
     */
    static void relocate(final CursorRange range, final Node anchor, final NodeMapper options) throws Exception {
        relocate(range, anchor, options, null, 6);
    }

    static void relocate(CursorRange range, final Node anchor, final NodeMapper options,
                         final NodePairListener callback, final int flags) throws Exception {
        if (range.hasContent()) {
            return;
        }
        CursorRange currentRange = range;
        // When the range ends at the end of a composite node, a cursor obtained from copy() is
        // moved with moveWithOptions. Only the new CursorRange built from it is walked.
        final boolean hasContainer = range.getEndPosition().getNode().isComposite() && range.getEndPosition().isAtEnd();
        if (hasContainer) {
            final NodeCursor endClone = range.getEndPosition().copy();
            Node staticRoot = null;
            // In a GlossaryDocument, the node directly under the enclosing BUILDING_BLOCK is
            // passed as the first argument of moveWithOptions; elsewhere null is passed.
            if (range.getEndPosition().getNode().getDocument() instanceof GlossaryDocument) {
                staticRoot = findTopLevelAncestor(range.getEndPosition().getNode());
            }
            endClone.moveWithOptions(staticRoot, true, false, false, false, false);
            currentRange = new CursorRange(range.getStartPosition(), endClone);
        }
        final NodeRelocator relocator = new NodeRelocator(currentRange, anchor, options, callback, flags);
        try {
            relocator.process();
        }
        catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Climbs until a parent of type BUILDING_BLOCK is found and returns that child. Returns null
     * when the root is reached first, including when node itself has no parent.
     */
    private static Node findTopLevelAncestor(final Node node) {
        Node current;
        for (current = node; current.getParentNode() != null; current = current.getParentNode()) {
            if (current.getParentNode().getNodeType() == NodeType.BUILDING_BLOCK) {
                return current;
            }
        }
        return null;
    }

    static CursorRange relocateRange(final CursorRange range, final Node anchor, final NodeMapper options, final NodeMergeListener callback, final boolean ignoreStructure) throws Exception {
        final FieldCharChecker filter = AcceptAllFieldFilter.instance;
        return relocateRange(range, anchor, options, null, filter);
    }

    static CursorRange relocateRange(final CursorRange range, final Node anchor, final NodeMapper options, final NodeMergeListener callback, final boolean ignoreStructure, final int flags) throws Exception {
        // ignoreStructure selects AcceptAllFieldFilter; otherwise NonZeroFieldTypeFilter is handed
        // on to extractNodeRange.
        final FieldCharChecker filter = ignoreStructure ? AcceptAllFieldFilter.instance : NonZeroFieldTypeFilter.instance;
        return relocateRange(range, anchor, options, callback, filter, flags);
    }

    static CursorRange relocateRange(final CursorRange range, final Node anchor, final NodeMapper options, final NodeMergeListener callback, final FieldCharChecker filter) throws Exception {
        return relocateRange(range, anchor, options, callback, filter, 6);
    }

    /**
     * The start cursor is taken at the anchor and moved before relocation, and the end cursor is
     * taken at the anchor afterwards. The range is therefore bounded by the anchor's position
     * before and after the copies are inserted. The listener sees this unfiltered range, while the
     * caller gets only what extractNodeRange keeps of it under filter.
     */
    private static CursorRange relocateRange(CursorRange range, final Node anchor, final NodeMapper options, final NodeMergeListener callback, final FieldCharChecker filter, final int flags) throws Exception {
        NodeCursor startCursor = NodeCursor.startAt(anchor);
        startCursor.moveWithOptions(null, false, false, false, false, false);
        relocate(range, anchor, options, callback, flags);
        final NodeCursor endCursor = NodeCursor.startAt(anchor);
        CursorRange relocated = new CursorRange(startCursor, endCursor);
        if (callback != null) {
            callback.onMerge(range, relocated);
        }
        relocated = FieldRangeScanner.extractNodeRange(relocated, filter);
        return relocated;
    }

    /**
     * locateTopNode must run before walk, because it may build the chain of shallow ancestor
     * copies and set insertParent and topNode, which the walk callbacks depend on.
     */
    private void process() throws Exception {
        this.locateTopNode();
        this.walk();
    }

    /**
     * Returns early when the start has no structural ancestor, when NodeFinder reports nothing, or
     * when no structural node lies above the start. Otherwise it recreates each node from the top
     * structural node down toward the start as a shallow copy nested in the previous one.
     * insertParent is left at the deepest copy and topNode at the original top.
     */
    private void locateTopNode() throws Exception {
        if (!this.hasStructuralAncestor()) {
            return;
        }
        final NodeFinder finder = new NodeFinder(this.getRange());
        Node maxChild;
        try {
            maxChild = finder.findLastNode();
        }
        catch (Throwable t) {
            throw t;
        }
        if (maxChild == null) {
            return;
        }
        final Node minChild = this.getRange().getStartPosition().getNode();
        // childOfAncestor steps one level down toward minChild. The loop therefore descends from
        // the last node until it meets a structural node or the start itself.
        while (maxChild != minChild && !isStructuralNode(maxChild)) {
            maxChild = childOfAncestor(minChild, maxChild);
        }
        if (maxChild == minChild) {
            return;
        }
        // Climbs past a level-4 or level-5 node unless the anchor shares that level, and past an
        // OfficeMath that is not top-level, so such a node never becomes the top copy.
        while (isMisplacedNode(maxChild)) {
            maxChild = maxChild.getParentNode();
        }
        // Once insertParent is set, ensureBreakBefore returns early and insertNode appends. Each
        // later copy therefore nests inside the previous one, continuing while isNodeInScope
        // accepts the node.
        for (Node currentSection = maxChild; currentSection != minChild && isNodeInScope(currentSection); currentSection = childOfAncestor(minChild, currentSection)) {
            this.moveNode(currentSection);
        }
        this.topNode = maxChild;
    }

    private boolean hasStructuralAncestor() {
        for (Node startChild = this.getRange().getStartPosition().getNode(); startChild != null; startChild = startChild.getParentNode()) {
            if (isStructuralNode(startChild)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tables, shapes and OfficeMath are always structural. Other nodes count only when NodeUtils
     * reports them at their exact start or end and isAnyLevelNode rejects them.
     */
    private static boolean isStructuralNode(final Node descendant) {
        switch (descendant.getNodeType()) {
            case NodeType.TABLE:
            case NodeType.SHAPE:
            case NodeType.OFFICE_MATH: {
                return true;
            }
            default: {
                return (NodeUtils.isAtExactEnd(descendant) || NodeUtils.isAtExactStart(descendant)) && !NodeUtils.isAnyLevelNode(descendant);
            }
        }
    }

    private boolean isMisplacedNode(final Node node) {
        if (node.getLayoutLevel() == 4 && this.anchor.getLayoutLevel() != 4) {
            return true;
        }
        if (node.getLayoutLevel() == 5 && this.anchor.getLayoutLevel() != 5) {
            return true;
        }
        if (node.getNodeType() == NodeType.OFFICE_MATH) {
            final OfficeMath m = (OfficeMath)node;
            return !m.isTopLevel();
        }
        return false;
    }

    /**
     * Climbs from minChild until the parent is descendant and returns that child, which lies on
     * the path to minChild. descendant is expected to be an ancestor of minChild.
     */
    private static Node childOfAncestor(final Node minChild, final Node descendant) {
        Node child;
        for (child = minChild; child.getParentNode() != descendant; child = child.getParentNode()) {}
        return child;
    }

    /**
     * The shallow copy is made before any break is added, then inserted, and becomes insertParent
     * so the node's content is later appended into it. If the filter yields null, nothing is
     * inserted and insertParent becomes null.
     */
    private void moveNode(final Node node) throws Exception {
        final Node container = this.convertNode(node, false);
        this.ensureBreakBefore(node);
        this.insertNode(node, container);
        this.insertParent = (CompositeNode)container;
    }

    /**
     * When paragraphFormat was captured, a paragraph copy receives the anchor paragraph's layout
     * attributes, overriding its own, plus borders under the mergeFormatting rule.
     */
    private Node convertNode(final Node node, final boolean deep) throws Exception {
        final Node copy = filterNode(node, this.options, this.callback, this.shouldConvertNodes(), deep);
        if (this.paragraphFormat != null && copy != null && copy.getNodeType() == NodeType.PARAGRAPH) {
            final Paragraph dest = (Paragraph)copy;
            mergeFormatting(this.paragraphFormat, dest.getParagraphProperties());
        }
        return copy;
    }

    /**
     * Never adds a break while copies are being nested. A section asks for a section break. A
     * table, paragraph or structured document tag gets a paragraph break when isSameStory(2)
     * holds, and a section break otherwise, unless it is the last non-markup sibling and the
     * anchor is composite.
     */
    private void ensureBreakBefore(final Node node) throws Exception {
        if (this.hasInsertParent()) {
            return;
        }
        switch (node.getNodeType()) {
            case NodeType.SECTION: {
                this.handleSectionStart();
                break;
            }
            case NodeType.TABLE:
            case NodeType.PARAGRAPH:
            case NodeType.STRUCTURED_DOCUMENT_TAG: {
                if (!this.getRange().isSameStory(2)) {
                    if (node.getNextNonMarkupSibling() == null && this.anchor.isComposite()) {
                        break;
                    }
                    this.handleSectionStart();
                    break;
                }
                else {
                    this.insertParagraphBefore(node);
                    break;
                }
            }
        }
    }

    /**
     * With a copy open, this pops one level of the copied chain. The finished copy becomes
     * insertPoint, and insertParent moves to its parent, or to null when the current node is
     * topNode, after which copies go beside insertPoint again. Without a copy open, it can only
     * add a break: this needs special merging and a range end that is an any-level node directly
     * after the current node.
     */
    @Override
    protected final void onFieldStart() throws Exception {
        if (!this.isCurrentMatch()) {
            return;
        }
        if (!this.hasInsertParent()) {
            if (this.shouldMergeSpecial()) {
                final Node endChild = this.getRange().getEndPosition().getNode();
                if (NodeUtils.isAnyLevelNode(endChild) && endChild.getPreviousNonMarkupSibling() == this.getCurrentNode()) {
                    this.handleBreakNode(this.getCurrentNode());
                }
            }
            return;
        }
        this.insertPoint = this.insertParent;
        this.insertParent = ((this.getCurrentNode() != this.topNode) ? this.insertParent.getParentNode() : null);
    }

    /**
     * A whole composite is copied deeply through processNode. In the special-run case, which
     * occurs at most once because mergeEligible is cleared, the node's children are placed one by
     * one instead, without their wrapper, followed by a break for the node.
     */
    @Override
    protected final void onCompositeExit() throws Exception {
        if (!this.isCurrentMatch()) {
            return;
        }
        if (this.isSpecialRun()) {
            this.mergeEligible = false;
            final Iterator iterator = ((CompositeNode)this.getCurrentNode()).getChildNodes().iterator();
            while (iterator.hasNext()) {
                final Node item = (Node)iterator.next();
                if (item.isComposite()) {
                    this.processNode(item);
                }
                else {
                    this.appendNode(item);
                }
            }
            this.handleBreakNode(this.getCurrentNode());
        }
        else {
            this.processNode(this.getCurrentNode());
        }
    }

    private void processNode(final Node node) throws Exception {
        this.ensureBreakBefore(node);
        this.appendNode(node);
    }

    /**
     * The level-6 point is insertPoint, or the anchor before any point exists.
     */
    private boolean isSpecialRun() {
        final Node point = (this.insertPoint != null) ? this.insertPoint : this.anchor;
        return this.mergeEligible && this.getCurrentNode().getLayoutLevel() == 3 && point.getLayoutLevel() == 6;
    }

    /**
     * A node failing isCurrentMatch ends the whole walk. Outside a copied chain, a non-structural
     * composite is not copied here and only causes a break, which is skipped when special merging
     * applies and the composite directly follows an any-level, level-3 start node. Structural
     * nodes, and any node inside the chain, get a shallow copy that becomes the new insertParent.
     */
    @Override
    protected final void onCompositeEnter() throws Exception {
        if (!this.isCurrentMatch()) {
            this.stop();
            return;
        }
        if (!this.hasInsertParent() && !isStructuralNode(this.getCurrentNode())) {
            final Node startChild = this.getRange().getStartPosition().getNode();
            if (this.shouldMergeSpecial() && NodeUtils.isAnyLevelNode(startChild) && startChild.getLayoutLevel() == 3 && startChild.getNextNonMarkupSibling() == this.getCurrentNode()) {
                return;
            }
            this.handleBreakNode(this.getCurrentNode());
            return;
        }
        else {
            this.moveNode(this.getCurrentNode());
        }
    }

    /**
     * After a break, insertPoint is recomputed from the anchor rather than from the previous
     * point, and atBoundary makes later copies go before it instead of after. Node types other
     * than paragraph and section are ignored.
     */
    private void handleBreakNode(final Node node) throws Exception {
        switch (node.getNodeType()) {
            case NodeType.PARAGRAPH: {
                this.insertParagraphBefore(node);
                this.insertPoint = this.anchor;
                this.insertPoint = this.getInsertionPoint();
                this.atBoundary = true;
                break;
            }
            case NodeType.SECTION: {
                this.handleSectionStart();
                this.insertPoint = this.anchor;
                this.insertPoint = this.getInsertionPoint();
                this.atBoundary = true;
                break;
            }
        }
    }

    @Override
    protected final void onLeaf() throws Exception {
        final Node node = this.getCurrentNode();
        this.appendNode(node);
    }

    /**
     * Once a page break has been written, framed paragraphs from the range are dropped. Other
     * nodes are copied deeply and placed by insertNode.
     */
    private void appendNode(final Node node) throws Exception {
        if (this.skipCopied && isPageBreakParagraph(node)) {
            return;
        }
        final Node container = this.convertNode(node, true);
        this.insertNode(node, container);
    }

    @Override
    protected final boolean isExcluded(final Node node) {
        // Flag 0x2 makes the walker skip any-level nodes.
        return (this.flags & 0x2) != 0x0 && NodeUtils.isAnyLevelNode(node);
    }

    /**
     * A copy goes inside insertParent when one is open. Otherwise it goes before the insertion
     * point when none exists yet or atBoundary is set, and after it in every other case. pos is
     * the source node, used to pick a point at the matching layout level.
     */
    private void insertNode(final Node pos, final Node node) throws Exception {
        if (node == null) {
            return;
        }
        if (this.hasInsertParent()) {
            this.appendToParent(node);
        }
        else if (this.insertPoint == null || this.atBoundary) {
            this.insertBeforeNode(pos, node);
        }
        else {
            this.insertAfterNode(pos, node);
        }
    }

    private void appendToParent(final Node node) throws Exception {
        this.insertParent.appendChild(node);
    }

    /**
     * Moving insertPoint to what insertAfter returns keeps successive copies in source order, each
     * placed after the last.
     */
    private void insertAfterNode(final Node pos, final Node node) throws Exception {
        this.insertPoint = this.findInsertionPoint(pos);
        this.insertPoint = this.insertPoint.getParentNode().insertAfter(node, this.insertPoint);
    }

    /**
     * isEmpty must be read before findInsertionPoint, which replaces a null insertPoint with the
     * anchor. The first node inserted then becomes the point, so the next copy goes after it.
     * Repeated inserts before a fixed point also keep source order.
     */
    private void insertBeforeNode(final Node pos, final Node node) throws Exception {
        final boolean isEmpty = this.insertPoint == null;
        this.insertPoint = this.findInsertionPoint(pos);
        this.insertPoint.getParentNode().insertBefore(node, this.insertPoint);
        if (isEmpty) {
            this.insertPoint = node;
        }
    }

    /**
     * Move codes 4 and 5 recompute insertPoint for the current node's level. Other codes, and any
     * move while a copy is open, leave it unchanged.
     */
    @Override
    protected final void onMove(final int move) {
        if (this.hasInsertParent()) {
            return;
        }
        switch (move) {
            case 4:
            case 5: {
                this.insertPoint = this.getInsertionPoint();
                break;
            }
        }
    }

    /**
     * pageBreakDone is shared with insertParagraphBefore and handleSectionStart, so together they
     * add at most one break per relocation. A page break also sets skipCopied, so later framed
     * paragraphs are dropped.
     */
    private void insertPageBreak() throws Exception {
        if (this.pageBreakDone) {
            return;
        }
        this.builder.moveTo(this.anchor);
        this.builder.insertParagraph();
        this.builder.write(ControlChar.PAGE_BREAK);
        this.pageBreakDone = true;
        this.skipCopied = true;
    }

    /**
     * No paragraph is added when a break already exists, when node is at the anchor's layout
     * level, or when the anchor is a run that is its parent's first child. The paragraph-mark run
     * properties are cloned before the split and set on the builder's new current paragraph, so
     * that paragraph keeps the mark formatting it had. The paragraph left before the split is then
     * formatted by applyFormatting.
     */
    private void insertParagraphBefore(final Node node) throws Exception {
        if (this.pageBreakDone || this.anchor.getLayoutLevel() == node.getLayoutLevel() || (this.anchor.getNodeType() == NodeType.RUN && this.anchor.isFirstChild())) {
            return;
        }
        this.builder.moveTo(this.anchor);
        final RunAttrCollection props = this.builder.getCurrentParagraph().getParagraphBreakRunProperties();
        final RunAttrCollection propsBefore = (RunAttrCollection)props.deepClone();
        this.builder.insertParagraph();
        this.builder.getCurrentParagraph().setParagraphBreakRunProperties(propsBefore);
        this.applyFormatting(this.builder.getCurrentParagraph().getPreviousNonMarkupSibling());
        this.pageBreakDone = true;
    }

    /**
     * Acts only with flag 0x1. The source is the nearest paragraph for an any-level start not at
     * level 6, and otherwise the start's own paragraph ancestor or the start itself. With
     * paragraphFormat captured, copyFormatting lets the target keep its layout attributes;
     * otherwise its properties are replaced outright. The paragraph-mark run properties are always
     * cloned from the source.
     */
    private void applyFormatting(final Node node) {
        if (!this.shouldApplyFormatting()) {
            return;
        }
        if (node == null || node.getNodeType() != NodeType.PARAGRAPH) {
            return;
        }
        final Paragraph thisPara = (Paragraph)node;
        Node container = this.getRange().getStartPosition().getNode();
        container = ((NodeUtils.isAnyLevelNode(container) && container.getLayoutLevel() != 6) ? NodeUtils.getNearestParagraph(container) : NodeUtils.getAncestorOrSelf(container, NodeType.PARAGRAPH));
        if (container == null || container.getNodeType() != NodeType.PARAGRAPH) {
            return;
        }
        final Paragraph startPara = (Paragraph)container;
        if (this.paragraphFormat != null) {
            copyFormatting(thisPara, startPara.getParagraphProperties());
        }
        else {
            thisPara.setParagraphProperties((ParagraphAttrCollection)startPara.getParagraphProperties().deepClone());
        }
        thisPara.setParagraphBreakRunProperties((RunAttrCollection)startPara.getParagraphBreakRunProperties().deepClone());
    }

    /**
     * Does nothing outside a body, and inside a footnote it writes a page break instead. Otherwise
     * a section break is inserted at the anchor, using the section start type of the section
     * holding the range end.
     */
    private void handleSectionStart() throws Exception {
        if (this.anchor.getAncestor(NodeType.BODY) == null) {
            return;
        }
        if (this.anchor.getAncestor(NodeType.FOOTNOTE) != null) {
            this.insertPageBreak();
            return;
        }
        if (this.pageBreakDone) {
            return;
        }
        this.builder.moveTo(this.anchor);
        final Section currentSection = (Section)NodeUtils.getAncestorOrSelf(this.getRange().getEndPosition().getNode(), NodeType.SECTION);
        final int sectionStart = currentSection.getPageSetup().getSectionStart();
        this.builder.insertSectionBreak(sectionStart);
        // With flag 0x10 and a range spanning two sections, the end section's headers and footers
        // are added to the new section, and clones of the start section's non-empty ones are added
        // to the end section. Both loops iterate over toArray snapshots rather than the live
        // collections.
        if (this.shouldCopyHeaders()) {
            final Section startSection = (Section)NodeUtils.getAncestorOrSelf(this.getRange().getStartPosition().getNode(), NodeType.SECTION);
            if (currentSection != startSection) {
                HeaderFooter[] headersFooters;
                for (int length = (headersFooters = currentSection.getHeadersFooters().toArray()).length, i = 0; i < length; ++i) {
                    final HeaderFooter header = headersFooters[i];
                    this.builder.getCurrentSection().getHeadersFooters().add(header);
                }
                HeaderFooter[] headersFooters2;
                for (int length2 = (headersFooters2 = startSection.getHeadersFooters().toArray()).length, j = 0; j < length2; ++j) {
                    final HeaderFooter header = headersFooters2[j];
                    if (!isEmptyHeaderFooter(header)) {
                        currentSection.getHeadersFooters().add(header.deepClone(true));
                    }
                }
            }
        }
        // An anchor paragraph is prepended to the body of the section the builder now stands in.
        if (this.anchor.getNodeType() == NodeType.PARAGRAPH) {
            this.builder.getCurrentSection().getBody().prependChild(this.anchor);
        }
        this.copySectionProperties();
        // The builder's current paragraph is removed if the break left it without children.
        if (!this.builder.getCurrentParagraph().hasChildNodes()) {
            this.builder.getCurrentParagraph().remove();
        }
        this.pageBreakDone = true;
    }

    // A header or footer holding a single empty paragraph
    private static boolean isEmptyHeaderFooter(final HeaderFooter header) {
        return header.hasChildNodes() && header.getCount() == 1 && header.getFirstParagraph() != null && !header.getFirstParagraph().hasChildNodes();
    }

    /**
     * Acts only with flag 0x1. The section before the break takes a clone of the start section's
     * properties, and its last significant child takes the start paragraph's formatting.
     */
    private void copySectionProperties() {
        if (!this.shouldApplyFormatting()) {
            return;
        }
        final Section previousSection = (Section)this.builder.getCurrentSection().getPreviousSibling();
        if (previousSection == null) {
            return;
        }
        final Section startSection = (Section)NodeUtils.getAncestorOrSelf(this.getRange().getStartPosition().getNode(), NodeType.SECTION);
        previousSection.setSectionProperties((SectionFormat)startSection.getSectionProperties().deepClone());
        this.applyFormatting(previousSection.getBody().getLastSignificantChild());
    }

    private Node getInsertionPoint() {
        final Node contextNode = (this.getCurrentNode() != null) ? this.getCurrentNode() : this.getRange().getStartPosition().getNode();
        return this.findInsertionPoint(contextNode);
    }

    /**
     * Returns a node at contextNode's layout level to insert next to, after first setting a null
     * insertPoint to the anchor. The current point is kept when the levels already match or the
     * special merge case applies. Otherwise, before any break it climbs from insertPoint, falling
     * back to a descent through last children, and after a break it climbs from the anchor.
     * Example: with insertPoint at level 6 and contextNode at level 3, the first level-3 node
     * reached by climbing is returned.
     */
    private Node findInsertionPoint(final Node contextNode) {
        if (this.insertPoint == null) {
            this.insertPoint = this.anchor;
        }
        if (contextNode.getLayoutLevel() == this.insertPoint.getLayoutLevel()) {
            return this.insertPoint;
        }
        if (this.isSpecialMatch(contextNode)) {
            return this.insertPoint;
        }
        if (!this.atBoundary) {
            Node point = findAncestorOfType(contextNode, this.insertPoint);
            if (point == null) {
                point = findDescendantOfType(contextNode, this.insertPoint);
            }
            return point;
        }
        return findAncestorOfType(contextNode, this.anchor);
    }

    private boolean isSpecialMatch(final Node contextNode) {
        return this.mergeEligible && contextNode.getLayoutLevel() == 3 && NodeUtils.isAnyLevelNode(contextNode) && this.insertPoint.getLayoutLevel() == 6;
    }

    private static Node findAncestorOfType(final Node source, Node relative) {
        while (relative != null && relative.getLayoutLevel() != source.getLayoutLevel()) {
            relative = toElementNode(relative.getParentNode());
        }
        return relative;
    }

    /**
     * Stops at a non-composite node even if its level differs, so the result can be a leaf at
     * another level.
     */
    private static Node findDescendantOfType(final Node source, Node relative) {
        while (relative != null && relative.isComposite() && relative.getLayoutLevel() != source.getLayoutLevel()) {
            relative = firstContentNode(((CompositeNode)relative).getLastChild());
        }
        return relative;
    }

    private boolean hasInsertParent() {
        return this.insertParent != null;
    }

    private static boolean isPageBreakParagraph(final Node node) {
        return node.getNodeType() == NodeType.PARAGRAPH && ((Paragraph)node).isFramed();
    }

    // Option bits held in flags
    private boolean shouldApplyFormatting() {
        return (this.flags & 0x1) != 0x0;
    }

    private boolean shouldCopyHeaders() {
        return (this.flags & 0x10) != 0x0;
    }

    private boolean shouldConvertNodes() {
        return (this.flags & 0x4) != 0x0;
    }

    private boolean shouldMergeSpecial() {
        return (this.flags & 0x8) != 0x0;
    }

    private NodeMapper options;
    private NodePairListener callback;
    private int flags;
    private Node anchor;
    /**
     * Null when the constructor judged the anchor paragraph's formatting not worth transferring.
     */
    private AttrCollection paragraphFormat;
    /**
     * Original node at the top of the copied chain; when it ends, the chain is closed.
     */
    private Node topNode;
    /**
     * Open copy receiving children; while it is set, nodes are appended here and no breaks are
     * inserted.
     */
    private CompositeNode insertParent;
    private DocumentBuilder builder;
    /**
     * Node next to which the next copy is inserted; it stays null until the first placement needs
     * one.
     */
    private Node insertPoint;
    /**
     * Set once a paragraph or section break is made; from then on, copies go before insertPoint.
     */
    private boolean atBoundary;
    private boolean mergeEligible;
    private boolean pageBreakDone;
    /**
     * Set by insertPageBreak so that appendNode drops framed paragraphs.
     */
    private boolean skipCopied;
    /**
     * Layout keys followed by border keys, built once; this is the set that getFormatting reads.
     */
    private static int[] formattingIds = buildFormattingIds();

    private static int[] buildFormattingIds() {
        final IntList2 ids = new IntList2();
        ids.add(ParagraphAttrCollection.layoutAttrKeys);
        ids.add(ParagraphAttrCollection.borderAttrKeys);
        return ids.toArray();
    }

    /**
     * Walks the range only until the first composite is entered, and reports the node from the
     * last onFieldStart before that, or null if there was none.
     */
    static final class NodeFinder extends RangeNodeWalker
    {
        NodeFinder(final CursorRange range) {
            super(range);
        }

        final Node findLastNode() throws Exception {
            this.walk();
            return this.lastMatched;
        }

        @Override
        protected final void onFieldStart() {
            this.lastMatched = this.getCurrentNode();
        }

        @Override
        protected final void onCompositeEnter() {
            this.stop();
        }

        private Node lastMatched;
    }
}
