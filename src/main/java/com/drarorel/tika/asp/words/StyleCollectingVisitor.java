/*
 * Collects the run-level formatting used anywhere in a document and passes each attribute
 * collection to the subclass through handleNodeProperties. During the walk, each visited node that
 * carries run properties (runs, paragraph marks, fields, shapes, comments, footnotes, form fields,
 * special characters) hands them over. When the main or glossary document ends, it also feeds in
 * the style defaults, each style's run properties, the conditional formats of table styles and the
 * run attributes of list levels. Every visit returns CONTINUE, so the traversal is never cut
 * short.
 */
package com.drarorel.tika.asp.words;

abstract class StyleCollectingVisitor extends DocumentVisitor
{
    ///
    /// Calls <see cref="collectStyles"/> and <see cref="collectLists"/> for the document node.
    ///
    @Override
    public int visitDocumentEnd(Document doc)
    {
        // Done at the end rather than the start, so the nodes of the body are reported first and
        // the styles and lists after them.
        collectStylesAndLists(doc);
        return VisitorAction.CONTINUE;
    }

    ///
    /// Calls <see cref="collectStyles"/> and <see cref="collectLists"/> for the document node.
    ///
    @Override
    public int visitGlossaryDocumentEnd(GlossaryDocument glossaryDoc)
    {
        // A glossary document has its own styles and lists, so they are collected separately from
        // those of the main document.
        collectStylesAndLists(glossaryDoc);
        return VisitorAction.CONTINUE;
    }

    ///
    /// Template method to handle collected run properties.
    ///
    protected abstract void handleNodeProperties(RunAttrCollection props);

    ///
    /// Collect styles and lists from the document.
    ///
    private void collectStylesAndLists(DocumentBase doc)
    {
        collectStyles(doc.getStyles());
        collectLists(doc.getLists());
    }

    ///
    /// Process styles to collect attributes from running properties of the style.
    ///
    private void collectStyles(StyleCollection styles)
    {
        // Default attributes.
        handleNodeProperties(styles.getDefaultRunAttributes());

        // Each style adds its own run properties. Only table styles go on to add their conditional
        // formats as well.
        for (Style st : styles)
        {
            // General styles attributes.
            handleNodeProperties(st.getRunProps());

            // Conditional table style attributes.
            switch (st.getType())
            {
                case StyleType.TABLE:
                    collectConditionalStyles((TableStyle)st);
                    break;
            }
        }
    }

    ///
    /// Process conditional formatting of a table style.
    ///
    private void collectConditionalStyles(TableStyle ts)
    {
        for (ConditionalStyle conStyle : ts.getConditionalStyles().getAllStyles())
            handleNodeProperties(conStyle.getRunAttrs());
    }

    ///
    /// Process lists to collect attributes from running properties.
    ///
    private void collectLists(ListCollection lists)
    {
        // Walks definitions by index and passes on the run attributes of each level.
        for (int i = 0; i < lists.getDefinitionCount(); i++)
        {
            ListDefinition list = lists.getDefinitionAt(i);

            for (ListLevel listLevel : list.getLevelCollection())
                handleNodeProperties(listLevel.getRunAttrs());
        }

        for (List list : lists)
        {
            for (ListLevelOverride listOverride : list.getLevelOverrides())
            {
                // Only overrides linked to a list contribute their level. Other overrides are
                // skipped.
                if (listOverride.linkedToList)
                {
                    ListLevel listLevel = listOverride.getListLevel();
                    handleNodeProperties(listLevel.getRunAttrs());
                }
            }
        }
    }

    @Override
    public int visitParagraphStart(Paragraph para)
    {
        // These are the properties of the paragraph mark, not of the runs inside the paragraph.
        handleNodeProperties(para.getParagraphBreakRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitCommentStart(Comment comment)
    {
        // Only associated run properties are considered. Not run contents.
        handleNodeProperties(comment.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitFootnoteStart(Footnote footnote)
    {
        handleNodeProperties(footnote.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitShapeStart(Shape shape)
    {
        // Shapes and group shapes pass on their own run attributes. Their inner nodes are visited
        // separately.
        handleNodeProperties(shape.getRunAttrs());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitGroupShapeStart(GroupShape groupShape)
    {
        handleNodeProperties(groupShape.getRunAttrs());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitFormField(FormField formField)
    {
        handleNodeProperties(formField.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitRun(Run run)
    {
        handleNodeProperties(run.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitFieldStart(FieldStart fieldStart)
    {
        handleNodeProperties(fieldStart.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        handleNodeProperties(fieldSeparator.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitFieldEnd(FieldEnd fieldEnd)
    {
        handleNodeProperties(fieldEnd.getRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitSpecialChar(SpecialChar specialChar)
    {
        handleNodeProperties(specialChar.getRunProperties());
        return VisitorAction.CONTINUE;
    }
}
