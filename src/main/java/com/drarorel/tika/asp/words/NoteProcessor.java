/*
 * Lays out the note areas of one container entity within a depth budget. process wraps the work in
 * DocumentPart insert and remove notifications, and processParagraph first tries to settle the
 * container itself, either through a layout pass or by moving a box into the previous container.
 * When the section has notes, it then collects footnotes and endnotes into per-container areas.
 * When collection is skipped, the first child of the container's endnote or footnote area is
 * linked to another container's area, chosen from the section's endnote position. The current
 * container, collectors, tracker and fitter live in fields that processParagraph overwrites on
 * every call, so each helper relies on that call having run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Instances hold per-call state in mutable fields, so one instance can process only one container
 * at a time.
 */
final class NoteProcessor
{
    /**
     * Its length is subtracted from the depth budget before endnotes get any space.
     */
    private NodeSpanRemover footnoteCollector;
    /**
     * Set to null when advancing leaves no endnote area, and recreated lazily in collectEndnotes.
     */
    private NodeSpanRemover endnoteCollector;
    /**
     * Its pending flag decides whether endnotes are collected or only linked.
     */
    private ContainerLayoutPass tracker;
    /**
     * Depth budget from the caller, shared by the tracker, both collectors, the fitter and the
     * endnote space calculation.
     */
    private int maxDepth;
    /**
     * Every helper reads this, so processParagraph must assign it before any helper runs.
     */
    private ContainerEntity paragraph;
    private SpanFitter resolver;

    /**
     * Returns the abort flag from processParagraph unchanged. notifyRemoved runs only when
     * processParagraph returns normally, because no finally block guards it.
     */
    final boolean process(ContainerEntity para, int maxDepth) throws Exception
    {
        // Diagnostic argument arrays; they are built but not otherwise used.
        Object[] logArgs = new Object[] {para, maxDepth};
        DocumentPart.notifyInserted(para);
        boolean aborted = this.processParagraph(para, maxDepth);
        if (!para.hasStory())
        {
            Object[] detachedArgs = new Object[] {para};
        }

        logArgs = new Object[] {para, aborted ? " with abort" : ""};
        DocumentPart.notifyRemoved(para);
        return aborted;
    }

    /**
     * Returns true on abort. It picks a note-aware path or a plain path, and both paths end in
     * removal or reactivation of the container.
     */
    private boolean processParagraph(ContainerEntity para, int maxDepth) throws Exception
    {
        this.paragraph = para;
        if (this.paragraph != null)
        {
            this.paragraph.hasStory();
        }

        this.maxDepth = maxDepth;
        // A fresh tracker, collectors and fitter are made on every call, so no state carries over
        // from an earlier container.
        this.tracker = new ContainerLayoutPass();
        this.footnoteCollector = new NodeSpanRemover();
        this.endnoteCollector = new NodeSpanRemover();
        this.resolver = new SpanFitter();

        // The note-aware path needs non-simplified settings and either an existing endnote area or
        // a section that has endnotes or footnotes. The owner is cast to SectionStory, so it must
        // be one.
        if (!this.paragraph.getSettings().isSimplified() && (this.paragraph.getEndnotePart() != null
                || ((SectionStory) this.paragraph.getOwner()).hasEndnotes()
                || ((SectionStory) this.paragraph.getOwner()).hasFootnotes()))
        {
            // True here means the layout pass aborted or a box was moved into the previous
            // container, and this is passed on as an abort.
            if (this.resolveCurrent())
            {
                return true;
            }

            // If resolution took the container out of its story, nothing is left to lay out, and
            // this is not an abort.
            if (!this.paragraph.hasStory())
            {
                return false;
            }

            this.paragraph.setActive(true);
            // The lock stops the empty-container removal below while notes are handled. It is
            // released only on the non-abort branch, so an abort returns with the container still
            // locked.
            this.paragraph.setLocked(true);

            // Because of short-circuiting, the fitter runs only after resolveEndnoteReference has
            // collected footnotes.
            if (this.resolveEndnoteReference() && this.trackAndCollect())
            {
                return true;
            }
            else
            {
                // Endnote collection runs only when neither the tracker nor the footnote
                // collector has pending work; otherwise the existing endnotes are only linked.
                if (!this.isTrackerPending() && !this.isCollectorPending())
                {
                    this.collectEndnotes();
                }
                else
                {
                    this.assignNoteLocation();
                }

                this.paragraph.setLocked(false);
            }
        }
        else if (this.resolveCurrent())
        {
            return true;
        }
        else if (!this.paragraph.hasStory())
        {
            return false;
        }

        // An empty container with neither note area is removed unless it is locked, then
        // reactivated only if it is still in a story.
        if (this.paragraph.isEmpty() && this.paragraph.getFootnotePart() == null && this.paragraph.getEndnotePart() == null)
        {
            if (!para.isLocked())
            {
                this.paragraph.remove();
            }

            if (this.paragraph.hasStory())
            {
                this.paragraph.setActive(true);
            }

            return false;
        }
        else
        {
            this.paragraph.hasStory();
            // Note indexes and the bound height are reset before activation, so updateLayout
            // starts from cleared values.
            this.clearNoteIndexes();
            this.paragraph.setActive(true);
            this.paragraph.updateLayout();
            return false;
        }
    }

