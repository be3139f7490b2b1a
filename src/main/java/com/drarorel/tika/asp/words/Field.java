package com.drarorel.tika.asp.words;

/**
 * Represents a single field in a document.
 * <p>
 * A field is a range of nodes starting with a {@link FieldStart} node
 * and ending with a {@link FieldEnd} node.
 * There can also be a {@link FieldSeparator} node
 * located between the start and end nodes.
 * */
public class Field {
    /**
     * Creates a field with no parts. Every accessor reads parts, so initParts must run before any
     * of them is used.
     */
    Field() {
    }

    Field(FieldParts parts) {
        this.parts = parts;
    }

    /**
     * Replaces the start, separator and end nodes at once.
     */
    void initParts(FieldStart startNode, FieldSeparator separatorNode,
                      FieldEnd endNode) throws Exception {
        parts = new FieldParts(startNode, separatorNode, endNode);
    }

    /**
     * Rebuilds the parsed field code, notifying the owner if one is attached.
     */
    void createFieldCode() throws Exception {
        // With an owner attached, parsing always happens between resetAll and finishUpdate. The
        // owner is reset before the new code object is built.
        if (hasOwner())
            owner.resetAll();

        code = new FieldCodeInfo(this);

        if (hasOwner())
            owner.finishUpdate();
    }

    /**
     * Discards the parsed field code.
     * */
    final void clearFieldCode() {
        code = null;
    }

    void accept(FieldVisitor visitor) throws Exception {
    }

    /**
     * Parses lazily. Later calls reuse the parsed code until clearFieldCode drops it.
     */
    final void ensureFieldCode() throws Exception {
        if (!hasFieldCode()) {
            createFieldCode();
        }
    }


    /**
     * Gets a value indicating the entire field code of this field including any child fields.
     */
    public String getFieldCode() {
        return getFieldCode(true);
    }

    /**
     * Gets a value indicating the field code of this field.
     *
     * @param includeChildFieldCodes True if the field codes of child fields should be included.
     */
    public String getFieldCode(boolean includeChildFieldCodes) {
        return parts.getFieldCode(includeChildFieldCodes);
    }


    /**
     * Only 3 or 0 is ever returned: 3 for types FieldTypes.isResultKind accepts, 0 for the rest.
     */
    int getFieldKind() throws Exception {
        if (FieldTypes.isResultKind(getType())) {
            return 3;
        }

        return 0;
    }

    final int getCodeIndex() throws Exception {
        String identifier = getFieldCodeInfo().getCode();
        return FieldTypes.typeFromCode(identifier);
    }

    /**
     * remove(0) excludes both boundaries, so the separator character survives the removal. That is
     * why the builder can still be moved to it afterwards.
     */
    final void replaceResult(String text) throws Exception {
        remove(0);
        DocumentBuilder builder = new DocumentBuilder(this.getStart().getMainDocument());
        builder.moveTo(parts.getSeparatorOrEnd());
        builder.write(text);
    }

    final void applyFlags(int type) {
        parts.setFieldType(type);
    }

    final void normalizeFieldTypes() {
        parts.normalizeFieldTypes();
    }


    /**
     * Removes this field from the document.
     */
    public Node remove() throws Exception {
        return NodeUtils.unlinkNode(this);
    }


    /**
     * Deletes the specified area of the field: 0 is the field code, 1 is the result.
     */
    final void remove(int area) throws Exception {
        // Both ends are excluded, so the start, separator character and end nodes stay in place.
        // Area 1 is a no-op without a separator. Any other area throws.
        switch (area) {
            case 0:
                NodeRemover.removeRange(this.getStart(), false, parts.getSeparatorOrEnd(), false);
                break;
            case 1:
                if (hasSeparator())
                    NodeRemover.removeRangeJoined(getSeparator(), false, getEnd(), false, FieldTypes.separatorFlags(this));
                break;
            default:
                throw new IllegalStateException();
        }
    }


    /**
     * Re-computes the result of the field.
     */
    public void update() throws Exception {
        update(false);
    }

    /**
     * Re-computes the result of the field.
     *
     * @param ignoreMergeFormat Whether to disregard the merge format switch of the field while updating.
     */
    public void update(boolean ignoreMergeFormat) throws Exception {
        // A field that already has an owner is refused, so updates of the same field cannot nest.
        if (hasOwner()) throw new IllegalStateException("The field is being updated already.");

        boolean oldValue = false;
        // With ignoreMergeFormat, general flag 54 is cleared for the update and its previous value
        // is restored afterwards.
        if (ignoreMergeFormat) {
            oldValue = getFormat().getGeneralFormats().containsFormat(54);
            getFormat().getGeneralFormats().setMergeFormat(54, false);
        }

        FieldUpdater.update(this);

        if (ignoreMergeFormat) {
            getFormat().getGeneralFormats().setMergeFormat(54, oldValue);
        }
    }

