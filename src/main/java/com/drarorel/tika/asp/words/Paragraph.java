/*
 * A paragraph node that owns two attribute collections: its direct paragraph properties and the
 * run properties of its closing mark. A read resolves a key through the direct value, then the
 * list level, then the paragraph style chain, then the document defaults, with a revisions view (0
 * or 1) choosing original or revised values. The build methods instead merge whole collections
 * into a new one, steered by expand flag bits. Format, list, font, label and run wrappers are
 * created lazily and cached in fields, so any code that swaps the collections or clones the node
 * must drop them. The rest answers where the paragraph sits in the tree and which control
 * character its break emits.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefDouble;

/**
 Represents a paragraph of text.
 <p>
 The paragraph holds its own paragraph properties and the run properties of its paragraph break
 mark. Inherited values come from the list level, the paragraph style and the document defaults,
 in that order.
 */
public class Paragraph extends CompositeNode<Node> implements RevisionTrackable, ParaAttrSource, IFormattingSource {
    /**
     Creates a new paragraph.

     @param doc The owner document.
     */
    public Paragraph(DocumentBase doc) {
        // Each new paragraph gets its own empty collections, so no two paragraphs share attribute
        // storage.
        this(doc, new ParagraphAttrCollection(), new RunAttrCollection());
    }

    /**
     Creates a paragraph with the given paragraph properties and the run properties of its break
     mark. The instances are stored as given, not copied.
     */
    Paragraph(DocumentBase doc, ParagraphAttrCollection paraPr, RunAttrCollection breakRunPr) {
        super(doc);
        // Both collections are required because every attribute read and write in this class
        // dereferences them without a check.
        if (paraPr == null)
            throw new NullPointerException("paraPr");
        if (breakRunPr == null)
            throw new NullPointerException("breakRunPr");
        paragraphProperties = paraPr;
        breakRunProperties = breakRunPr;
    }

    /**
     Gets the type of the node.
     */
    @Override
    public int getNodeType() {
        return NodeType.PARAGRAPH;
    }

    /**
     Accepts a visitor.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
        return visitor.visitParagraphStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
        return visitor.visitParagraphEnd(this);
    }

    /**
     A paragraph holds inline nodes only: another paragraph, a table or a section can not be its
     child.
     */
    @Override
    final boolean isValidChild(Node node) {
        // Works as a block list: every type not named here, runs and other inline nodes included,
        // is accepted. A new block-level node type must be added to be refused.
        switch (node.getNodeType()) {
            case NodeType.DOCUMENT:
            case NodeType.SECTION:
            case NodeType.BODY:
            case NodeType.HEADER_FOOTER:
            case NodeType.TABLE:
            case NodeType.ROW:
            case NodeType.CELL:
            case NodeType.PARAGRAPH:
            case NodeType.GLOSSARY_DOCUMENT:
            case NodeType.BUILDING_BLOCK:
                return false;
            default:
                return true;
        }
    }

    /**
     The text of the paragraph break: a cell mark at the end of a cell, a section break at the end
     of a section that is not the last one, otherwise a paragraph break.
     */
    @Override
    String getOwnText() {
        // The cell check wins over the section checks. Tracing: the last body paragraph of the
        // last section falls through to PARAGRAPH_BREAK, and the same paragraph in an earlier
        // section gives SECTION_BREAK.
        if (isEndOfCell())
            return ControlChar.CELL;

        if (isEndOfSection() && !isEndOfDocument())
            return ControlChar.SECTION_BREAK;

        return ControlChar.PARAGRAPH_BREAK;
    }