    /**
     * Integer.MIN_VALUE is the reset value for the bound height and for the index of each note
     * area that exists. Absent areas are skipped.
     */
    private void clearNoteIndexes() throws Exception
    {
        this.paragraph.setBoundHeight(Integer.MIN_VALUE);
        if (this.paragraph.getFootnotePart() != null)
        {
            this.paragraph.getFootnotePart().setNoteIndex(Integer.MIN_VALUE);
        }

        if (this.paragraph.getEndnotePart() != null)
        {
            this.paragraph.getEndnotePart().setNoteIndex(Integer.MIN_VALUE);
        }
    }

    private boolean isTrackerPending()
    {
        if (this.tracker != null && this.tracker.isPending())
        {
            return true;
        }

        return false;
    }

    private boolean isCollectorPending()
    {
        if (this.footnoteCollector != null && this.footnoteCollector.hasContent())
        {
            return true;
        }

        return false;
    }

    /**
     * Complete containers are never re-laid out. resolveField is tried only when the tracker's
     * layOut returns false.
     */
    private boolean resolveCurrent() throws Exception
    {
        if (paragraph.isComplete())
        {
            return false;
        }

        return this.tracker.layOut(this.paragraph, this.maxDepth, this.paragraph.isContainerHead(), false) || this.resolveField();
    }