    /**
     * Unlinks this field.
     *
     * Returns false if this field type does not allow unlinking.
     */
    public boolean unlink() throws Exception {
        // For the excluded types or a detached field, returns false without touching the document.
        if (!canUnlink()) return false;
        FieldUnlinker.unlinkField(this);
        return true;
    }


    /**
     * Sets the owner before parsing, so createFieldCode brackets the parse with the new owner's
     * resetAll and finishUpdate.
     */
    final void attach(FieldHost newOwner) throws Exception {
        hasOwner();

        this.owner = newOwner;
        createFieldCode();
    }

    
    /**
     * Only the owner reference is dropped. The parsed code and format stay.
     */
    void detach() throws Exception {
        hasOwner();

        this.owner = null;
    }

    int computeIndex(FieldVisitor visitor) throws Exception {
        throw new UnsupportedOperationException();
    }

    

    /**
     * Requires an owner. Returns null when the root's field context holds no value for this field.
     */
    FieldCommand createResult() throws Exception {
        Value vs = owner.getRootDocumentNode().getFieldContext().resultFor(this);
        if (vs != null) return new TextFieldCommand(this, vs);
        return null;
    }

    /**
     * Unlinks this field. Does nothing if the field cannot be unlinked.
     */
    final void unlinkIfPossible() throws Exception {
        // Unlike unlink, reports nothing.
        if (!canUnlink())
            return;

        new UnlinkAction(this).execute();
    }

    

    /**
     * The listed types can never be unlinked. Any other type can, unless the field is detached.
     */
    private boolean canUnlink() {
        switch (getType()) {
            case 4:
            case 9:
            case 11:
            case 49:
            case 57:
            case 63:
            case 71:
            case 74:
            case 77:
            case 84:
            case 92:
                return false;
            default:
                return !isDetached();
        }
    }


    
    void prepareUpdate() throws Exception {
    }

    

    CursorRange getDisplayRange() throws Exception {
        return null;
    }

   


    /**
     * Gets the range between this field start node and field end node,
     * or an empty range if the field is not in a document tree.
     */
    final CursorRange getRange() {
        // A field counts as detached when either its start or its end node has no parent.
        if (isDetached())
            return CursorRange.EMPTY;

        return new CursorRange(getStart(), getEnd());
    }

    /**
     * Gets the range which the specified field area covers.
     *
     * @param areaIndex 0 for the field code, 1 for the result.
     *
     * @return An empty range if the field is not in a document tree or the area is not part of the field.
     */
    final CursorRange getAreaRange(int areaIndex) {
        if (isDetached())
            return CursorRange.EMPTY;

        // Area 0 runs from the start node to the separator character, area 1 from the separator to
        // the end node. Both exclude their boundaries, matching remove(int).
        switch (areaIndex) {
            case 0:
                return new CursorRange(this.getStart(), false, parts.getSeparatorOrEnd(), false);
            case 1:
                if (hasSeparator())
                    return new CursorRange(getSeparator(), false, getEnd(), false);
                else
                    return CursorRange.EMPTY;
            default:
                throw new IllegalStateException();
        }
    }

    

    /**
     * Returns the selector for the text direction of the field.
     */
    com.drarorel.tika.asp.words.internal.Resolver getTextDirection() throws Exception {
        boolean bidi = isBidi();

        return com.drarorel.tika.asp.words.internal.FixedIndexSelector.fromBoolean(bidi);
    }

    private boolean isBidi() throws Exception {
        // Types 26 and 33 use the table-specific check inside a table and the start paragraph
        // outside one. Type 37 always uses the start paragraph. Other types read property 265 of
        // the start node's run properties.
        switch (getType()) {
            case 26:
            case 33:
                if (isInsideTable())
                    return isBidiField();
                else
                    return getStart().getParentParagraph().getParagraphFormat().getBidi();

            case 37:
                return getStart().getParentParagraph().getParagraphFormat().getBidi();

            default:
                return com.drarorel.tika.asp.words.NodeUtils.fetchBoolAttr(
                        getStart(), 265);
        }
    }

    private boolean isBidiField() throws Exception {
        isInsideTable();
        if (getType() != 33) {
            getType();
        }

        // A bidi start font decides at once. With flag 54 clear the answer is false. Otherwise the
        // first inline of the saved old result decides, falling back to the start paragraph.
        if (getStart().getFont().getBidi())
            return true;

        if (!getFormat().getGeneralFormats().containsFormat(54))
            return false;

        Inline run = findFirstInline(oldResult.getRange());

        if (run != null)
            return run.getFont().getBidi();
        else
            return getStart().getParentParagraph().getParagraphFormat().getBidi();
    }