    /**
     The properties are copied, so edits on the clone do not change the source paragraph. The
     cached wrappers are dropped because they were built for the source.
     */
    @Override
    Node deepCloneWith(boolean isCloneChildren, NodePairListener options) {
        // The collections are reassigned right after the base copy, so the clone always owns
        // separate instances whatever the base copy did with these fields.
        Paragraph clone = (Paragraph) super.deepCloneWith(isCloneChildren, options);
        clone.paragraphProperties = (ParagraphAttrCollection) paragraphProperties.deepClone();
        clone.breakRunProperties = (RunAttrCollection) breakRunProperties.deepClone();
        // Every wrapper was built with the source paragraph as its owner. Nulling them makes the
        // next getter rebuild each one against the clone instead of editing the source.
        clone.paragraphFormat = null;
        clone.listFormat = null;
        clone.breakFont = null;
        clone.listLabel = null;
        clone.runs = null;
        return clone;
    }

    // ==== Properties

    /**
     The paragraph's own (direct) paragraph properties.
     */
    final ParagraphAttrCollection getParagraphProperties() {
        return paragraphProperties;
    }

    final void setParagraphProperties(ParagraphAttrCollection value) {
        paragraphProperties = value;
        // The list format caches the resolved level for the old properties.
        listFormat = null;
    }

    /**
     The run properties of the paragraph break mark.
     */
    final RunAttrCollection getParagraphBreakRunProperties() {
        return breakRunProperties;
    }

    final void setParagraphBreakRunProperties(RunAttrCollection value) {
        breakRunProperties = value;
    }

    /**
     Provides access to the paragraph formatting properties.
     */
    public ParagraphFormat getParagraphFormat() {
        // Created on first use and kept. It is bound to this paragraph and to the document's
        // styles as they are at that moment.
        if (paragraphFormat == null)
            paragraphFormat = new ParagraphFormat(this, getDocument().getStyles());
        return paragraphFormat;
    }

    /**
     Provides access to the list formatting properties of the paragraph.
     */
    public ListFormat getListFormat() {
        // The paragraph is passed both as the node and as its attribute source.
        // setParagraphProperties and setListFormatFrom null this cache so it gets rebuilt.
        if (listFormat == null)
            listFormat = new ListFormat(this, this, getDocument().getLists());
        return listFormat;
    }

    /**
     Provides access to the font formatting of the paragraph break character.
     */
    public Font getParagraphBreakFont() {
        if (breakFont == null)
            breakFont = new Font(this, getDocument());
        return breakFont;
    }

    /**
     Gets a ListLabel object that provides access to list numbering value and formatting for this
     paragraph.
     */
    public ListLabel getListLabel() {
        if (listLabel == null)
            listLabel = new ListLabel(this);
        return listLabel;
    }

    /**
     Gets the paragraph style, applied directly or the Normal style. The revisions view (0 the
     original, 1 the final one) selects which style index is read.
     */
    final Style getParagraphStyle(int view) {
        // The cast and unboxing rely on getValueOrDefault returning an Integer for key 1000; a
        // null there would throw. Callers use the returned style without a null check.
        int styleIndex = ((Integer) paragraphProperties.getValueOrDefault(1000, view)).intValue();
        return getDocument().getStyles().getByIndexOrFallback(styleIndex, 0);
    }

    /**
     Builds the full paragraph properties: the defaults, the style chain, the list level and the
     paragraph's own attributes, the later ones overriding the earlier. The flags are those of
     {@link Style#applyParaAttrs}; 0x80 leaves out the paragraph's own attributes.
     */
    final ParagraphAttrCollection buildParaProps(int flags) {
        ParagraphAttrCollection result = new ParagraphAttrCollection();
        // The view bit of the flags picks which style index is read, so the original and revised
        // views can take different styles.
        Style style = getParagraphStyle(getView(flags));
        // The style always copies its own attributes, whatever the paragraph asked for itself.
        style.applyParaAttrs(result, flags & ~0x80);

        // getRunPropsFor picks, from the flags, which version of the direct attributes takes part.
        ParagraphAttrCollection own = paragraphProperties.getRunPropsFor(flags);
        if ((flags & 0x80) == 0) {
            // Worked order with flags 0: first the style values, then the list level's values for
            // the paragraph's list id and level, then every direct value. A key set by both the
            // style and the paragraph ends up with the paragraph's value because it is written
            // last.
            Object listId = own.getOwn(1120);
            Object listLevel = own.getOwn(1110);

            // The list level formatting goes in before the own attributes, so those override it.
            result.setIfNotNull(1120, listId);
            result.setIfNotNull(1110, listLevel);
            // applyParagraphList gets result as both source and target, so it reads the list id
            // and level just written. When neither is set directly, the call is skipped.
            if (listId != null || listLevel != null)
                getDocument().getLists().applyParagraphList(result, result);

            own.copyAllWithDefaultsTo(result);
        }

        // Runs last, on the fully merged collection, whichever source supplied the tab stops.
        if ((flags & 0x2) != 0)
            result.resetTabStops();

        return result;
    }

