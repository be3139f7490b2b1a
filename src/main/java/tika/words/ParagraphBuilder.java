package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ObjectStack;
import tika.words.internal.UniqueSet;

/**
 * Controls when paragraphs are inserted or reused while importing HTML. inParagraph is set while a
 * new paragraph is pending, and startParagraph clears it.
 */
final class ParagraphBuilder
{
    ParagraphBuilder(final HtmlImporter2 importer, final BidiTextWriter textWriter, final DocumentBuilder builder, final StyleApplier styleApplier, final StyleContextTracker styleTracker, final FrameProperties defaultFrame, final ListStateStack listStack) {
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
    
    final void endParagraph() throws Exception {
        if (this.inParagraph) {
            // startParagraph returns true only when it inserted a new paragraph, so
            // default-paragraph handling and resetting fresh happen only then.
            if (this.startParagraph()) {
                this.styleTracker.handleDefaultParagraph(this.builder.getCurrentParagraph());
                this.fresh = true;
            }
            this.importer.applyParagraphStyle();
        }
    }
    
    final void flushParagraph() throws Exception {
        // Marking the current paragraph stops canReuseParagraph from choosing it, so
        // startParagraph inserts a new one.
        if (this.listStack != null && this.listStack.current().isBreakPending()) {
            this.markParagraph();
        }
        this.startParagraph();
    }
    
    final void beginFlaggedParagraph() {
        this.textWriter.isEmpty();
        if (this.styleApplier.isFlagged()) {
            this.inParagraph = true;
        }
    }
    
    final void breakIfMarked() throws Exception {
        if (this.isMarked(this.builder.getCurrentParagraph())) {
            this.builder.insertParagraph();
        }
    }
    
    final void pushAndMoveTo(final Node node) {
        this.textWriter.isEmpty();
        this.builder.getCurrentParagraph();
        this.paragraphStack.push(this.builder.getCurrentParagraph());
        this.builder.moveTo(node);
    }
    
    final void popParagraph() {
        this.textWriter.isEmpty();
        // Popping an empty stack leaves the builder where it is.
        if (this.paragraphStack.size() > 0) {
            final Paragraph paragraph = this.paragraphStack.pop();
            this.builder.moveTo(paragraph);
        }
    }
    
    final void insertParagraphIfListItem() throws Exception {
        // Inserts only while a list start is pending with no list end pending.
        if (this.isListStartPending() && !this.isListEndPending()) {
            this.builder.getParagraphFormat().isListItem();
            this.builder.insertParagraph();
        }
    }
    
    final void applyProperties(final FrameProperties frame, final PropertyCollection2 runProps) throws Exception {
        if (this.inParagraph) {
            // A paragraph that already has content is left alone; one at its start is reused for
            // the new frame and run properties.
            if (!this.builder.isAtStartOfParagraph()) {
                this.builder.insertParagraph();
            }
            this.builder.getCurrentParagraph().setFrame(frame);
            this.builder.getCurrentParagraph().setRunProperties(runProps);
        }
    }
    
    final void newParagraph() throws Exception {
        this.builder.insertParagraph();
    }
    
    final boolean isInParagraph() {
        return this.inParagraph;
    }
    
    final void setInParagraph(final boolean inParagraph) {
        this.inParagraph = inParagraph;
    }
    
    final void enterIfOddPhase() {
        if (!this.inParagraph && this.styleApplier.isOddPhase()) {
            this.inParagraph = true;
        }
    }
    
    final void checkStackSize() {
        this.paragraphStack.size();
    }
    
    /**
     * Decides whether the current paragraph can serve as the new one. A marked paragraph never
     * can; an empty, floating-only or field-only one can.
     */
    private boolean canReuseParagraph() {
        if (this.isMarked(this.builder.getCurrentParagraph())) {
            return false;
        }
        if (this.builder.isAtStartOfParagraph()) {
            return true;
        }
        // a paragraph made of a field start, one node and a field separator of field type 88
        if (this.builder.getCurrentParagraph().getChildNodes().getCount() == 3) {
            final FieldStart start = CollectionUtil.asType(this.builder.getCurrentParagraph().getFirstChild(), FieldStart.class);
            final FieldSeparator separator = CollectionUtil.asType(this.builder.getCurrentParagraph().getLastChild(), FieldSeparator.class);
            if (start != null && separator != null && start.getFieldType() == 88 && separator.getFieldType() == 88) {
                return true;
            }
        }
        if (CssUtils.isFloatingOnly(this.builder.getCurrentParagraph())) {
            return true;
        }
        // A form-feed-only paragraph is reused only while fresh, before any startParagraph since
        // the last insertion in endParagraph.
        if (CssUtils.isFormFeedOnly(this.builder.getCurrentParagraph()) && this.fresh) {
            return true;
        }
        return false;
    }
    
    private boolean isListStartPending() {
        return this.listStack != null && this.listStack.current() != null && this.listStack.current().isListStart();
    }
    
    private boolean isListEndPending() {
        return this.listStack != null && this.listStack.current() != null && this.listStack.current().isListEnd();
    }
    
    final boolean startParagraph() throws Exception {
        this.textWriter.isEmpty();
        boolean b = false;
        final boolean reused;
        if (!(reused = this.canReuseParagraph())) {
            // Buffered text is flushed before the insertion so it stays in the old paragraph.
            this.textWriter.flush();
            this.builder.insertParagraph();
            b = true;
        }
        this.inParagraph = false;
        this.fresh = false;
        final int listId;
        // The list id is read before the frame is replaced on the next line, so a reused paragraph
        // can get back its list id and the stack's current level.
        final ListLevel currentLevel = ((listId = this.builder.getParagraphFormat().getListId()) != 0 && this.listStack != null && this.listStack.current() != null) ? this.listStack.current().getCurrentLevel() : null;
        // Each paragraph receives the result of copying the default frame, not the default object
        // itself.
        this.builder.getCurrentParagraph().setFrame((FrameProperties)this.defaultFrame.copy());
        // a reused paragraph keeps its list membership
        if (this.listStack != null && this.listStack.current() != null && this.listStack.current().getIndex() != -1 && listId != 0 && reused) {
            this.builder.getParagraphFormat().setListId(listId);
            if (currentLevel != null) {
                this.builder.getParagraphFormat().setListLevel(currentLevel.getLevelIndex());
            }
        }
        this.importer.applyCssFormatting(true);
        // Read after applyCssFormatting, so the paragraph gets the run attributes as they stand
        // after it.
        this.builder.getCurrentParagraph().setRunProperties(this.builder.getCurrentRunAttrs());
        return b;
    }
    
    final void markParagraph() {
        // The set keeps each paragraph once, so marking twice has no further effect.
        this.markedParagraphs.add(this.builder.getCurrentParagraph());
    }
    
    final boolean isMarked(final Paragraph paragraph) {
        return this.markedParagraphs.contains(paragraph);
    }
    
    private HtmlImporter2 importer;
    private BidiTextWriter textWriter;
    private DocumentBuilder builder;
    private StyleApplier styleApplier;
    private ListStateStack listStack;
    private StyleContextTracker styleTracker;
    private FrameProperties defaultFrame;
    private ObjectStack<Paragraph> paragraphStack;
    private boolean inParagraph;
    private boolean fresh;
    private UniqueSet<Paragraph> markedParagraphs = new UniqueSet<Paragraph>();
}
