/*
 * Handles property groups of types 232 to 235 inside a parent element. When a group starts, it
 * snapshots the parent's run, paragraph or section collection and clears it, so keywords inside
 * the group build a fresh set through a handler made for that group. When the group ends, it
 * merges the snapshot with the new set and attaches the result to the live collection as a
 * RevisionInfo, tagged with the reader's current name and compatibility mode. The group type is
 * read from the parent's token on every call, so beginElement, handleProperty and endElement must
 * see the same parent for one group.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads groups whose formatting is stored as a revision.
 */
final class OleControlBuilder extends BodyElementHandler implements ListFormatProvider
{
    OleControlBuilder(final RtfReaderState parent)
    {
        super(parent);
    }

    /**
     * Types outside 232 to 235 go to the base handler. Type 235 opens nothing, and handleKeyword
     * swallows its keywords.
     */
    @Override
    final void beginElement(final RtfToken token) throws Exception
    {
        switch (currentTokenType())
        {
            case 232:
                saveFormAttributes();
                break;
            case 233:
                beginPictureAttributes();
                break;
            case 234:
                saveSpecialAttributes();
                break;
            case 235:
                // Nothing to do for this group.
                break;
            default:
                super.beginElement(token);
        }
    }

    /**
     * The base handler gets a keyword only when handleKeyword returns false: outside groups 232 to
     * 235, or when the group's own handler rejects it.
     */
    @Override
    final void handleProperty(final RtfToken token) throws Exception
    {
        if (!handleKeyword(token))
            super.handleProperty(token);
    }

    /**
     * Each restore method uses the snapshot and handler made by the matching begin method, so the
     * begin and end calls must pair for the same type.
     */
    @Override
    final void endElement() throws Exception
    {
        switch (currentTokenType())
        {
            case 232:
                restoreFormAttributes();
                break;
            case 233:
                endPictureAttributes();
                break;
            case 234:
                restoreSpecialAttributes();
                break;
            case 235:
                // Nothing to do for this group.
                break;
            default:
                super.endElement();
        }
    }

    /**
     * Called when group 232 starts; saves and clears the run attributes.
     */
    private void saveFormAttributes()
    {
        // Attributes 14, 12, 40 and 30 are held aside and removed before the snapshot, so they are
        // in neither the snapshot nor the revision. A null from getOwn is remembered and later
        // skipped.
        savedProperty14 = getRunProperties().getOwn(14);
        getRunProperties().remove(14);
        savedProperty12 = getRunProperties().getOwn(12);
        getRunProperties().remove(12);
        savedProperty40 = getRunProperties().getOwn(40);
        getRunProperties().remove(40);
        savedProperty30 = getRunProperties().getOwn(30);
        getRunProperties().remove(30);

        // Keep the current attributes; the group collects its own ones from scratch.
        attributeMap = getRunProperties().deepClone();
        getRunProperties().clear();

        // A new handler is made for every group of this type and bound to this object as its
        // ListFormatProvider.
        fieldHandler = new ControlWordHandler(readerState, this);
    }

    /**
     * Called when group 232 ends; stores the group's attributes as a revision.
     */
    private void restoreFormAttributes()
    {
        // Removed again in case the group set them itself, so only values held aside before the
        // group survive; if none was held, the attribute stays absent.
        getRunProperties().remove(14);
        getRunProperties().remove(12);
        getRunProperties().remove(40);
        getRunProperties().remove(30);

        // The order matters: the group's own attributes are cloned first, the snapshot is written
        // back into the live collection, the clone is copied on top with defaults, and the result
        // is merged into the snapshot that becomes the revision.
        final RunAttrCollection newAttr = (RunAttrCollection) getRunProperties().deepClone();
        attributeMap.copyAllTo(getRunProperties());
        newAttr.copyAllWithDefaultsTo(getRunProperties());
        attributeMap.mergeFrom(getRunProperties());

        if (savedProperty14 != null)
            getRunProperties().setLocal(14, savedProperty14);
        if (savedProperty12 != null)
            getRunProperties().setLocal(12, savedProperty12);
        if (savedProperty40 != null)
            getRunProperties().setLocal(40, savedProperty40);
        if (savedProperty30 != null)
            getRunProperties().setLocal(30, savedProperty30);

        getRunProperties().setAttrCollection(new RevisionInfo((RunAttrCollection) attributeMap, readerState.getCurrentName(), readerState.getCompatMode()));
    }

    /**
     * Called when group 234 starts; saves and clears the paragraph attributes.
     */
    private void saveSpecialAttributes()
    {
        // Same save-and-clear pattern as the run group, with attributes 1125 and 1580 held aside.
        savedProperty1125 = getParagraphProperties().getOwn(1125);
        getParagraphProperties().remove(1125);
        savedProperty1580 = getParagraphProperties().getOwn(1580);
        getParagraphProperties().remove(1580);

        // Keep the current attributes; the group collects its own ones from scratch.
        attributeMap = getParagraphProperties().deepClone();
        getParagraphProperties().clear();

        specialHandler = new CharacterPropertyHandler(readerState, this);
    }