    /**
     Builds the full run properties of the paragraph break mark: the defaults, the paragraph style,
     the character style of the mark and the mark's own attributes.
     */
    final RunAttrCollection buildParaMarkRunProps(int flags) {
        RunAttrCollection result = new RunAttrCollection();
        // Same layering as buildParaProps: the paragraph style's run attributes go in first, then
        // the mark's character style, then the mark's own values, each overriding the one before.
        getParagraphStyle(getView(flags)).applyRunAttrs(result, flags & ~0x80);

        // Bit 0x10 may swap in the revision attributes, and the character style index is then read
        // from that version too.
        WordAttrCollection own = getAttrsForFlags(breakRunProperties, flags);
        Object charStyleIndex = own.getOwn(50);
        if (charStyleIndex != null) {
            // An index for which getByIndex yields null skips the character style layer instead of
            // failing.
            Style charStyle = getDocument().getStyles().getByIndex(((Integer) charStyleIndex).intValue(), false);
            // The defaults were copied with the paragraph style already.
            if (charStyle != null)
                charStyle.applyRunAttrs(result, flags & ~0x81);
        }

        // With 0x80 the mark's own values are left out, but the character style they name was
        // still applied above.
        if ((flags & 0x80) == 0)
            own.copyAllWithDefaultsTo(result);

        return result;
    }

    /**
     Bit 0x10 of the expand flags selects the attributes held by the formatting revision instead
     of the current ones.
     */
    private static WordAttrCollection getAttrsForFlags(WordAttrCollection attrs, int flags) {
        // Falls back to the current attributes when no attribute collection is attached, so 0x10
        // on a mark without one acts as if the bit were clear.
        if ((flags & 0x10) != 0 && attrs.hasAttrCollection())
            return attrs.getAttrCollection().getRevisionProps();
        return attrs;
    }

    /**
     Bit 0x8 of the expand flags selects the final revisions view.
     */
    private static int getView(int flags) {
        // Example: flags 0x18 contain 0x8 and give view 1; flags 0x10 alone give view 0.
        return (flags & 0x8) != 0 ? 1 : 0;
    }

    /**
     Copies the paragraph properties and the paragraph break formatting of this paragraph to the
     given paragraph. The target gets copies, not shared instances.
     */
    final void copyFormattingTo(Paragraph target) {
        // Going through the setters matters: setParagraphProperties drops the target's cached list
        // format, which was built for its old properties.
        target.setParagraphProperties((ParagraphAttrCollection) paragraphProperties.deepClone());
        target.setParagraphBreakRunProperties((RunAttrCollection) breakRunProperties.deepClone());
    }

    /**
     Copies this paragraph's own attributes over the given properties. Flag 0x80 leaves the list
     attributes out; other flags select the revision version as in buildParaProps.
     */
    final void copyParagraphAttrsTo(ParagraphAttrCollection dstAttrs, int flags) {
        ParagraphAttrCollection own = paragraphProperties.getRunPropsFor(flags);
        // Each direct entry is written with setLocal, so keys this paragraph doesn't set keep
        // whatever value dstAttrs already had.
        for (int i = 0; i < own.getCount(); i++) {
            int key = own.keyAt(i);
            // Here 0x80 skips only the two list keys, unlike buildParaProps, where it skips all
            // direct attributes. With flags 0x80, every key except 1120 and 1110 is copied.
            if ((flags & 0x80) != 0 && (key == 1120 || key == 1110))
                continue;
            dstAttrs.setLocal(key, own.valueAt(i));
        }
    }

