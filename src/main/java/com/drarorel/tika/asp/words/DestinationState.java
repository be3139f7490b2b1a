package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Represents the current state of the destination specified by the context.<br><br>
 */
final class DestinationState implements ListFormatProvider
{
    //region Constructors

    /**
     * Creates the root state.
     */
    DestinationState(RtfReaderState context)
    {
        this.context = context;

        // The root token is just a place holder.
        token = new HandlerKey("\\rtf", 0);

        // The root has no parent, so hasChanged() always reports true for it.
        destination = new DocumentVariableHandler(context);
    }

    /**
     * Creates a new instance of DestinationState.
     */
    DestinationState(RtfReaderState context, DestinationState parent, HandlerKey token) throws Exception
    {
        this.context = context;
        this.parent = parent;

        // Group index and depth start as the parent's values; callers change them through the
        // setters.
        groupIndex = parent.groupIndex;
        groupDepth = parent.groupDepth;

        if (isInheritable(token))
        {
            this.token = token;
            // This may be null: InfoDestination, for example, returns null for keys it does not
            // handle.
            destination = this.parent.destination != null
                ? this.parent.destination.createChildHandler(this.token)
                : null;
        }
        else
        {
            // Types 110 and 111, and null keys, share the parent's token and handler, so
            // hasChanged() reports false for them.
            this.token = this.parent.token;
            destination = this.parent.destination;
        }
    }

    /**
     * Returns {@code true} if the token gets a handler from the parent's
     * handler; tokens of type 110 and 111 keep the parent's token and handler.
     */
    private static boolean isInheritable(HandlerKey key)
    {
        if (key == null) return false;

        switch (key.getType())
        {
            case 110:
            case 111:
                return false;
        }

        return true;
    }

    //endregion

    //region Pending Properties

    private RtfReaderState context;
    private DestinationState parent;
    private boolean dirty;

    /**
     * Returns {@code true} if this destination is marked as being dirty.
     */
    final boolean isDirty()
    {
        return dirty;
    }

    /**
     * Mark this as having dirty properties.
     */
    final void markDirty(boolean value)
    {
        // Once dirty, stay dirty.
        dirty = true;
    }

    /**
     * Returns the current resolved run properties, with inherited values
     * and defaults applied.
     */
    final RunAttrCollection resolveParagraphProps()
    {
        // Layers from the bottom up: defaults first, then direct paragraph properties, then style
        // values through grayStyles.
        RunAttrCollection result = (RunAttrCollection) context.defaultStyles.deepClone();

        getRunProperties().copyAllWithDefaultsTo(result);

        // With bidi pending and no explicit value for 340, use the bidi locale.
        if (pending.getBidi() && !result.containsKey(340))
        {
            result.setLocaleIdBi(context.getCodePageInfo().getLocaleIdBi());
        }

        RunAttrCollection grayStyles = new RunAttrCollection();

        // An explicit style index (attr 1000) wins; otherwise the index that lookupId gives for id
        // 0 is used.
        int styleIndex = getParagraphProperties().containsKey(1000)
            ? getParagraphProperties().getStyleIndex()
            : getDefaultStyleIndex();

        Style listStyle = context.getDocument().getStyles().getByIndexOrFallback(styleIndex, 0);
        listStyle.getRunProps().copyAllWithDefaultsTo(grayStyles);

        Style paragraphStyle = context.getDocument().getStyles().getByIndexOrFallback(getRunProperties().getStyleIndex(), 10);

        // A type 2 style adds its properties unless getIndex() returns 10. Any other type removes key
        // 50 from the result.
        if (paragraphStyle.getType() == StyleType.CHARACTER)
        {
            if (paragraphStyle.getIndex() != 10)
            {
                paragraphStyle.getRunProps().copyAllWithDefaultsTo(grayStyles);
            }
        }
        else
        {
            result.remove(50);
        }

        // Key 50 is left out of the style merge, so it can only come from defaults or direct
        // properties.
        result.mergeExcept(grayStyles, 50);

        return result;
    }