    /**
     * Returns the first Inline, or null for a null sequence or one without an Inline.
     */
    private static Inline findFirstInline(Iterable<Node> nodes) {
        if (nodes == null) return null;

        for (Node node : nodes) {
            Inline si = com.drarorel.tika.asp.words.internal.NodeUtils.cast(node, Inline.class);
            if (si != null)
                return si;
        }

        return null;
    }

    

    /**
     * Inserts separator to the field if it does not have one.
     *
     * @param ignoreErrors  Set to <c>true</c> to insert a separator regardless of the field kind.
     *
     * @exception IllegalStateException  If ignoreErrors is <c>false</c> and the field kind does not allow a result.
     */
    final void ensureSeparator(boolean ignoreErrors) throws Exception {
        // No-op when a separator exists. Otherwise the new separator goes right before the end
        // node, is recorded in parts, and then the end node is flagged. This keeps parts and end
        // in agreement for getSeparator.
        if (hasSeparator())
            return;

        if (!ignoreErrors && com.drarorel.tika.asp.words.FieldTypes.resultKind(getType()) == 0) {
            throw new IllegalStateException("Cannot set result of a field that does not have a separator.");
        }

        // The new separator copies the start node's field type and starts with an empty property
        // collection.
        FieldSeparator separator = new FieldSeparator(getEnd().getDocument(), new RunAttrCollection(), getStart().getFieldType());

        getEnd().getParentNode().insertBefore(separator, getEnd());
        parts.setSeparator(separator);
        getEnd().setSeparator(true);
    }

    Section getSection() throws Exception {
        return null;
    }

    String getSubstituteText() {
        return null;
    }

    final void saveOldResult() throws Exception {
        // The paragraph clones are refreshed only when an old result is kept. Otherwise earlier
        // clones are left as they were.
        oldResult = needStoreOldResultNodes() ? SavedResult.create(this) : null;

        if (oldResult != null) {
            // Keep detached copies of the separator and end paragraphs.
            if (getSeparator() != null && getSeparator().getParentParagraph() != null)
                separatorParagraph = (Paragraph) getSeparator().getParentParagraph().deepClone(false);

            if (getEnd() != null && getEnd().getParentParagraph() != null)
                endParagraph = (Paragraph) getEnd().getParentParagraph().deepClone(false);
        }
    }

    /**
     * Whether the old result nodes should be kept while the field is updated.
     * */
    protected boolean needStoreOldResultNodes() throws Exception {
        // Nothing is kept for types without a result area, for a field code that reports an error,
        // or when general flag 54 is clear.
        if (com.drarorel.tika.asp.words.FieldTypes.resultKind(getType()) == 0)
            return false;

        if (getFieldCodeInfo().hasError())
            return false;

        return getFormat().getGeneralFormats().containsFormat(54);
    }

    final void clearOldResult() {
        oldResult = null;
    }

    final Iterable<Node> getOldResultNodes() {
        // oldResult is null outside saveOldResult and clearOldResult, and after setResult
        // finishes.
        return oldResult.getRange();
    }

    final Paragraph getSeparatorParagraph() {
        return this.separatorParagraph;
    }

    final Paragraph getEndParagraph() {
        return this.endParagraph;
    }

    boolean isDeferred() {
        return false;
    }

    final boolean isInsideTable() {
        // Only the start node's ancestors are checked.
        return getStart().getAncestor(NodeType.HEADER_FOOTER) != null;
    }

    /**
     * Returns the FieldStart node of this field.
     */
    public FieldStart getStart() {
        return parts.getStart();
    }

    /**
     * Returns the FieldSeparator node of this field.
     *
     * The separator can be null if there is no separator node in this field.
     * */
    public FieldSeparator getSeparator() {
        // The end node's separator flag wins. When parts disagrees, the separator is looked up
        // again from the start node, or dropped.
        if (parts.hasSeparator() != getEnd().hasSeparator()) {
            parts.setSeparator(getEnd().hasSeparator()
                    ? FieldParts.parse(getStart()).getSeparator()
                    : null);
        }
        return parts.getSeparator();
    }

    /**
     * Returns the FieldEnd node of this field.
     */
    public FieldEnd getEnd() {
        return parts.getEnd();
    }

    /**
     * Gets the field type of this field.
     */
    public int getType() {
        return getStart().getFieldType();
    }

