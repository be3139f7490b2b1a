/*
 * Lays out one endnote container: it tries to enqueue or merge the note, then fills its note body
 * story and note reference story through range updaters, and links the reference story to another
 * note's reference according to the section's endnote location. process wraps placeNoteInt in a
 * layout scope. placeNoteInt builds a fresh queue, two buffers and a line breaker on each call and
 * stores the note and limit in fields, so every helper reads its state from those fields and must
 * run after placeNoteInt sets them. At the end the note either has its sizes and cache
 * invalidated, or is removed when it is empty, has neither story and is not dirty.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

/// <summary>
/// Places an endnote container and its note body and note reference stories during layout.
/// </summary>
final class EndnoteProcessor {
    /**
     * Working objects that placeNoteInt recreates for every note; they describe only the note
     * currently being placed.
     */
    private LineBreaker placer;
    private LayoutContext2 primaryQueue;
    private NodeRangeUpdater secondaryBuffer;
    private NodeRangeUpdater overflowBuffer;
    /**
     * Height budget given to process; layoutOverflow subtracts the note height and the secondary
     * length from it.
     */
    private int pageLimit;
    private ContainerEntity note;

    // Main entry for endnotes; returns true when placing the note was aborted.
    final boolean process(ContainerEntity endnote, int limit) throws Exception {
        Object[] startArgs = {endnote, limit};
        // Scope is entered before placement and exited after it; if placeNoteInt throws, exitScope
        // is not reached.
        LayoutNode.enterScope(endnote);

        boolean exceededLimit = placeNoteInt(endnote, limit);

        if (!endnote.hasStory()) {
            (new Object[1])[0] = endnote;
        }
        Object[] endArgs = {endnote, exceededLimit ? " with abort" : ""};
        LayoutNode.exitScope(endnote);
        return exceededLimit;
    }

    private boolean placeNoteInt(ContainerEntity note, int limit) throws Exception {
        // Fields are set first because every helper below reads the note, the limit and the
        // buffers from them.
        this.note = note;
        if (this.note != null) {
            this.note.hasStory();
        }
        this.pageLimit = limit;
        this.primaryQueue = new LayoutContext2();
        this.secondaryBuffer = new NodeRangeUpdater();
        this.overflowBuffer = new NodeRangeUpdater();
        this.placer = new LineBreaker();

        // The full path runs only for a visible note that already has a reference story, or whose
        // owning section reports a note reference or body; otherwise only reuse is tried.
        if (!this.note.getSettings().isHidden() && (this.note.ensureNoteRef() != null || ((SectionLayout) this.note.getOwner()).hasNoteRef() || ((SectionLayout) this.note.getOwner()).hasNoteBody())) {
            // True means the note was enqueued or the next holder's overflow was merged in, and
            // the caller sees it as an abort.
            if (tryReuseSection()) {
                return true;
            }
            if (!this.note.hasStory()) {
                return false;
            }
            // The note stays locked while its stories are filled; the early abort return below
            // leaves the lock set.
            this.note.setFlagged(true);
            this.note.setLocked(true);
            // The && makes tryAddToPrimary run only after the body was filled, and both must
            // succeed to abort.
            if (tryPlaceInSecondary() && tryAddToPrimary()) {
                return true;
            }
            // When neither the primary queue nor the secondary buffer is pending, the reference
            // story is laid out in the remaining height; otherwise it is only linked by location.
            if (!isPrimaryFull() && !isSecondaryFull()) {
                layoutOverflow();
            }
            else {
                placeByLocation();
            }
            this.note.setLocked(false);
        }
        else {
            if (tryReuseSection()) {
                return true;
            }
            if (!this.note.hasStory()) {
                return false;
            }
        }

        // A note with content or with either story is kept and marked for measuring again.
        if (!this.note.isEmpty() || this.note.ensureNoteBody() != null || this.note.ensureNoteRef() != null) {
            this.note.hasStory();
            resetNoteOffsets();
            this.note.setFlagged(true);
            this.note.invalidateCache();
            return false;
        }

        // An empty note without body and reference stories is removed.
        if (!note.isDirty()) {
            // A dirty note is kept even when it is empty.
            this.note.remove();
        }

        if (note.hasStory()) {
            note.setFlagged(true);
        }
        return false;
    }

    // Invalidates the sizes of the note and of its note stories.
    private void resetNoteOffsets() throws Exception {
        // Integer.MIN_VALUE is written as the size of the container and of both stories so they
        // are all measured again.
        note.onResize(Integer.MIN_VALUE);
        if (note.ensureNoteBody() != null) {
            note.ensureNoteBody().setHeight(Integer.MIN_VALUE);
        }
        if (note.ensureNoteRef() != null) {
            note.ensureNoteRef().setHeight(Integer.MIN_VALUE);
        }
    }

    private boolean isPrimaryFull() {
        // A pending queue counts as full; a null one counts as not full.
        return primaryQueue != null && primaryQueue.isPending();
    }

    private boolean isSecondaryFull() {
        return secondaryBuffer != null && secondaryBuffer.isPending();
    }

    private boolean tryReuseSection() throws Exception {
        // A note that can merge with the next one is never enqueued or merged here.
        if (note.hasMergeableNext()) {
            return false;
        }

        // Merging the next holder's overflow is tried only when the primary queue rejects the
        // note.
        return this.primaryQueue.enqueue(this.note, this.pageLimit, this.note.isAtTableEnd(), false)
                || this.tryFitNote();
    }

    /// <summary>
    /// Moves the first overflow container of the following holder into this note
    /// when it belongs to the same container as the note's last child.
    /// </summary>
    private boolean tryFitNote() throws Exception {
        if (!note.hasStory()) {
            return false;
        }

        if (!note.getRoot().getLayoutSettings().isEnabled()) {
            return false;
        }

        // Nearest Container ancestor of the last child; without one, or when its holder has no
        // elements, nothing is moved.
        Container container = CollectionUtil.<Container>findAncestor(note.getLastChild(), Container.class);
        if (container == null || !((ElementHolder) container.getOwner()).hasElements()) {
            return false;
        }

        // When both the container and its owner end a story boundary, nothing continues past them,
        // so nothing is moved.
        boolean result = container.endsStoryBoundary() && container.getOwner().endsStoryBoundary();
        if (result) {
            return false;
        }
        // Reaches the first child of the head holder in the list that owns the container's holder.
        Container firstOverflow = (Container) ((ElementHolder) ((ElementList) ((ElementHolder) container.getOwner()).getOwner()).getHead()).getFirstChild();
        // Only a container with the same outer container as the note's last container continues
        // its content.
        if (firstOverflow.getContainer() != container.getContainer()) {
            return false;
        }
        if (firstOverflow.isContainerHead() && this.note.isAtTableEnd()) {
            return false;
        }
        // The holder is attached to this note before its container moves to the note's next
        // sibling.
        note.attachHolder((ElementHolder) firstOverflow.getOwner());
        Object[] traceArgs = {firstOverflow, firstOverflow.getContainer()};
        firstOverflow.moveToContainer((ContainerEntity) note.getNextSibling());
        return true;
    }

    private boolean tryPlaceInSecondary() throws Exception {
        boolean hasNoteRef = ((SectionLayout) this.note.getOwner()).hasNoteRef();
        if (!hasNoteRef) {
            return false;
        }
        // With no field found for the note, the body is only linked to the next note body and the
        // step fails.
        if (FieldResultLocator.findField(null, this.note) == null) {
            linkNoteTarget();
            return false;
        }
        if (!fillSecondary()) {
            return false;
        }
        note.ensureNoteBody().invalidateCache();
        return true;
    }

    private boolean fillSecondary() throws Exception {
        // The helper creates the body story when missing, so the updater always gets one; the
        // check after it tells whether the body still exists.
        this.secondaryBuffer.updateBlock(this.ensureNoteBody(), this.pageLimit, true, false);

        return note.ensureNoteBody() != null;
    }

    private int getSecondaryCount() throws Exception {
        return this.secondaryBuffer == null ? 0 : this.secondaryBuffer.getLength();
    }

    private void layoutOverflow() throws Exception {
        // False means shouldSkipNote has already placed the note by location, so nothing is left
        // to lay out.
        if (!shouldSkipNote()) {
            return;
        }
        if (LayoutResolver.resolve(null, this.note) == null) {
            return;
        }
        note.onResize(Integer.MIN_VALUE);
        // Example: a limit of 1000, note height 300 and secondary length 200 leave 500 for the
        // reference story; 0 or less means no room.
        int available = pageLimit - note.getHeightValue() - this.getSecondaryCount();
        if (available <= 0) {
            if (note.endsStoryBoundary()) {
                this.placeByLocation();
            }
            return;
        }
        if (this.overflowBuffer == null) {
            this.overflowBuffer = new NodeRangeUpdater();
        }
        // Clean means a note with no previous or next part, no content and a missing or empty
        // body.
        boolean isClean = note.getNextPart() == null && note.getPrevPart() == null && note.isEmpty() && (note.ensureNoteBody() == null || note.ensureNoteBody().isEmpty());
        this.overflowBuffer.updateBlock(this.ensureNoteRef(), available, isClean, false);
        // The buffer is dropped when no reference story remains and is recreated on the next call.
        if (note.ensureNoteRef() == null) {
            this.overflowBuffer = null;
        }
    }

    // Returns false after the note has been placed by its endnote location.
    private boolean shouldSkipNote() throws Exception {
        ((EndnotePlacement) ((SectionLayout) note.getRoot().getEndnoteChain().getHead()).getPlacement()).getLocation();
        ((EndnotePlacement) ((SectionLayout) note.getOwner()).getPlacement()).getLocation();
        // Location 3 is the document-end case in placeByLocation; other locations, or a section
        // ending a story boundary, go through the checks below.
        if (((EndnotePlacement) ((SectionLayout) note.getOwner()).getPlacement()).getLocation() != 3
                || ((SectionLayout) note.getOwner()).endsStoryBoundary()) {
            if (!note.isEmpty()) {
                // Only a last child of part type 32 is read as a BorderBox; any other type places
                // the note by location.
                if (note.getLastChild().getPartType() != 32) {
                    placeByLocation();
                    return false;
                }
                BorderBox borderBox = (BorderBox) note.getLastChild();
                // Since && binds tighter than ||, suppressed endnotes matter only in a section
                // that does not end a story boundary.
                if (!CharKindTable.isSectionKind(borderBox.getEdges(true, true).getKind())
                        || ((EndnotePlacement) ((SectionLayout) note.getOwner()).getPlacement()).getSuppressEndnotes()
                        && !((SectionLayout) note.getOwner()).endsStoryBoundary()) {
                    placeByLocation();
                    return false;
                }
            }

            // A missing or empty body leaves nothing to compare, so the note is laid out.
            if (note.ensureNoteBody() == null || note.ensureNoteBody().isEmpty()) {
                return true;
            }
            // Field parts for the body's last character and for the part before it.
            FieldPart lastStoryChar = (FieldPart) note.ensureNoteBody().getLastChild().getOwner().getPageLayout();
            FieldPart previousPart = (FieldPart) lastStoryChar.getPrevNode();

            // Field results laid out on different page layouts.
            if (previousPart == null || (SectionLayout) lastStoryChar.getFieldResult().getResultBody().getPageLayout() != (SectionLayout) previousPart.getFieldResult().getResultBody().getPageLayout()) {
                return true;
            }
        }
        // Reached for location 3 in a section not ending a story boundary, or when both field
        // results share a page layout.
        placeByLocation();
        return false;
    }

    private void placeByLocation() throws Exception {
        // Without a reference story there is nothing to link.
        if (this.note.ensureNoteRef() == null) {
            return;
        }
        note.ensureNoteRef().isEmpty();
        EndnotePlacement placement = (EndnotePlacement) ((SectionLayout) note.getOwner()).getPlacement();
        // Location 0 links to the previous section's endnote container when endnotes are
        // suppressed and to the next sibling otherwise; location 3 links to the last endnote; any
        // other value throws.
        switch (placement.getLocation()) {
            case 0:
                if (placement.getSuppressEndnotes()) {
                    placeInSection();
                    return;
                }
                placeAfterPrevious();
                return;
            case 3:
                placeAtDocumentEnd();
                return;
            default:
                throw new IllegalStateException("Unexpected endnote location.");
        }
    }

    // Links to the note reference of the last endnote in the document's endnote chain.
    private void placeAtDocumentEnd() throws Exception {
        // When the last endnote in the chain is this note itself, the link is set to null.
        ContainerEntity rootNote = (ContainerEntity) note.getRoot().getEndnoteChain().getTail().getLastChild();
        NodeNavigator aps = (note == rootNote) ? null : rootNote.ensureNoteRef();
        note.ensureNoteRef().getFirstChild().setAps(aps);
    }

    private void placeAfterPrevious() throws Exception {
        // Links to the next sibling's reference story, or to null when there is none.
        NodeNavigator aps = ((ContainerEntity) note.getNextSibling() != null) ? ((ContainerEntity) note.getNextSibling()).ensureNoteRef() : null;
        note.ensureNoteRef().getFirstChild().setAps(aps);
    }

    private void placeInSection() throws Exception {
        SectionLayout previousSection = (SectionLayout) ((SectionLayout) note.getOwner()).getPrevNode();
        // A section with no previous node falls back to the next-sibling link.
        if (previousSection != null) {
            note.ensureNoteRef().getFirstChild().setAps(previousSection.getEndnoteContainer().ensureNoteRef());
            return;
        }
        placeAfterPrevious();
    }

    private void linkNoteTarget() throws Exception {
        // Only a note with a non-empty body is linked.
        if (this.note != null && this.note.ensureNoteBody() != null && !this.note.ensureNoteBody().isEmpty()) {
            CursorBase followingNoteBody = ((ContainerEntity) this.note.getNextSibling() != null) ? ((ContainerEntity) this.note.getNextSibling()).ensureNoteBody() : null;
            FieldResultLocator fieldResultContainer;

            // Without a following note body, create one through the owning field result when it belongs to another owner.
            if (followingNoteBody == null && (fieldResultContainer = (FieldResultLocator) this.note.ensureNoteBody().getFirstChild().getOwner().getPageLayout()).getFieldResult().getOwner().getPageLayout() != this.note.getOwner()) {
                // A body is created through the locator's owning chain for the ancestor that
                // getAncestor(2) returns.
                ContainerEntity ancestor = (ContainerEntity) fieldResultContainer.getFieldResult().getAncestor(2);
                followingNoteBody = ((NoteChain) fieldResultContainer.getOwner()).createFor(ancestor, true);
            }
            // The link is null when no following body exists and none was created.
            this.note.ensureNoteBody().getFirstChild().setAps(followingNoteBody);
            this.note.ensureNoteBody();
        }
    }

    private RunOffsetCalculator ensureNoteBody() throws Exception {
        // Creates the body story through the document's endnote body chain on first use, so
        // callers always get one.
        if (note.ensureNoteBody() == null) {
            note.getRoot().getEndnoteBodyChain().createFor(note, true);
        }
        note.ensureNoteBody();
        return note.ensureNoteBody();
    }

    private NodeNavigator ensureNoteRef() throws Exception {
        // Creates the reference story through the endnote reference chain on first use.
        if (note.ensureNoteRef() == null) {
            note.getRoot().getEndnoteRefChain().createFor(note, true);
        }
        note.ensureNoteRef();
        return note.ensureNoteRef();
    }

    private boolean tryAddToPrimary() throws Exception {
        // An empty note is not passed to the line breaker.
        if (note.isEmpty()) {
            return false;
        }
        boolean result = this.placer.place(this.primaryQueue, this.secondaryBuffer, this.pageLimit);

        // On success, the secondary buffer's current block, if any, is unflagged.
        if (result && this.secondaryBuffer.getCurrentBlock() != null) {
            this.secondaryBuffer.getCurrentBlock().setFlagged(false);
        }
        return result;
    }
}
