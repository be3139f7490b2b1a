/*
 * Drives a subclass's visitNode over every run formatting collection in the document; the subclass
 * only implements visitNode. Every override returns CONTINUE, so this class never stops the walk
 * or skips children. Style run properties are handled once, at document start. The inline
 * overrides all funnel into visitInline, which passes on only nodes that are MarkerNode instances.
 */
package com.drarorel.tika.asp.words;

/**
 * Walks a document and hands every run formatting collection it meets to visitNode: the run
 * properties of the styles, of every inline node (runs, field characters, special characters,
 * form fields, shapes, equations), the paragraph mark of every paragraph and the start and end
 * marks of every structured document tag.
 */
abstract class PropertyVisitor extends DocumentVisitor
{
    /**
     * Visits one collection of run formatting properties.
     */
    protected abstract void visitNode(RunAttrCollection properties);

    @Override
    public int visitDocumentStart(Document doc) throws Exception
    {
        // Styles are handled here, when the document starts, so a subclass sees every style's run
        // formatting before any paragraph's.
        for (Style style : doc.getStyles())
            visitNode(style.getRunProps());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitParagraphStart(Paragraph paragraph) throws Exception
    {
        // The paragraph mark's formatting is visited when the paragraph starts rather than when it
        // ends.
        visitNode(paragraph.getParagraphBreakRunProperties());
        return VisitorAction.CONTINUE;
    }

    @Override
    public int visitRun(Run run) throws Exception
    {
        return visitInline(run);
    }

    @Override
    public int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        return visitInline(fieldStart);
    }

    @Override
    public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        return visitInline(fieldSeparator);
    }

    @Override
    public int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        return visitInline(fieldEnd);
    }

    @Override
    public int visitFormField(FormField formField) throws Exception
    {
        return visitInline(formField);
    }

    @Override
    public int visitSpecialChar(SpecialChar specialChar) throws Exception
    {
        return visitInline(specialChar);
    }

    @Override
    public int visitFootnoteStart(Footnote footnote) throws Exception
    {
        // Footnotes are handled like the other inline nodes, even though the class comment does
        // not list them.
        return visitInline(footnote);
    }

    @Override
    public int visitShapeStart(Shape shape) throws Exception
    {
        return visitInline(shape);
    }

    @Override
    public int visitGroupShapeStart(GroupShape groupShape) throws Exception
    {
        return visitInline(groupShape);
    }

    @Override
    public int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        return visitInline(officeMath);
    }

    @Override
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        // Both the tag's own run formatting and the formatting of its end character are visited
        // when the tag starts; nothing is visited at the tag's end.
        visitNode(sdt.getRunAttrs());
        visitNode(sdt.getEndCharacterAttrs());
        return VisitorAction.CONTINUE;
    }

    /**
     * The run properties of a node that sits inline in a paragraph; other nodes have none.
     */
    private int visitInline(Node node)
    {
        // A null from tryCast means the node has no inline run properties, so nothing is visited
        // and the walk goes on.
        MarkerNode inline = NodeUtils.tryCast(node, MarkerNode.class);
        if (inline != null)
            visitNode(inline.getRunPr_IInline());
        return VisitorAction.CONTINUE;
    }
}
