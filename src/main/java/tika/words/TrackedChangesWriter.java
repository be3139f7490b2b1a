/*
 * Writes a document's revisions as ODF tracked-change markup: exportTrackedChanges emits the
 * text:tracked-changes block with one text:changed-region per group of adjacent revisions, and the
 * body-side hooks writeChangeMarkIfNeeded, startChangeRegion and endChangeRegion emit text:change,
 * text:change-start and text:change-end marks as runs are visited. Type 1 revisions are written as
 * deletions and type 0 as insertions, while types 2, 3 and 4 only produce a warning. Change ids
 * come from a counter held in the writer's style depth, which exportTrackedChanges resets to 0
 * before and after its block. The isInTableCell flag is switched on while deleted content is
 * replayed, so the body hooks stay quiet inside a deletion.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

final class TrackedChangesWriter {

    /**
     * Shared export context that owns the XML writer, the document, the export mode, the
     * style-depth counter and the in-table-cell flag.
     */
    private ExportContext writer;

    final void exportTrackedChanges(Story story) throws Exception {
        // Warnings go out even when no tracking block is written.
        warnUnsupportedRevisions();
        if (!shouldExportTracking(story))
            return;
        // Restarts the id counter so that the ids in this block start again at 1.
        writer.setStyleDepth(0);
        XmlWriter2 xw = writer.getXmlWriter();
        xw.startElement("text:tracked-changes");
        xw.writeAttribute("text:track-changes",
                writer.getDocument().getThemeHolder().trackChanges ? "true" : "false");
        RevisionCollection revisions = writer.getDocument().getRevisions();
        int i = 0;
        while (i < revisions.getCount()) {
            // When a revision shares its parent node with the next one, the first is skipped and
            // the later revision stands for both; isMergeableWithNext only returns true below the
            // last index, so i stays in range.
            if (isMergeableWithNext(revisions, i))
                ++i;
            Revision revision = revisions.get(i);
            if (isUnsupportedRevision(revision)) {
                ++i;
                continue;
            }
            CompositeNode revisionContainer = getRevisionContainer(revision);
            if (needsRevisionWrap(revision, revisionContainer, story)) {
                ++i;
                continue;
            }
            // writeChangedRegion returns the index of the last revision it consumed, and the
            // increment below moves past it.
            i = writeChangedRegion(story, revision, i, revisionContainer);
            ++i;
        }
        xw.endElement("text:tracked-changes");
        // Resets the counter again once the block is done.
        writer.setStyleDepth(0);
    }

    private void warnUnsupportedRevisions() {
        for (Revision revision : this.writer.getDocument().getRevisions()) {
            Revision rev = revision;
            if (!isUnsupportedRevision(rev))
                continue;
            // Warns once for each unsupported revision, naming its revision type.
            this.writer.warn(1,
                    MessageFormatter.format(
                            "RevisionType.{0} export is not supported for ODT format by Aspose.Words.",
                            ValueParser.toName(rev.getRevisionType())),
                    true);
        }
    }

    /**
     * Takes a fresh change id and uses it for both xml:id and text:id. Revisions of any type other
     * than 0 or 1 would leave the region empty, but callers filter those out first.
     */
    private int writeChangedRegion(Story story, Revision revision, int i, CompositeNode revisionContainer) throws Exception {
        XmlWriter2 xw = this.writer.getXmlWriter();
        String changeId = nextChangeId();
        xw.startElement("text:changed-region");
        xw.writeAttribute("xml:id", changeId);
        xw.writeAttribute("text:id", changeId);
        if (revision.getRevisionType() == 1) {
            i = writeDeletion(revision, revisionContainer, i, story);
        } else if (revision.getRevisionType() == 0) {
            i = writeInsertion(revision, i, story);
        }
        xw.endElement("text:changed-region");
        return i;
    }

    /**
     * True when revision i and revision i+1 share a parent node and neither is of an unsupported
     * type. It is always false for the last index.
     */
    private static boolean isMergeableWithNext(RevisionCollection revisions, int i) {
        if (i >= revisions.getCount() - 1) {
            return false;
        }
        return (revisions.get(i + 1).getParentNode() == revisions.get(i).getParentNode() && !isUnsupportedRevision(revisions.get(i + 1)) && !isUnsupportedRevision(revisions.get(i)));
    }

    private boolean shouldExportTracking(Story story) {
        Document doc = this.writer.getDocument();
        boolean hasExportableRevisions = hasExportableRevisions(story);
        // The result holds when tracking is switched on in the theme holder or when any revision
        // would be exported.
        return doc.getThemeHolder().trackChanges || (doc.getThemeHolder().isMarkupVisible() && hasExportableRevisions) || hasExportableRevisions;
    }

    /**
     * True as soon as one revision is neither skipped by needsRevisionWrap nor merged into its
     * successor.
     */
    private boolean hasExportableRevisions(Story story) {
        RevisionCollection revisions = this.writer.getDocument().getRevisions();
        for (int i = 0; i < revisions.getCount(); i++) {
            Revision revision = revisions.get(i);
            CompositeNode revisionContainer = getRevisionContainer(revision);
            if (!needsRevisionWrap(revision, revisionContainer, story) &&
                    !isMergeableWithNext(revisions, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the change info goes inside text:insertion. The inserted text stays in the body between
     * change-start and change-end marks, so this method only advances past the grouped revisions.
     */
    private int writeInsertion(Revision revision, int i, Story story) throws Exception {
        this.writer.getXmlWriter().startElement("text:insertion");
        writeChangeInfo(revision);
        this.writer.getXmlWriter().endElement("text:insertion");
        return writeRevisionRange(revision, i, story);
    }

    /**
     * Deleted content is written inside text:deletion. The export mode is switched to 1 in body
     * mode and to 4 otherwise, and the previous mode is restored after the content is written.
     */
    private int writeDeletion(Revision revision, CompositeNode revisionContainer, int i, Story story) throws Exception {
        XmlWriter2 xw = this.writer.getXmlWriter();
        xw.startElement("text:deletion");
        writeChangeInfo(revision);
        int exportMode = this.writer.getExportMode();
        this.writer.setExportMode(this.writer.isBodyMode() ? 1 : 4);
        int result = writeDeletionContent(revision, revisionContainer, i, story, xw);
        this.writer.setExportMode(exportMode);
        xw.endElement("text:deletion");
        return result;
    }

    private int writeDeletionContent(Revision revision, CompositeNode revisionContainer, int i, Story story, XmlWriter2 xw) throws Exception {
        // Setting the in-table-cell flag keeps writeChangeMarkIfNeeded and the change-start and
        // change-end hooks from marking runs while they are replayed here.
        this.writer.setInTableCell(true);
        String str = "text:p";
        // A paragraph container is reopened with its own tag and start. Any other container falls
        // back to a plain text:p wrapper.
        Paragraph paragraph = CollectionUtil.castOrNull(revisionContainer, Paragraph.class);
        if (paragraph != null) {
            this.writer.setShapeCount(0);
            str = this.writer.paragraphTag(paragraph);
            this.writer.writeParagraphStart(paragraph, str);
        } else {
            xw.startElement(str);
        }
        // Deleted runs inside field code are not replayed.
        if (!isInsertedField(revision))
            revision.getParentNode().accept(this.writer);
        this.writer.setInTableCell(false);
        // Further revisions are pulled into the same element before it is closed, so a whole group
        // of deleted runs sits in one paragraph.
        int result = writeRevisionRange(revision, i, story);
        xw.endElement(str);
        return result;
    }

    /**
     * Walks forward from index i, adding each following revision to the current region until
     * shouldStopRange ends the run, and returns the index of the last revision consumed. For
     * example, with revisions at indexes 4, 5 and 6 where 5 continues 4 but 6 does not, a call
     * with i=4 replays 5 and returns 5.
     */
    private int writeRevisionRange(Revision revision, int i, Story story) throws Exception {
        RevisionCollection revisions = this.writer.getDocument().getRevisions();
        Revision revision2 = revision;
        CompositeNode compositeNode = getRevisionContainer(revision);
        while (i < revisions.getCount() - 1) {
            // Same merge rule as the main loop, applied to the lookahead revision.
            if (isMergeableWithNext(revisions, i + 1))
                ++i;
            Revision r = revisions.get(i + 1);
            CompositeNode rc = getRevisionContainer(r);
            if (shouldStopRange(revision, compositeNode, r, rc, revision2, story))
                return i;
            // Only deleted runs are replayed. Inserted text is left to the body pass.
            if (hasRevisionType(r.getParentNode(), 1) && !isInsertedField(r)) {
                this.writer.setInTableCell(true);
                r.getParentNode().accept(this.writer);
                this.writer.setInTableCell(false);
            }
            // The accepted revision and its container become the reference for the next stop
            // check.
            revision2 = r;
            compositeNode = rc;
            ++i;
        }
        return i;
    }

    /**
     * True for a type 1 revision whose parent node lies in field code as isInFieldCode decides.
     */
    private static boolean isInsertedField(Revision revision) {
        return (revision.getRevisionType() == 1 && isInFieldCode(revision.getParentNode()));
    }

    private static boolean matchesFieldRevision(Node node, InsertDeleteRevision revision) {
        return (revision.getType() == 1 && isInFieldCode(node));
    }

    /**
     * Combines three checks: the node found by findRunPropertiesNode is a FieldSeparator of a
     * special field type, the node itself is a FieldChar or has a node type other than 25, or the
     * found node has node type 22.
     */
    private static boolean isInFieldCode(Node node) {
        int nodeType = node.getNodeType();
        Node firstSeenChar = findRunPropertiesNode(node, false);
        return ((CollectionUtil.castOrNull(firstSeenChar,
                FieldSeparator.class) != null && FieldTypes.isSpecialField(CollectionUtil
                .castOrNull(firstSeenChar, FieldSeparator.class).getFieldType())) || (CollectionUtil
                .castOrNull(node, FieldChar.class) != null || nodeType != 25 ? CollectionUtil
                .castOrNull(node, FieldChar.class) != null : true) || (firstSeenChar != null && firstSeenChar
                .getNodeType() == 22));
    }

    /**
     * True only for a marker whose run properties carry a delete revision of type 1 and which lies
     * in field code.
     */
    static boolean isDeletedRun(Node node) {
        MarkerNode marker = CollectionUtil.castOrNull(node, MarkerNode.class);
        if (marker == null) {
            return false;
        }
        PropertyCollection2 pc = marker.getRunPr_IInline();
        if (pc == null) {
            return false;
        }
        InsertDeleteRevision revision = pc.getDeleteRevision();
        if (revision == null) {
            return false;
        }
        return matchesFieldRevision(node, revision);
    }

    /**
     * True when node2 is inserted and not deleted, and both nodes are markers whose insert
     * revisions match in author, date and type. Neither node may be a Shape, and node must have no
     * delete revision. In that case the two runs share one change-start and change-end pair.
     */
    private static boolean isSameInsertRun(Node node, Node node2) {
        if (!hasRevisionType(node2, 0))
            return false;
        MarkerNode r1 = CollectionUtil.castOrNull(node, MarkerNode.class);
        if (r1 == null)
            return false;
        MarkerNode r2 = CollectionUtil.castOrNull(node2, MarkerNode.class);
        if (r2 == null)
            return false;
        PropertyCollection2 pc1 = r1.getRunPr_IInline();
        if (pc1 == null)
            return false;
        PropertyCollection2 pc2 = r2.getRunPr_IInline();
        if (pc2 == null)
            return false;
        InsertDeleteRevision revision1 = pc1.getInsertRevision();
        if (revision1 == null)
            return false;
        InsertDeleteRevision revision2 = pc2.getInsertRevision();
        if (revision2 == null)
            return false;
        return (isSameRevisionAuthor(revision1, revision2) && neitherIsShape(node, node2) && pc1.getDeleteRevision() == null);
    }

    /**
     * The deletion counterpart of isSameInsertRun. It also requires both runs to agree on
     * field-code membership, no page or column break on either side, and no image being written.
     * It is used to suppress a second text:change mark.
     */
    private boolean isSameDeleteRun(Node node, Node node2) {
        if (!hasRevisionType(node, 1))
            return false;
        MarkerNode r1 = CollectionUtil.castOrNull(node, MarkerNode.class);
        if (r1 == null)
            return false;
        MarkerNode r2 = CollectionUtil.castOrNull(node2, MarkerNode.class);
        if (r2 == null)
            return false;
        PropertyCollection2 pc1 = r1.getRunPr_IInline();
        if (pc1 == null)
            return false;
        PropertyCollection2 pc2 = r2.getRunPr_IInline();
        if (pc2 == null)
            return false;
        InsertDeleteRevision revision1 = pc1.getDeleteRevision();
        if (revision1 == null)
            return false;
        InsertDeleteRevision revision2 = pc2.getDeleteRevision();
        if (revision2 == null)
            return false;
        return (isSameRevisionAuthor(revision1, revision2) && matchesFieldRevision(node, revision1) == matchesFieldRevision(node2, revision2) && !hasBreakBetween(node, node2) && !this.writer.isImageStarted());
    }

    private static boolean hasBreakBetween(Node node, Node node2) {
        return (isPageBreakInline(node) || isPageBreakInline(node2));
    }

    /**
     * Revisions match only when author, date-time and revision type all agree.
     */
    private static boolean isSameRevisionAuthor(InsertDeleteRevision revision1, InsertDeleteRevision revision2) {
        return (MessageFormatter.equal(revision1.getAuthor(), revision2.getAuthor()) && DateTimeValue.equal(revision1.getDateTime(), revision2.getDateTime()) && revision1
                .getType() == revision2.getType());
    }

    private static boolean neitherIsShape(Node node, Node node2) {
        return (CollectionUtil.castOrNull(node, Shape.class) == null && CollectionUtil
                .castOrNull(node2, Shape.class) == null);
    }

    /**
     * Uses the revision's parent node when it is a composite node, and otherwise that parent's own
     * parent.
     */
    private static CompositeNode getRevisionContainer(Revision revision) {
        CompositeNode compositeNode;
        if ((compositeNode = CollectionUtil.castOrNull(revision.getParentNode(), CompositeNode.class)) == null) {
            compositeNode = revision.getParentNode().getParentNode();
        }
        return compositeNode;
    }

    /**
     * A true result means the revision is skipped by the region writers. That happens when it is
     * outside the story, is a FieldEnd with no matching inserted run on either side, is
     * unsupported, is a page or column break, is deleted field code, is a Shape, or is not inline.
     */
    private boolean needsRevisionWrap(Revision revision, CompositeNode revisionContainer, Story story) {
        Node parentNode = revision.getParentNode();
        if (!isInStory(revisionContainer, story)) {
            return true;
        }
        if (CollectionUtil.castOrNull(parentNode, FieldEnd.class) != null && !isSameInsertRun(parentNode, parentNode.getPreviousSibling()) && !isSameInsertRun(parentNode, parentNode.getNextSibling())) {
            return true;
        }
        return (isUnsupportedRevision(revision) || isPageBreakInline(parentNode) || isInsertedField(revision) || CollectionUtil
                .castOrNull(parentNode, Shape.class) != null || !revision.isInline());
    }

    private boolean isInStory(CompositeNode revisionContainer, Story story) {
        boolean isInMainStory = ExportContext.isInMainStory(revisionContainer);
        // Rejects a container from another story only when exporting a header or footer. It also
        // rejects a container whose main-story membership disagrees with the writer's body mode.
        if (ExportContext.getStory(revisionContainer) != story && CollectionUtil.castOrNull(story, HeaderFooter.class) != null || (revisionContainer != null && differsFromFlag(isInMainStory)))
            return false;
        return true;
    }

    private boolean differsFromFlag(boolean isInMainStory) {
        return ((!isInMainStory && this.writer.isBodyMode()) || (isInMainStory && !this.writer.isBodyMode()));
    }

    private void writeChangeInfo(Revision revision) {
        XmlWriter2 xw = this.writer.getXmlWriter();
        xw.startElement("office:change-info");
        xw.writeElement("dc:creator", revision.getAuthor());
        // The date value is converted to text by NumberParser.format.
        xw.writeElement("dc:date", NumberParser.format(revision.getDateTimeValue()));
        xw.endElement("office:change-info");
    }

    /**
     * Called for body runs. A deleted run that is not a break and is outside a replay gets a
     * text:change mark with the next id. When the previous sibling is the same deletion, no new
     * mark is written, but the run is still reported as handled.
     */
    final boolean writeChangeMarkIfNeeded(Node node) {
        boolean hasRevisionType = hasRevisionType(node, 1);
        if (hasRevisionType && !this.writer.isInTableCell() && !isPageBreakInline(node)) {
            if (isSameDeleteRun(node.getPreviousSibling(), node))
                return true;
            this.writer.getXmlWriter().startElement2("text:change");
            this.writer.getXmlWriter().writeEmptyElementWithAttribute("text:change-id", nextChangeId());
            return true;
        }
        return false;
    }

    /**
     * Matches an inline whose text is exactly one character long and is a page break or a column
     * break.
     */
    private static boolean isPageBreakInline(Node node) {
        Inline inl = CollectionUtil.castOrNull(node, Inline.class);
        if (inl != null && inl.getTextLength() == 1 && isBreakInline(inl))
            return true;
        return false;
    }

    private static boolean isBreakInline(Inline inline) {
        return (
                MessageFormatter.equal(inline.getText(), ControlChar.PAGE_BREAK) || MessageFormatter.equal(inline.getText(), ControlChar.COLUMN_BREAK));
    }

    /**
     * Mode 1 means the run has a delete revision. Mode 0 means it has an insert revision and no
     * delete revision. Any other mode, a non-marker node or a marker without run properties gives
     * false.
     */
    private static boolean hasRevisionType(Node node, int i) {
        MarkerNode r1;
        if ((r1 = CollectionUtil.castOrNull(node, MarkerNode.class)) != null) {
            PropertyCollection2 pc1 = r1.getRunPr_IInline();
            if (pc1 == null)
                return false;
            if (i == 1) {
                if (pc1.getDeleteRevision() != null)
                    return true;
                return false;
            }
            if (i == 0) {
                if (pc1.getInsertRevision() != null && pc1.getDeleteRevision() == null)
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * The id is pushed so that the matching endChangeRegion can pop it. A run that continues an
     * inserted run before it opens nothing, and a FieldEnd opens a region only when the run after
     * it continues the insertion.
     */
    final void startChangeRegion(Node node) {
        if (isNotStartOfRevision(node))
            return;
        if (isSameInsertRun(node.getPreviousSibling(), node))
            return;
        if (CollectionUtil.castOrNull(node, FieldEnd.class) != null && !isSameInsertRun(node, node.getNextSibling()))
            return;
        String changeId = nextChangeId();
        this.writer.getKnownFonts().push(changeId);
        this.writer.getXmlWriter().startElement2("text:change-start");
        this.writer.getXmlWriter().writeEmptyElementWithAttribute("text:change-id", changeId);
    }

    /**
     * Mirrors startChangeRegion: the region closes only at the last run of a group of same
     * inserted runs, and the id comes from the top of the stack pushed there.
     */
    final void endChangeRegion(Node node) {
        if (isNotStartOfRevision(node))
            return;
        if (isSameInsertRun(node, node.getNextSibling()))
            return;
        if (CollectionUtil.castOrNull(node, FieldEnd.class) != null && !isSameInsertRun(node.getPreviousSibling(), node))
            return;
        this.writer.getXmlWriter().startElement2("text:change-end");
        this.writer.getXmlWriter().writeEmptyElementWithAttribute("text:change-id", (String) this.writer.getKnownFonts().pop());
    }

    /**
     * Takes the node's sibling in the false direction. If there is none and the parent is not a
     * first child, it falls back to the last child of the parent's sibling in that direction, but
     * only when both parent and sibling are paragraphs and that child is a MarkerNode.
     */
    private static Node findRunPropertiesNode(Node node, boolean skipEmpty) {
        Node firstSeenChar = node.getSiblingByDirection(false);
        if (firstSeenChar == null) {
            CompositeNode parentChain = node.getParentNode();
            CompositeNode firstSeenRun = CollectionUtil
                    .castOrNull(parentChain.getSiblingByDirection(false), CompositeNode.class);
            Node lastChunk;
            if (isNotFirstOrLast(parentChain, false) && bothParagraphs(parentChain, firstSeenRun) && CollectionUtil
                    .castOrNull(lastChunk = firstSeenRun.getLastChild(), MarkerNode.class) != null
            ) {
                firstSeenChar = lastChunk;
            }
        }
        return firstSeenChar;
    }

    private static boolean bothParagraphs(Node lastChild, Node prevChild) {
        return (CollectionUtil.castOrNull(lastChild, Paragraph.class) != null && CollectionUtil
                .castOrNull(prevChild, Paragraph.class) != null);
    }

    /**
     * With skipEmpty false this is true unless the node is a first child. With skipEmpty true it
     * is true unless the node is a last child.
     */
    private static boolean isNotFirstOrLast(Node parentChain, boolean skipEmpty) {
        if (parentChain.isFirstChild() && !skipEmpty || parentChain.isLastChild() && skipEmpty)
            return false;
        return true;
    }

    /**
     * Stops the range when the next revision is skipped or borders a deleted field boundary. It
     * also stops when the run before the next revision carries no revision mark, or when
     * isSeparateChange says the two revisions belong to different changes.
     */
    private boolean shouldStopRange(Revision revision, CompositeNode compositeNode, Revision r, CompositeNode rc, Revision revision2, Story story) {
        if (needsRevisionWrap(r, rc, story))
            return true;
        if (nextIsFieldStartRevision(revision2.getParentNode()))
            return true;
        if (prevIsFieldSeparator(r.getParentNode()))
            return true;
        if (prevIsFieldEndRevision(r.getParentNode()))
            return true;
        return !(hasRevisionMark(r.getParentNode().getPreviousSibling()) && !isSeparateChange(revision, compositeNode, r, rc));
    }

    /**
     * Two revisions belong to one change when they share a container and revision type, and either
     * have the same author and date or are not both inserts or both deletes. An unsupported next
     * revision never counts as separate.
     */
    private static boolean isSeparateChange(Revision firstRevision, CompositeNode revisionContainer, Revision nextRevision, CompositeNode prevRevContainer) {
        if (isUnsupportedRevision(nextRevision))
            return false;
        boolean insertStart = (
                hasRevisionType(firstRevision.getParentNode(), 0) && hasRevisionType(nextRevision.getParentNode(), 0));
        boolean deleteStart = (hasRevisionType(firstRevision.getParentNode(), 1) && hasRevisionType(nextRevision.getParentNode(), 1));
        boolean userDiffers = (
                !MessageFormatter.equal(nextRevision.getAuthor(), firstRevision.getAuthor()) || !DateTimeValue.equal(nextRevision.getDateTimeValue(), firstRevision.getDateTimeValue()));
        return !(prevRevContainer == revisionContainer && nextRevision.getRevisionType() == firstRevision
                .getRevisionType() && (!userDiffers || (!insertStart && !deleteStart)));
    }

    private static boolean hasRevisionMark(Node node) {
        MarkerNode mn;
        // Expects every MarkerNode here to have run properties, because getRunPr_IInline is
        // dereferenced without a null check.
        if ((mn = CollectionUtil.castOrNull(node, MarkerNode.class)) != null && (
                mn.getRunPr_IInline().getInsertRevision() != null || mn
                        .getRunPr_IInline().getDeleteRevision() != null))
            return true;
        return false;
    }

    private static boolean nextIsFieldStartRevision(Node node) {
        if (CollectionUtil.castOrNull(node.getNextSibling(), FieldStart.class) != null && hasRevisionType(node, 1) && hasRevisionType(node
                .getNextSibling(), 1))
            return true;
        return false;
    }

    private static boolean prevIsFieldEndRevision(Node node) {
        if (CollectionUtil.castOrNull(node.getPreviousSibling(), FieldEnd.class) != null && hasRevisionType(node, 1) && hasRevisionType(node
                .getPreviousSibling(), 1))
            return true;
        return false;
    }

    private static boolean prevIsFieldSeparator(Node node) {
        Node previousNode = node.getPreviousSibling();
        FieldSeparator separator;
        if ((separator = CollectionUtil.castOrNull(previousNode, FieldSeparator.class)) != null && FieldTypes
                .isSpecialField(separator.getFieldType()) && hasRevisionType(node, 1) && hasRevisionType(previousNode, 1))
            return true;
        return false;
    }

    /**
     * Returns false, meaning the run should be marked, for an inserted run outside a replay, or
     * inside one unless the run reports both insert and delete revisions.
     */
    private boolean isNotStartOfRevision(Node node) {
        if (hasRevisionType(node, 0) && (!this.writer.isInTableCell() || !((Inline) node)
                .isInsertRevision() || !((Inline) node).isDeleteRevision()))
            return false;
        return true;
    }

    /**
     * Each call increments the style depth before formatting, so after a reset the first id uses
     * depth 1. With a node index of 3 it reads R_3_1, and the next reads R_3_2.
     */
    private String nextChangeId() {
        this.writer.setStyleDepth(this.writer.getStyleDepth() + 1);
        return formatChangeId();
    }

    private String formatChangeId() {
        return MessageFormatter.format("R_{0}_{1}", this.writer.getNodeIndex(), this.writer.getStyleDepth());
    }

    /**
     * Replays type 1 revisions that are not skipped, each with its current section and container
     * pre-action set, then extends each over its group through writeRevisionRange. The
     * in-table-cell flag is set for the replay of the first revision.
     */
    final void exportInsertedSections() throws Exception {
        RevisionCollection revisions = this.writer.getDocument().getRevisions();
        int i = 0;
        while (i < revisions.getCount()) {
            if (isMergeableWithNext(revisions, i))
                ++i;
            Revision revision = revisions.get(i);
            CompositeNode revisionContainer = getRevisionContainer(revision);
            Story story = ExportContext.getStory(revisionContainer);
            if (needsRevisionWrap(revision, revisionContainer, story) || revision.getRevisionType() != 1) {
                i++;
                continue;
            }
            this.writer.setCurrentSection((Section) revisionContainer.getAncestor(2));
            this.writer.setShapeCount(0);
            this.writer.setInTableCell(true);
            revisionContainer.getVisitorPreAction(this.writer);
            revision.getParentNode().accept(this.writer);
            this.writer.setInTableCell(false);
            i = writeRevisionRange(revision, i, story);
            i++;
        }
    }

    private static boolean isUnsupportedRevision(Revision revision) {
        return (revision.getRevisionType() == 2 || revision
                .getRevisionType() == 4 || revision
                .getRevisionType() == 3);
    }

    TrackedChangesWriter(ExportContext writer) {
        this.writer = writer;
    }
}