    /**
     * Called when group 234 ends; stores the group's attributes as a revision.
     */
    private void restoreSpecialAttributes()
    {
        // Defaults go onto both the live collection and the snapshot before the check on 1000 and
        // the merge below.
        ParagraphDefaults.applyParagraphDefaults(getParagraphProperties());
        ParagraphDefaults.applyParagraphDefaults((ParagraphAttrCollection) attributeMap);

        // For example, if the group set 1000 and the snapshot has no own value for it, the
        // snapshot gets getDefault(1000) as an explicit value before the merge.
        final boolean spaceAfterDefined = getParagraphProperties().getOwn(1000) != null;
        final boolean spaceAfterAuto = attributeMap.getOwn(1000) != null;
        if (spaceAfterDefined && !spaceAfterAuto)
            attributeMap.setLocal(1000, attributeMap.getDefault(1000));

        attributeMap.mergeFrom(getParagraphProperties());

        // These four attributes are dropped from the merged snapshot, so they never appear in this
        // revision.
        attributeMap.remove(1610);
        attributeMap.remove(1640);
        attributeMap.remove(1620);
        attributeMap.remove(1630);

        if (savedProperty1125 != null)
            getParagraphProperties().setLocal(1125, savedProperty1125);
        if (savedProperty1580 != null)
            getParagraphProperties().setLocal(1580, savedProperty1580);

        // Unlike the run and section groups, a revision is attached only when something is left;
        // with a count of zero, this group adds no revision.
        if (attributeMap.getCount() > 0)
            getParagraphProperties().setAttrCollection(new RevisionInfo((ParagraphAttrCollection) attributeMap, readerState.getCurrentName(), readerState.getCompatMode()));
    }

    /**
     * Called when group 233 starts; saves and clears the section attributes.
     */
    private void beginPictureAttributes()
    {
        // Nothing is held aside here, and the handler gets the cleared section collection directly
        // instead of this object.
        attributeMap = getPictureAttributes().deepClone();
        getPictureAttributes().clear();

        pictureHandler = new ShapeTextHandler(readerState, getPictureAttributes());
    }

    /**
     * Called when group 233 ends; stores the group's attributes as a revision.
     */
    private void endPictureAttributes()
    {
        // If the group did not set 2030, it gets 2 before the merge, so the live collection and
        // the revision both carry a value.
        if (getPictureAttributes().getOwn(2030) == null)
            getPictureAttributes().setLocal(2030, 2);

        attributeMap.mergeFrom(getPictureAttributes());
        getPictureAttributes().setAttrCollection(new RevisionInfo((SectionFormat) attributeMap, readerState.getCurrentName(), readerState.getCompatMode()));
    }

    /**
     * Uses the handler stored by the matching begin method; for 232 to 234 that field is null
     * until that begin has run.
     */
    private boolean handleKeyword(final RtfToken token) throws Exception
    {
        switch (currentTokenType())
        {
            case 232:
                return fieldHandler.applyProperty(token);
            case 233:
                return pictureHandler.applyProperty(token);
            case 234:
                return specialHandler.applyProperty(token);
            case 235:
                // Everything in this group is skipped.
                return true;
            default:
                return false;
        }
    }

    /**
     * Both providers return the parent's live collections, so every save, clear and restore above
     * changes the parent's state.
     */
    @Override
    public final RunAttrCollection getRunProperties()
    {
        return readerState.getElementStack().getParent().getRunProperties();
    }

    @Override
    public final ParagraphAttrCollection getParagraphProperties()
    {
        return readerState.getElementStack().getParent().getParagraphProperties();
    }

    private SectionFormat getPictureAttributes()
    {
        return readerState.getElementStack().getParent().getSectionProps();
    }

    /**
     * Read afresh on each call, so the answer follows whatever parent the element stack reports at
     * that moment.
     */
    private int currentTokenType()
    {
        return readerState.getElementStack().getParent().getToken().getType();
    }

    /**
     * Values held aside by saveFormAttributes, with null meaning nothing to put back.
     */
    private Object savedProperty30;

    private Object savedProperty40;

    private Object savedProperty12;

    private Object savedProperty14;

    /**
     * Values held aside by saveSpecialAttributes, with null meaning nothing to put back.
     */
    private Object savedProperty1125;

    private Object savedProperty1580;

    /**
     * Snapshot taken at a group's start and turned into the revision at its end; all three group
     * kinds share it, so a second begin before the first end replaces it.
     */
    private AttrCollection attributeMap;
    private ShapeTextHandler pictureHandler;
    private CharacterPropertyHandler specialHandler;
    private ControlWordHandler fieldHandler;
}