    /**
     * Returns true only after moving a box into the previous container. Every other outcome
     * returns false and leaves the tree unchanged.
     */
    private boolean resolveField() throws Exception
    {
        if (!this.paragraph.hasStory())
        {
            return false;
        }

        // Moves must be allowed by the document settings.
        if (!this.paragraph.getOwnerDocument().getSettings().isMoveAllowed())
        {
            return false;
        }

        BoxLayout box;
        // The box that holds the container's last child decides everything. If there is none,
        // there is nothing to move.
        if ((box = NodeUtils.findAncestor(this.paragraph.getLastChild(), BoxLayout.class)) != null)
        {
            if (((RowBox) box.getOwner()).isMergeableRow())
            {
                int i;
                // A box at the end of the last row yields false without any move.
                if ((i = box.isAtEnd() && box.getOwner().isLast() ? 1 : 0) != 0)
                {
                    return false;
                }
                else
                {
                    RowBox row;
                    Column column;
                    RowBox firstRow;

                    BoxLayout firstBox;
                    // Walks box to row to column, then to the column's head row and its first
                    // child box, and compares the two sections by reference.
                    if ((firstBox = (BoxLayout)
                            (firstRow = (RowBox) (column = (Column) (row = (RowBox) box.getOwner()).getOwner()).getHead()).getFirstChild())
                            .asSection() == box.asSection())
                    {
                        // A continued first box stays in place when this container heads its
                        // chain.
                        if (firstBox.isContinued())
                        {
                            if (this.paragraph.isContainerHead())
                            {
                                return false;
                            }
                        }

                        ContainerEntity paragraph = this.paragraph;
                        // The row is registered with this container before its first box is
                        // inserted into the previous container. The result of getPrevious is cast
                        // to ContainerEntity.
                        paragraph.registerNode((RowBox) firstBox.getOwner());

                        Object[] args = new Object[] {firstBox, firstBox.asSection()};

                        firstBox.insertTo((ContainerEntity) this.paragraph.getPrevious());
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true only when the section has endnotes, a locator owner is found and footnote
     * collection leaves a footnote area. In that case the area's layout is refreshed.
     */
    private boolean resolveEndnoteReference() throws Exception
    {
        SectionStory p = (SectionStory)this.paragraph.getOwner();
        if (!p.hasEndnotes())
        {
            return false;
        }

        ElementNode found;
        // When no locator is found, existing footnotes are only bound to the previous chain and
        // collection is skipped.
        if ((found = NodeLocator.findOwner(null, this.paragraph)) == null)
        {
            this.resolveNoteBinding();
            return false;
        }
        else if (!this.collectFootnotes())
        {
            return false;
        }
        else
        {
            this.paragraph.getFootnotePart().updateLayout();
            return true;
        }
    }

    /**
     * The footnote area is built first if missing, then advanced with the full maxDepth.
     */
    private boolean collectFootnotes() throws Exception
    {
        this.footnoteCollector.advance(this.getOrCreateFootnotes(), this.maxDepth, true, false);
        // Advancing may remove the footnote container, which counts as nothing collected.
        return this.paragraph.getFootnotePart() != null;
    }

    /**
     * A null collector counts as length zero.
     */
    private int getPendingCount() throws Exception
    {
        return this.footnoteCollector == null ? 0 : this.footnoteCollector.getLength();
    }

    /**
     * Eligibility and a layout lookup must both pass. The eligibility check may already have
     * linked the endnote area when it fails.
     */
    private void collectEndnotes() throws Exception
    {
        if (!this.isNoteEligible())
        {
            return;
        }

        ElementNode found;
        if ((found = LayoutFinder.findLayout(null, this.paragraph)) == null)
        {
            return;
        }

        // The bound height is reset before getHeight is read for the budget.
        this.paragraph.setBoundHeight(Integer.MIN_VALUE);
        int i;
        // Remaining space is maxDepth minus the paragraph height minus what the footnote collector
        // already holds; for example 100 - 60 - 30 leaves 10 for endnotes. Zero or less means no
        // room, and the location is assigned only when the paragraph is at the end.
        if ((i = this.maxDepth - this.paragraph.getHeight() - this.getPendingCount()) <= 0)
        {
            if (this.paragraph.isLastInStory())
            {
                this.assignNoteLocation();
            }

            return;
        }
        else
        {
            if (this.endnoteCollector == null)
            {
                this.endnoteCollector = new NodeSpanRemover();
            }

            // The collector is told the paragraph is blank only when it has no lines, no children
            // and no footnote content.
            boolean matched = this.paragraph.getNextSibling() == null && this.paragraph.getPrevSibling() == null &&
                    this.paragraph.isEmpty() &&
                    (this.paragraph.getFootnotePart() == null || this.paragraph.getFootnotePart().isEmpty());

            // The endnote collector gets only the remaining space i, not maxDepth.
            this.endnoteCollector.advance(this.getOrCreateEndnotes(), i, matched, false);

            // If advancing left no endnote container, the collector is dropped; the check at 285
            // recreates it on the next call.
            if (this.paragraph.getEndnotePart() == null)
            {
                this.endnoteCollector = null;
            }
            return;
        }
    }

    /**
     * True means endnotes may be collected here. Each false path first links the endnote area
     * through assignNoteLocation.
     */
    private boolean isNoteEligible() throws Exception
    {
        ((SectionStory) this.paragraph.getOwnerDocument().getMainStory().getHead()).getSectionProps()
                .getEndnotePosition();
        ((SectionStory) this.paragraph.getOwner()).getSectionProps().getEndnotePosition();

        // The checks run only when the endnote position is not 3 or the section is at its end.
        // Otherwise the container is ineligible at once.
        if (((SectionStory) this.paragraph.getOwner()).getSectionProps().getEndnotePosition() != 3
                || ((SectionStory) this.paragraph.getOwner()).isAtEnd())
        {
            if (!this.paragraph.isEmpty())
            {
                // A last child of any part type other than 32 makes the container ineligible. For
                // type 32 the child is cast to LineNode.
                if (this.paragraph.getLastChild().getPartType() != 32)
                {
                    this.assignNoteLocation();
                    return false;
                }

                LineNode cell = (LineNode) this.paragraph.getLastChild();
                // Also ineligible when the line's last span is not a paragraph kind, or when
                // endnotes are suppressed and the section is not at its end.
                if (!NodeKinds.isParagraphKind(cell.findLastSpan(true, true).getNodeKind()) ||
                        ((SectionStory) this.paragraph.getOwner()).getSectionProps().getSuppressEndnotes() &&
                        !((SectionStory) this.paragraph.getOwner()).isAtEnd())
                {
                    this.assignNoteLocation();
                    return false;
                }
            }

            // With no footnote content there is nothing left to check, so the container is
            // eligible.
            if (this.paragraph.getFootnotePart() == null || this.paragraph.getFootnotePart().isEmpty())
            {
                return true;
            }

            // Starts from the owner of the last footnote child and takes its level-2 ancestor as a
            // NoteLayoutStory.
            NoteLayoutStory fieldChar2 = (NoteLayoutStory) this.paragraph.getFootnotePart().getLastChild().getOwner().findAncestor(2);
            NoteLayoutStory nextFieldChar;
            // Eligible when the last footnote's field char has no successor, or that successor
            // belongs to a different section container.
            if ((nextFieldChar = (NoteLayoutStory) fieldChar2.getNext()) == null
                    || (SectionStory) fieldChar2.getOwner().getSection()
                    != (SectionStory) nextFieldChar.getOwner().getSection())
            {
                return true;
            }
        }

        this.assignNoteLocation();
        return false;
    }

    /**
     * Does nothing without an endnote area. Otherwise it links the first child of that area to the
     * endnote area of another container.
     */
    private void assignNoteLocation() throws Exception
    {
        if (this.paragraph.getEndnotePart() == null)
        {
            return;
        }

        this.paragraph.getEndnotePart().isEmpty();
        LayoutSectionFormat properties;

        // Only endnote positions 0 and 3 are handled; any other value throws.
        switch ((properties = ((SectionStory) this.paragraph.getOwner()).getSectionProps())
                .getEndnotePosition())
        {
            case 0:
                // With endnotes suppressed, endnotes chain to the next section's last paragraph,
                // or to the previous paragraph when there is no next section.
                if (properties.getSuppressEndnotes())
                {
                    this.assignNoteFromSibling();
                    return;
                }

                this.assignNoteFromParent();

                return;

            case 3:
                this.assignNoteToSection();

                return;

            default:
                throw new IllegalStateException("Unexpected endnote location.");
        }
    }

    private void assignNoteToSection() throws Exception
    {
        // The target is the last child of the main story's tail. When that is this container, the
        // link target is null.
        ContainerEntity previous = (ContainerEntity) this.paragraph.getOwnerDocument().getMainStory().getTail().getLastChild();
        EndnoteArea walker = this.paragraph != previous ? previous.getEndnotePart() : null;

        this.paragraph.getEndnotePart().getFirstChild().linkTo(walker);
    }

    /**
     * Links to the previous container's endnote area, or to null when there is no previous
     * container.
     */
    private void assignNoteFromParent() throws Exception
    {
        ContainerEntity parent;
        EndnoteArea walker = (parent = (ContainerEntity) this.paragraph.getPrevious()) != null ? parent.getEndnotePart() : null;
        this.paragraph.getEndnotePart().getFirstChild().linkTo(walker);
    }

    private void assignNoteFromSibling() throws Exception
    {
        SectionStory next;
        if ((next = (SectionStory) ((SectionStory) this.paragraph.getOwner()).getNext()) != null)
        {
            // The target is the endnote area of the next section's last row, passed to linkTo as
            // it is.
            this.paragraph.getEndnotePart().getFirstChild().linkTo(next.getLastRow().getEndnotePart());
        }
        else
        {
            this.assignNoteFromParent();
        }
    }

    /**
     * Links the first footnote child to the previous container's footnote area. It returns early
     * for a null container or an absent or empty footnote area.
     */
    private void resolveNoteBinding() throws Exception
    {
        if (this.paragraph == null || this.paragraph.getFootnotePart() == null || this.paragraph.getFootnotePart().isEmpty())
        {
            return;
        }

        ContainerEntity parent;
        NoteArea noteNode = (parent = (ContainerEntity) this.paragraph.getPrevious()) != null ? parent.getFootnotePart() : null;
        DocumentPart cursor;
        ContainerNode locator;
        // Climbs two container levels from the first footnote child, then compares that node's
        // owner's owner with this container's owner by reference.
        if (noteNode == null && (locator = (cursor = this.paragraph.getFootnotePart().getFirstChild()).getContainer()
                .getContainer()).getOwner().getOwner() != this.paragraph.getOwner())
        {
            ContainerEntity ancestor = (ContainerEntity) locator.findAncestor(2);

            // When there is no previous area and the owners differ, a new area is built by the
            // locator's note story for its level-2 ancestor.
            noteNode = ((NoteStoryBase) locator.getParentNode()).build(ancestor, true);
        }

        this.paragraph.getFootnotePart().getFirstChild().linkTo(noteNode);
        this.paragraph.getFootnotePart();
    }

    /**
     * Builds the area through the document's footnote story when it is missing, then returns
     * whatever getFootnotePart yields.
     */
    private FootnoteArea getOrCreateFootnotes() throws Exception
    {
        if (this.paragraph.getFootnotePart() == null)
        {
            this.paragraph.getOwnerDocument().getFootnoteStory().build(this.paragraph, true);
        }

        this.paragraph.getFootnotePart();
        return this.paragraph.getFootnotePart();
    }

    /**
     * Same pattern as getOrCreateFootnotes, using the document's endnote story.
     */
    private EndnoteArea getOrCreateEndnotes() throws Exception
    {
        if (this.paragraph.getEndnotePart() == null)
        {
            this.paragraph.getOwnerDocument().getEndnoteStory().build(this.paragraph, true);
        }

        this.paragraph.getEndnotePart();
        return this.paragraph.getEndnotePart();
    }

    /**
     * Empty containers are never fitted.
     */
    private boolean trackAndCollect() throws Exception
    {
        if (this.paragraph.isEmpty())
        {
            return false;
        }

        boolean result;
        // On a successful fit, the footnote collector's node, if any, is deactivated.
        if ((result = this.resolver.fit(this.tracker, this.footnoteCollector, this.maxDepth)) &&
                this.footnoteCollector.getNode() != null)
        {
            this.footnoteCollector.getNode().setActive(false);
        }

        return result;
    }
}