    /**
     True if any paragraph attribute is set on the paragraph itself.
     */
    final boolean hasParagraphAttrs() {
        // Counts direct entries only; values that come from the style or the list level don't
        // count.
        return paragraphProperties.getCount() > 0;
    }

    /**
     True if the paragraph sets an indent of its own, overriding the one of its list level.
     */
    final boolean hasIndentOverride() {
        // Scans the direct keys only, so an indent that comes from the style is not an override.
        for (int i = 0; i < paragraphProperties.getCount(); i++) {
            if (ParagraphAttrCollection.isIndentAttr(paragraphProperties.keyAt(i)))
                return true;
        }

        return false;
    }

    /**
     The w14:paraId of the paragraph, 0 when it has none.
     */
    final int getParaId() {
        return paraId;
    }

    final void setParaId(int value) {
        paraId = value;
    }

    /**
     The w14:textId of the paragraph, 0 when it has none.
     */
    final int getTextId() {
        return textId;
    }

    final void setTextId(int value) {
        textId = value;
    }

    // ==== Paragraph attribute source

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectParaAttr(int key) {
        return paragraphProperties.getOwn(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchParaAttr(int key) {
        // The interface methods always read view 0, the original values.
        return fetchParaAttrForView(key, 0);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedParaAttr(int key) {
        return fetchInheritedParaAttr(key, 0);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setParaAttr(int key, Object value) {
        paragraphProperties.setLocal(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeParaAttr(int key) {
        paragraphProperties.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearParaAttrs() {
        paragraphProperties.clear();
    }

    /**
     Resolves a paragraph attribute as it stands in the given revisions view: 0 reads the original
     values and 1 the values with the formatting revision applied.
     */
    final Object fetchParaAttrForView(int key, int view) {
        // A direct value in the requested view wins; only a null falls through to the inherited
        // chain.
        Object value = paragraphProperties.getRawValue(key, view);
        if (value != null)
            return value;

        return fetchInheritedParaAttr(key, view);
    }

    private Object fetchInheritedParaAttr(int key, int view) {
        // 1. The list level of the paragraph. The list attributes themselves are not taken from
        // the list level.
        if (key != 1120 && key != 1110) {
            // Skipping this step for keys 1120 and 1110 is what ends the recursion. Resolving the
            // list id here fetches key 1120, and getListLevelForView fetches key 1110, and neither
            // comes back into this branch.
            int listId = ((Integer) fetchParaAttrForView(1120, view)).intValue();
            if (listId != 0) {
                ListLevel level = getListLevelForView(view);
                Object value;
                // Only a value the level itself holds is taken; a missing level or key falls
                // through to the style.
                if (level != null && (value = level.getParagraphAttrs().getOwn(key)) != null)
                    return value;
            } else if (paragraphProperties.hasNoList() && ParagraphAttrCollection.isIndentAttr(key)) {
                // A paragraph taken out of a list has no list indent.
                return 0;
            }
        }

        // 2. The paragraph style and its base styles.
        Object value = getParagraphStyle(view).getEffectiveParaAttr(key, view);
        // A non-null style value stops the walk, so the document defaults are read only when
        // neither the list level nor the style chain answers.
        if (value != null)
            return value;

        // 3. The document defaults.
        return getDocument().getStyles().getDefaultParagraphAttributes().getValueOrDefault(key);
    }

    // ==== Run attribute source (the paragraph break mark)

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int key) {
        // The break mark's own value only; nothing is inherited.
        return breakRunProperties.getOwn(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int key) {
        // The character style of the mark comes before the paragraph style.
        Object charStyleIndex = breakRunProperties.getOwn(50);
        // Key 50 names a character style by index. A missing or unresolvable index skips straight
        // to the paragraph style.
        if (charStyleIndex != null) {
            Style charStyle = getDocument().getStyles().getByIndex(((Integer) charStyleIndex).intValue(), false);
            Object value;
            if (charStyle != null && (value = charStyle.resolveAttr(key, false)) != null)
                return value;
        }

        // Inherited run values always come from the view 0 paragraph style, whatever revisions
        // exist.
        return getParagraphStyle(0).resolveAttr(key, true);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int key, Object value) {
        // Writes go to the mark's own collection, so getDirectRunAttr returns the value
        // afterwards.
        breakRunProperties.setLocal(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int key) {
        breakRunProperties.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs() {
        breakRunProperties.clear();
    }

    // ==== Revisions of the paragraph break mark

    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getInsertRevision() {
        // All revision accessors act on the break mark's run properties, never on the paragraph
        // properties.
        return breakRunProperties.getInsertRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setInsertRevision(InsertDeleteRevision value) {
        // The setters store under keys 14 (insert), 12 (delete), 13 (move from) and 15 (move to).
        breakRunProperties.setLocal(14, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getDeleteRevision() {
        return breakRunProperties.getDeleteRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDeleteRevision(InsertDeleteRevision value) {
        breakRunProperties.setLocal(12, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveFromRevision() {
        return breakRunProperties.getMoveFromRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveFromRevision(MoveRevision value) {
        breakRunProperties.setLocal(13, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveToRevision() {
        return breakRunProperties.getMoveToRevision();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveToRevision(MoveRevision value) {
        breakRunProperties.setLocal(15, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeMoveRevisions() {
        // Removes exactly the two keys the move setters write, leaving insert and delete revisions
        // in place.
        breakRunProperties.remove(13);
        breakRunProperties.remove(15);
    }

    /**
     Returns true if the paragraph break is an insert revision.
     */
    public boolean isInsertRevision() {
        // Checks the break mark only, not the runs inside the paragraph.
        return breakRunProperties.hasInsertRevision();
    }

    /**
     Returns true if the paragraph break is a delete revision.
     */
    public boolean isDeleteRevision() {
        return breakRunProperties.hasDeleteRevision();
    }

    /**
     True if the paragraph properties or the paragraph break carry any revision.
     */
    final boolean hasRevisions() {
        // Unlike isInsertRevision and isDeleteRevision, this also looks at the paragraph
        // properties.
        return paragraphProperties.hasRevisions() || breakRunProperties.hasRevisions();
    }

    // ==== Runs

    /**
     Provides access to the typed collection of pieces of text inside the paragraph.
     */
    public RunCollection getRuns() {
        // Cached collection bound to this paragraph; a clone drops it and builds its own.
        if (runs == null)
            runs = new RunCollection(this);
        return runs;
    }

    /**
     The first run of the paragraph, or null.
     */
    final Run getFirstRun() {
        // Passes false for the depth flag, unlike hasNoRuns, which passes true to find runs at any
        // depth.
        return (Run) getChild(NodeType.RUN, 0, false);
    }

    /**
     The last run of the paragraph, or null.
     */
    final Run getLastRun() {
        return (Run) getChild(NodeType.RUN, -1, false);
    }

    /**
     True if no run stands anywhere inside the paragraph.
     */
    final boolean hasNoRuns() {
        return getChild(NodeType.RUN, 0, true) == null;
    }

    /**
     Returns the paragraph's text as one run: the run itself when the paragraph has exactly one,
     otherwise a new run with the text of all runs and the formatting of the first. Null when the
     paragraph has no run.
     */
    final Run getSingleRun() throws Exception {
        // Collects runs at any depth. Example: three runs with text a, b and c give a new run with
        // text abc and a deep copy of the first run's properties; the formatting of the second and
        // third runs is lost.
        NodeCollection all = getChildNodes(NodeType.RUN, true);
        int count = all.getCount();
        if (count == 0)
            return null;

        Run first = (Run) all.get(0);
        // With one run, the paragraph's own child is returned, not a copy.
        if (count == 1)
            return first;

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++)
            text.append(((Run) all.get(i)).getText());

        return new Run(getDocument(), text.toString(), (RunAttrCollection) first.getRunProperties().deepClone());
    }

    /**
     True if the paragraph holds a page break character or starts on a new page.
     */
    final boolean hasPageBreak() {
        // The resolved value of key 1060, inherited values included, is checked before any run is
        // scanned. Its unboxing relies on that value never being null.
        if (((Boolean) fetchParaAttr(1060)).booleanValue())
            return true;

        NodeCollection all = getChildNodes(NodeType.RUN, true);
        for (int i = 0; i < all.getCount(); i++) {
            // A run at any depth holding the page break character is enough.
            if (all.get(i).getText().indexOf(ControlChar.PAGE_BREAK_CHAR) >= 0)
                return true;
        }

        return false;
    }

    // ==== Position in the document

    /**
     The cell that contains this paragraph, or null.
     */
    final Cell getParentCell() {
        CompositeNode parent = getOuterParentNode();
        // Only a cell as the outer parent counts; anything else gives null here, and therefore
        // also in getParentRow and getParentTable.
        return (parent != null && parent.getNodeType() == NodeType.CELL) ? (Cell) parent : null;
    }

    /**
     True if this paragraph is an immediate child of a cell.
     */
    final boolean isInCell() {
        return getParentCell() != null;
    }

    final Row getParentRow() {
        Cell cell = getParentCell();
        return cell != null ? cell.getParentRow() : null;
    }

    final Table getParentTable() {
        Row row = getParentRow();
        return row != null ? row.getParentTable() : null;
    }

    /**
     The section that contains this paragraph, or null for a paragraph outside a section.
     */
    final Section getParentSection() {
        return (Section) getAncestor(NodeType.SECTION);
    }

    /**
     The story (body or header/footer) that contains this paragraph, or null.
     */
    final Story getParentStory() {
        return (Story) getAncestor(Story.class);
    }

    /**
     True if this paragraph is the last paragraph in a cell.
     */
    public boolean isEndOfCell() {
        Cell cell = getParentCell();
        // An identity comparison: this must be the very node the cell reports as its last
        // paragraph.
        return cell != null && cell.getLastParagraph() == this;
    }

    /**
     True if this paragraph ends the last cell of a row, so its mark is followed by the row mark.
     */
    final boolean isEndOfRow() {
        // getParentCell can't return null here, because isEndOfCell has already found a cell.
        return isEndOfCell() && getParentCell().isLastCell();
    }

    /**
     True if this paragraph is the last paragraph in the body of a section.
     */
    public boolean isEndOfSection() {
        CompositeNode parent = getParentNode();
        // Only a direct child of a body counts, so a paragraph nested in a table inside the body
        // never ends the section.
        return parent != null && parent.getNodeType() == NodeType.BODY && getNextSibling() == null;
    }

    /**
     True if this paragraph is the last paragraph in the body of the last section.
     */
    public boolean isEndOfDocument() {
        // A body with no section ancestor gives false.
        return isEndOfSection() && getParentSection() != null && getParentSection().getNextSibling() == null;
    }

    /**
     True if this paragraph is the last paragraph in a header or footer.
     */
    public boolean isEndOfHeaderFooter() {
        return isLastIn(NodeType.HEADER_FOOTER);
    }

    /**
     True if this paragraph is the last paragraph of a body or a header/footer.
     */
    final boolean isEndOfStory() {
        // Uses instanceof Story rather than a node type, so any kind of story counts.
        return getParentNode() instanceof Story && getNextSibling() == null;
    }

    /**
     True if this paragraph is the last paragraph of a footnote or endnote.
     */
    final boolean isEndOfNoteText() {
        return isLastIn(NodeType.FOOTNOTE);
    }

    /**
     True if this paragraph is the last paragraph of a comment.
     */
    final boolean isEndOfCommentText() {
        return isLastIn(NodeType.COMMENT);
    }

    /**
     True if this paragraph is the last paragraph of the text of a shape.
     */
    final boolean isEndOfShapeText() {
        return isLastIn(NodeType.SHAPE);
    }

    private boolean isLastIn(int parentType) {
        CompositeNode parent = getParentNode();
        // The rule shared by the end-of checks: the direct parent has the given type and no
        // sibling follows.
        return parent != null && parent.getNodeType() == parentType && getNextSibling() == null;
    }

    /**
     True if this paragraph stands in a header or footer.
     */
    final boolean isInHeaderFooter() {
        return getAncestor(NodeType.HEADER_FOOTER) != null;
    }

    /**
     True if this paragraph stands in the body of a section, at any depth.
     */
    final boolean isInBody() {
        return getAncestor(NodeType.BODY) != null;
    }

    /**
     True if this paragraph belongs to the main text: it stands in a body, and not in a shape, a
     note or a comment in that body.
     */
    final boolean isInMainText() {
        // The nearest deciding ancestor wins. Example: a paragraph in a shape inside a body meets
        // SHAPE before BODY and gives false. A paragraph in a table cell passes the cell, row and
        // table through the default case, reaches BODY and gives true.
        for (CompositeNode parent = getParentNode(); parent != null; parent = parent.getParentNode()) {
            switch (parent.getNodeType()) {
                case NodeType.BODY:
                    return true;
                case NodeType.SHAPE:
                case NodeType.GROUP_SHAPE:
                case NodeType.FOOTNOTE:
                case NodeType.COMMENT:
                case NodeType.HEADER_FOOTER:
                    return false;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     True if this paragraph stands in the text of a shape.
     */
    final boolean isInTextBox() {
        return getAncestor(NodeType.SHAPE) != null;
    }

    /**
     True if the paragraph is positioned in a frame.
     */
    final boolean isFramed() {
        return FrameFormat.checkFrame(this);
    }

    // ==== Lists

    /**
     True when the paragraph is in a numbered or bulleted list.
     */
    public boolean isListItem() {
        return getListFormat().isListItem();
    }

    /**
     True when the paragraph is a list item in the final revisions view.
     */
    final boolean isPrimaryListItem() {
        return ((Integer) fetchParaAttrForView(1120, 1)).intValue() != 0;
    }

    /**
     True when the paragraph is a list item in the original revisions view.
     */
    final boolean isSecondaryListItem() {
        return ((Integer) fetchParaAttrForView(1120, 0)).intValue() != 0;
    }

    /**
     The list level of the paragraph in the original (false) or final (true) revisions view, or
     null when the paragraph is not in a list there.
     */
    final ListLevel getListLevel(boolean revised) {
        return getListLevelForView(revised ? 1 : 0);
    }

    private ListLevel getListLevelForView(int view) {
        List list = getListForView(view);
        if (list == null)
            return null;

        // The level number is resolved in the same view as the list, so the two never come from
        // different views.
        return list.getListLevelOrOverride(((Integer) fetchParaAttrForView(1110, view)).intValue());
    }

    /**
     The list of the paragraph in the original (false) or final (true) revisions view, or null.
     */
    final List getList(boolean revised) {
        return getListForView(revised ? 1 : 0);
    }

    private List getListForView(int view) {
        // A list id of 0 means no list in that view.
        int listId = ((Integer) fetchParaAttrForView(1120, view)).intValue();
        if (listId == 0)
            return null;

        return getDocument().getLists().getListByListId(listId);
    }

    /**
     The run attributes that the list level gives the label, empty outside a list.
     */
    final RunAttrCollection getListLabelRunProperties() {
        ListLevel level = getListFormat().getListLevel();
        // Outside a list, each call returns a new empty collection, so writing to it changes
        // nothing stored.
        return level != null ? level.getRunAttrs() : new RunAttrCollection();
    }

    /**
     True if a label was built for the original revisions view.
     */
    final boolean hasOriginalListLabel() {
        // Inspects only the cached label object, so it gives false until getListLabel has been
        // called.
        return listLabel != null && listLabel.hasLabelText();
    }

    /**
     True if a label was built for the final revisions view.
     */
    final boolean hasRevisedListLabel() {
        return listLabel != null && listLabel.hasRevisionLabelText();
    }

    /**
     Drops the label built for the given revisions view.
     */
    final void resetListLabel(int view) {
        // Nothing to drop while no label object exists yet.
        if (listLabel != null)
            listLabel.setLabelData(null, null, null, view);
    }

    /**
     Makes this paragraph a member of the same list, at the same level, as the given paragraph.
     */
    final void setListFormatFrom(Paragraph source) {
        // Copies the source's resolved values, inherited ones included, as direct values here. The
        // cached list format is then dropped because it was built for the old list.
        paragraphProperties.setLocal(1120, source.fetchParaAttr(1120));
        paragraphProperties.setLocal(1110, source.fetchParaAttr(1110));
        listFormat = null;
    }

    /**
     True when the list label of the paragraph is built, or when it needs none.
     */
    final boolean isPrepared() {
        // A paragraph outside a list always counts as prepared. isListItem builds the list format
        // wrapper if it isn't cached.
        return !isListItem() || hasOriginalListLabel();
    }

    /**
     Builds the list labels of the document when this paragraph is a list item without a label.
     */
    final void prepare() {
        if (isPrepared())
            return;

        // Only a Document can rebuild labels; for any other owner the call returns without doing
        // anything.
        Document doc = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getDocument(), Document.class);
        if (doc == null)
            return;

        try {
            // Rebuilds the labels of the whole document, not just this paragraph. A checked
            // exception is rethrown unchecked because this method declares none.
            doc.updateListLabels();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     Gives the left and right indents of the paragraph in points, and whether it shows a list
     label.
     */
    final void measureLayout(RefDouble leftIndent, RefDouble rightIndent, RefBoolean hasLabel) {
        // Reads through ParagraphFormat, so inherited indents are included in the results.
        leftIndent.set(getParagraphFormat().getLeftIndent());
        rightIndent.set(getParagraphFormat().getRightIndent());
        hasLabel.set(isListItem());
    }

    /**
     True if the paragraph stands in the result of a field: walking back through the document,
     a field separator of the enclosing field comes before its field start.
     */
    final boolean isFieldResultParagraph() {
        // Worked trace, walking backwards from the paragraph. With start, separator, paragraph,
        // the separator is met at depth 0, giving true. With start, separator, result, end,
        // paragraph, the end raises depth to 1, the separator is ignored, and the start lowers
        // depth to 0; the walk then runs out, giving false. A start met at depth 0 means the
        // paragraph lies in a field code and gives false.
        Node root = getRootNode();
        int depth = 0;
        for (Node node = previousPreOrder(root); node != null; node = node.previousPreOrder(root)) {
            switch (node.getNodeType()) {
                case NodeType.FIELD_END:
                    depth++;
                    break;
                case NodeType.FIELD_START:
                    if (depth == 0)
                        return false;
                    depth--;
                    break;
                case NodeType.FIELD_SEPARATOR:
                    if (depth == 0)
                        return true;
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Owned by this paragraph; the setters replace it without copying, while clone and
     * copyFormattingTo make deep copies.
     */
    private ParagraphAttrCollection paragraphProperties;
    private RunAttrCollection breakRunProperties;
    /**
     * Lazy caches: each is null until its getter runs and is reset on clone, and each wrapper
     * stays bound to the paragraph that built it.
     */
    private ParagraphFormat paragraphFormat;
    private ListFormat listFormat;
    private Font breakFont;
    private ListLabel listLabel;
    private RunCollection runs;
    /**
     * Zero, the int default, stands for no id.
     */
    private int paraId;
    private int textId;
}
