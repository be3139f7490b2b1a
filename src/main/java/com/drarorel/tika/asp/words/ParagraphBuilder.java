/*
 * Decides when the HTML import opens a new paragraph in the document builder and when it keeps
 * writing into the current one. A pending flag, raised by markPending, checkPending or setPending,
 * is consumed by flushPending or applyParagraphStyle. startParagraph either reuses the current
 * paragraph or flushes buffered text and inserts a new one, then resets its properties from the
 * default frame and the current run format. Paragraphs recorded by markParagraphUsed are never
 * reused, and pushParagraph and popParagraph are paired to return the builder to where it was.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class ParagraphBuilder
{
    ParagraphBuilder(final HtmlFlowConverter importer, final BidiRunBuffer textWriter, final DocumentBuilder builder, final StyleApplier styleApplier, final StyleScopeStack styleTracker, final ParagraphAttrCollection defaultFrame, final ListTracker listStack) {
        this.paragraphStack = new ObjectStack<Paragraph>();
        this.importer = importer;
        this.textWriter = textWriter;
        this.builder = builder;
        this.styleApplier = styleApplier;
        this.styleTracker = styleTracker;
        this.defaultFrame = defaultFrame;
        this.listStack = listStack;
        this.inParagraph = false;
        this.fresh = true;
    }
    
    /**
     * Acts only while a paragraph is pending; a newly inserted paragraph is registered with the
     * style tracker, and paragraph defaults are applied whether or not one was inserted.
     */
    final void flushPending() throws Exception {
        if (this.inParagraph) {
            if (this.startParagraph()) {
                this.styleTracker.addParagraph(this.builder.getCurrentParagraph());
                this.fresh = true;
            }
            this.importer.applyParagraphDefaults();
        }
    }
    
    final void startItemParagraph() throws Exception {
        // Marking the current paragraph stops canReuseParagraph from choosing it, so
        // startParagraph inserts a new one: a paragraph that is already an item of the list is
        // never reused for the next item, even when it stayed empty.
        if (this.isListStartPending()) {
            this.markParagraphUsed();
        }
        this.startParagraph();
    }
    
    /**
     * The pending flag is only raised once the style applier reports it is built; otherwise the
     * call changes nothing.
     */
    final void markPending() {
        this.textWriter.isEmpty();
        if (this.styleApplier.isBuilt()) {
            this.inParagraph = true;
        }
    }
    
    /**
     * A paragraph recorded by markParagraphUsed gets a new paragraph after it, so following
     * content does not land in it.
     */
    final void insertIfUsed() throws Exception {
        if (this.isUsed(this.builder.getCurrentParagraph())) {
            this.builder.insertParagraph();
        }
    }
    
    final void pushParagraph(final Node node) {
        this.textWriter.isEmpty();
        this.builder.getCurrentParagraph();
        this.paragraphStack.push(this.builder.getCurrentParagraph());
        this.builder.moveTo(node);
    }
    
    final void popParagraph() {
        this.textWriter.isEmpty();
        if (this.paragraphStack.size() > 0) {
            final Paragraph paragraph = this.paragraphStack.pop();
            this.builder.moveTo(paragraph);
        }
    }
    
    /**
     * Breaks off a new paragraph only when the current one is a list item that is past its start;
     * at the item's start nothing is inserted.
     */
    final void startListItem() throws Exception {
        if (this.isListStartPending() && !this.isListEndPending()) {
            this.builder.getParagraphFormat().isListItem();
            this.builder.insertParagraph();
        }
    }
    
    /**
     * Inserting first when the builder is mid-paragraph keeps the new frame and break run
     * attributes off text already written; the pending flag is left as it is.
     */
    final void applyParagraphStyle(final ParagraphAttrCollection frame, final RunAttrCollection runProps) throws Exception {
        if (this.inParagraph) {
            if (!this.builder.isAtStartOfParagraph()) {
                this.builder.insertParagraph();
            }
            this.builder.getCurrentParagraph().setParagraphProperties(frame);
            this.builder.getCurrentParagraph().setParagraphBreakRunProperties(runProps);
        }
    }
    
    final void insertNewParagraph() throws Exception {
        this.builder.insertParagraph();
    }
    
    final boolean isPending() {
        return this.inParagraph;
    }
    
    final void setPending(final boolean inParagraph) {
        this.inParagraph = inParagraph;
    }
    
    /**
     * A list style forces a pending paragraph even when none was requested.
     */
    final void checkPending() {
        if (!this.inParagraph && this.styleApplier.isListStyle()) {
            this.inParagraph = true;
        }
    }
    
    final void checkStack() {
        this.paragraphStack.size();
    }
    
    /**
     * A marked paragraph is refused before anything else is checked, so even an empty marked
     * paragraph is not reused.
     */
    private boolean canReuseParagraph() {
        if (this.isUsed(this.builder.getCurrentParagraph())) {
            return false;
        }
        if (this.builder.isAtStartOfParagraph()) {
            return true;
        }
        // a paragraph made of a field start, one node and a field separator of field type 88
        if (this.builder.getCurrentParagraph().getChildNodes().getCount() == 3) {
            final FieldStart start = NodeUtils.asType(this.builder.getCurrentParagraph().getFirstChild(), FieldStart.class);
            final FieldSeparator separator = NodeUtils.asType(this.builder.getCurrentParagraph().getLastChild(), FieldSeparator.class);
            if (start != null && separator != null && start.getFieldType() == 88 && separator.getFieldType() == 88) {
                return true;
            }
        }
        if (CssValueParser.isOnlyFloatingShapes(this.builder.getCurrentParagraph())) {
            return true;
        }
        // A breaks-only paragraph is reused only while fresh holds, that is, after construction or
        // after a flushPending that inserted a paragraph, and before the next startParagraph.
        if (CssValueParser.containsOnlyBreaks(this.builder.getCurrentParagraph()) && this.fresh) {
            return true;
        }
        return false;
    }
    
    /**
     * The current paragraph is an item of the current list, so a nested list or a table that
     * starts now must begin in a paragraph of its own.
     */
    private boolean isListStartPending() {
        return this.listStack != null && this.listStack.currentState() != null && this.listStack.currentState().isInList();
    }
    
    /**
     * The item's paragraph is still empty at its start, so there is nothing to break off.
     */
    private boolean isListEndPending() {
        return this.listStack != null && this.listStack.currentState() != null && this.listStack.currentState().isAtItemStart();
    }
    
    /**
     * Returns true only when a new paragraph was inserted; a reused paragraph gives false.
     */
    final boolean startParagraph() throws Exception {
        this.textWriter.isEmpty();
        boolean b = false;
        final boolean reused;
        if (!(reused = this.canReuseParagraph())) {
            // Buffered text is flushed before the insert so it ends up in the paragraph being
            // left.
            this.textWriter.flush();
            this.builder.insertParagraph();
            b = true;
        }
        this.inParagraph = false;
        this.fresh = false;
        final int listId;
        // The list id and level are read before the default frame replaces the paragraph
        // properties, because that replacement discards them; the level is only looked up when the
        // list id is nonzero and a list state exists.
        final ListLevel currentLevel = ((listId = this.builder.getParagraphFormat().getListId()) != 0 && this.listStack != null && this.listStack.currentState() != null) ? this.listStack.currentState().getCurrentListLevel() : null;
        this.builder.getCurrentParagraph().setParagraphProperties((ParagraphAttrCollection)this.defaultFrame.deepClone());
        // a reused paragraph keeps its list membership
        if (this.listStack != null && this.listStack.currentState() != null && this.listStack.currentState().currentLevelNumber() != -1 && listId != 0 && reused) {
            this.builder.getParagraphFormat().setListId(listId);
            if (currentLevel != null) {
                this.builder.getParagraphFormat().setListLevel(currentLevel.getLevelIndex());
            }
        }
        this.importer.applyCurrentRunFormat(true);
        // Read after applyCurrentRunFormat, so the paragraph gets the run attributes as they stand
        // after it.
        this.builder.getCurrentParagraph().setParagraphBreakRunProperties(this.builder.cloneRunAttrs());
        return b;
    }
    
    final void markParagraphUsed() {
        // Recording the paragraph makes canReuseParagraph refuse it and insertIfUsed break after
        // it.
        this.markedParagraphs.add(this.builder.getCurrentParagraph());
    }
    
    final boolean isUsed(final Paragraph paragraph) {
        return this.markedParagraphs.contains(paragraph);
    }
    
    private HtmlFlowConverter importer;
    private BidiRunBuffer textWriter;
    private DocumentBuilder builder;
    private StyleApplier styleApplier;
    private ListTracker listStack;
    private StyleScopeStack styleTracker;
    private ParagraphAttrCollection defaultFrame;
    private ObjectStack<Paragraph> paragraphStack;
    private boolean inParagraph;
    /**
     * True between a flushPending that inserted a paragraph and the next startParagraph; starts
     * true.
     */
    private boolean fresh;
    private java.util.HashSet<Paragraph> markedParagraphs = new java.util.HashSet<Paragraph>();
}