    /**
     * Gets the result of this field.
     */
    public String getResult() {
        return resultText(false);
    }

    /**
     * Sets the result of this field.
     */

    public void setResult(String value) throws Exception {
        // Null is refused first. Then a separator is ensured, which throws for fields without a
        // result kind. The old result is captured for the setter and discarded once it has run.
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
        ensureSeparator(false);

        saveOldResult();

        FieldResultSetter setter = new FieldResultSetter(this, value);
        setter.execute();

        oldResult = null;
    }

    /**
     * Gets the displayed result of this field.
     * */
    public String getDisplayResult() throws Exception {
        // Fields that supply a display range render it with nested fields kept. Others fall back
        // to resultText(true).
        CursorRange displayRange = getDisplayRange();
        if (displayRange != null)
            return TextExtractor.extractTextKeepFields(displayRange, true);
        return this.resultText(true);
    }

    final String resultText(boolean ordinaryOnly) {
        // Returns an empty string without a separator. The separator and end nodes themselves are
        // excluded.
        if (hasSeparator())
            return TextExtractor.extractTextFromNodes(getSeparator(), false, getEnd(), false, ordinaryOnly);
        return "";
    }

    /**
     * True if this field is locked.
     */
    public boolean isLocked() {
        return parts.getStart().isLocked();
    }

    public void isLocked(boolean value) {
        parts.setLocked(value);
    }

    /**
     * True if this field is marked as dirty.
     */
    public boolean isDirty() {
        return parts.getStart().isDirty();
    }

    public void isDirty(boolean value) {
        parts.setDirty(value);
    }


    /**
     * Gets the character defining the end of the field code.
     */
    final FieldChar getSeparatorChar() {
        return parts.getSeparatorOrEnd();
    }

    /**
     * Gets the parsed field code, creating it if needed.
     */
    final FieldCodeInfo getFieldCodeInfo() throws Exception {
        ensureFieldCode();
        return code;
    }

    /**
     * Indicates if the field code has already been parsed.
     */
    final boolean hasFieldCode() {
        return code != null;
    }


    /**
     * Provides access to the field formatting options (field switches).
     */
    public FieldFormat getFormat() {
        // Created on first use and reused afterwards.
        return format != null ? format : (format = new FieldFormat(this));
    }


    /**
     * Gets the LCID of the field.
     *
     * The bidi flag of the field code determines which LCID is returned.
     */
    public int getLocaleId() throws Exception {
        // The bidi flag picks the bidi locale slot, otherwise the regular slot.
        if (getFieldCodeInfo().getBidi()) {
            return getFieldCodeInfo().getLocaleIdBi();
        }
        return getFieldCodeInfo().getLocaleId();
    }

    /**
     * Sets LCID of the field.
     *
     * @exception IllegalArgumentException Thrown on attempt to set a value that is not a valid LCID.
     */
    public void setLocaleId(int value) throws Exception {
       
        // Zero and invalid values throw. RTL or complex-script LCIDs go to the bidi slot and set
        // the bidi flag. Others go to the regular slot and clear it, so getLocaleId returns the
        // value just set.
        if (value != 0 && NodeUtils.isValidLcid(value)) {
            if (NodeUtils.isRtlLcid(value) || NodeUtils.isComplexLcid(value)) {
                getFieldCodeInfo().setLocaleIdBi2(value);
                getFieldCodeInfo().setBidi(true);
            } else {
                getFieldCodeInfo().setLocaleId2(value);
                getFieldCodeInfo().setBidi(false);
            }
        } else throw new IllegalArgumentException("Not a valid LCID: " + value);
    }

    final boolean hasSeparator() {
        return getSeparator() != null;
    }

    final boolean isDetached() {
        return getStart().getParentNode() == null || getEnd().getParentNode() == null;
    }

    /**
     * Throws when the start or end of the field is not in a document tree, or a separator is
     * recorded that is not in the tree, so nothing can be searched from the field.
     */
    final void checkFieldStructure() {
        if (isDetached() || (hasSeparator() && getSeparator().getParentNode() == null))
            throw new IllegalStateException("The field start, separator or end is not in the document.");
    }

    final FieldUpdater getFieldContext() {
        // Requires an owner. Without one this throws NullPointerException.
        return owner.getRootDocumentNode();
    }

    final FieldHost getOwner() {
        return owner;
    }

    final boolean hasOwner() {
        return owner != null;
    }


    private FieldParts parts;
    private FieldCodeInfo code;
    private FieldFormat format;
    private FieldHost owner;

    private SavedResult oldResult;
    private Paragraph separatorParagraph;
    private Paragraph endParagraph;
}