    /**
     * Returns the current resolved list properties, with inherited values
     * and defaults applied.
     *
     * @param inTable {@code true} if currently within a table.
     */
    final ParagraphAttrCollection resolveListProps(boolean inTable)
    {
        ParagraphDefaults.applyParagraphDefaults(getParagraphProperties());

        ParagraphAttrCollection resolvedProperties = (ParagraphAttrCollection) getParagraphProperties().deepClone();

        Style style;

        int fallbackStyleIndex = getDefaultStyleIndex();

        int styleIndex = getParagraphProperties().containsKey(1000)
            ? getParagraphProperties().getStyleIndex()
            : fallbackStyleIndex;

        // A style that is not type 1 is replaced by style 0.
        if ((style = context.getDocument().getStyles().getByIndexOrFallback(styleIndex, 0)).getType() != StyleType.PARAGRAPH)
            style = context.getDocument().getStyles().getByIndexOrFallback(0, 0);

        // The fallback index is written only when no index was set and the fallback is not 0.
        if (!getParagraphProperties().containsKey(1000) && fallbackStyleIndex != 0)
        {
            resolvedProperties.setStyleIndex(styleIndex);
        }

        ParagraphAttrCollection mergedProps = new ParagraphAttrCollection();

        // Inside a table, with a TableStyle found, the paragraph style is merged with the table
        // style first. Otherwise mergedProps starts empty.
        if (inTable)
        {
            // Start from the style's properties merged with the table style's.
            int tableStyleIndex = context.getPropertyStore().getRowProperties().getStyleIndex();

            TableStyle tableStyle = NodeUtils.safeCast(context.getDocument().getStyles().getByIndex(tableStyleIndex, false), TableStyle.class);

            if (tableStyle != null)
            {
                mergedProps = (ParagraphAttrCollection) style.getParagraphProps().deepClone();
                mergedProps.mergeFrom(tableStyle.getParagraphProps());
            }
        }

        style.getParagraphProps().copyAllWithDefaultsTo(mergedProps);

        RtfUtils.clearListIfUnset(mergedProps, resolvedProperties);

        context.getDocument().getLists().applyParagraphList(resolvedProperties, mergedProps);

        // Key 1000 is excluded so the style index chosen above is kept.
        resolvedProperties.mergeExcept(mergedProps, 1000);

        return resolvedProperties;
    }

    /**
     * Returns the style index the context resolves for id 0.
     */
    private int getDefaultStyleIndex()
    {
        return context.lookupId(0, 0);
    }

    //endregion

    //region Content State

    /**
     * The current token that is being processed.
     */
    private HandlerKey token;

    /**
     * The handler that is being inherited down by all child
     * destinations.
     */
    private ElementHandler destination;

    final HandlerKey getToken()
    {
        return token;
    }

    final ElementHandler getDestination()
    {
        return destination;
    }

    private RunAttrCollection paragraphProps;
    private ParagraphAttrCollection listProps;
    private SectionFormat sectionProps;
    private PendingParagraphFormat pending = new PendingParagraphFormat();

    /**
     * Returns the current direct paragraph run properties.
     */
    @Override
    public final RunAttrCollection getRunProperties()
    {
        // Lazy-create paragraph properties.
        if (paragraphProps == null)
        {
            AttrCollection inherited;

            // The nearest ancestor's properties are cloned, and key 265 is dropped from the clone.
            // With no ancestor, attributes 190 and 350 start at 24.
            if ((inherited = findParagraphProps()) != null)
            {
                paragraphProps = (RunAttrCollection) inherited.deepClone();
                paragraphProps.remove(265);
            }
            else
            {
                paragraphProps = new RunAttrCollection();
                paragraphProps.setLocal(190, 24);
                paragraphProps.setLocal(350, 24);
            }
        }

        return paragraphProps;
    }

    /**
     * Returns the current list properties.
     */
    @Override
    public final ParagraphAttrCollection getParagraphProperties()
    {
        // Lazy-create list paragraph properties.
        if (listProps == null)
        {
            AttrCollection inherited;

            // Cloned from the nearest ancestor that has list properties, so edits here do not
            // reach the parent.
            if ((inherited = findListProps()) != null)
            {
                listProps = (ParagraphAttrCollection) inherited.deepClone();
            }
            else
            {
                listProps = new ParagraphAttrCollection();
                RtfUtils.setDefaultFlags(listProps);
            }
        }

        return listProps;
    }

    /**
     * Returns the current section properties.
     */
    final SectionFormat getSectionProps()
    {
        // Lazy-create section properties.
        if (sectionProps == null)
        {
            AttrCollection inherited = findSectionProps();
            sectionProps = inherited != null
                ? (SectionFormat) inherited.deepClone()
                : new SectionFormat();
        }

        return sectionProps;
    }

    final boolean hasChanged()
    {
        // Compares by reference: a child that inherited its parent's token and handler has not
        // changed.
        if (parent == null || token != parent.token || destination != parent.destination)
            return true;

        return false;
    }

    private RunAttrCollection findParagraphProps()
    {
        // Returns the ancestor's own object. The getters clone it before use.
        if (paragraphProps != null)
            return paragraphProps;
        else if (parent != null)
            return parent.findParagraphProps();

        return null;
    }

    private ParagraphAttrCollection findListProps()
    {
        if (listProps != null)
            return listProps;
        else if (parent != null)
            return parent.findListProps();

        return null;
    }

    private SectionFormat findSectionProps()
    {
        if (sectionProps != null)
            return sectionProps;
        else if (parent != null)
            return parent.findSectionProps();

        return null;
    }

    //endregion

    //region Groups

    final PendingParagraphFormat getPending()
    {
        return pending;
    }

    /**
     * The index of this group, copied from the parent state.
     */
    private int groupIndex = -1;

    final int getGroupIndex()
    {
        return groupIndex;
    }

    final void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }

    /**
     * The depth of this group, copied from the parent state.
     */
    private int groupDepth = -1;

    final int getGroupDepth()
    {
        return groupDepth;
    }

    final void setGroupDepth(int groupDepth)
    {
        this.groupDepth = groupDepth;
    }

    final DestinationState getParent()
    {
        return parent;
    }

    //endregion
}
