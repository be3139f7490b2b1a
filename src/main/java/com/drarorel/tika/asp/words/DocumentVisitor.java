package com.drarorel.tika.asp.words;

/**
 * Base class for document visitors.
 */
public abstract class DocumentVisitor
{
    /**
     * Constructor for DocumentVisitor subclasses.
     */
    protected DocumentVisitor() {}
    
    /**
     * Visits a Document node at the start of a document.
     */
    public int visitDocumentStart(Document doc) throws Exception { return 0; }

    /**
     * Visits a Document node at the end of a document.
     */
    public int visitDocumentEnd(Document doc) throws Exception { return 0; }

    /**
     * Visits a Section node at the start of a section.
     */
    public int visitSectionStart(Section section) throws Exception { return 0; }

    /**
     * Visits a Section node at the end of a section.
     */
    public int visitSectionEnd(Section section) throws Exception { return 0; }

    /**
     * Visits a Body node at the start of a body.
     */
    public int visitBodyStart(Body body) throws Exception { return 0; }

    /**
     * Visits a Body node at the end of a body.
     */
    public int visitBodyEnd(Body body) throws Exception { return 0; }

    /**
     * Visits a HeaderFooter node at the start of a header or footer.
     */
    public int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception { return 0; }

    /**
     * Visits a HeaderFooter node at the end of a header or footer.
     */
    public int visitHeaderFooterEnd(HeaderFooter headerFooter) throws Exception { return 0; }

    /**
     * Visits a Paragraph node at the start of a paragraph.
     */
    public int visitParagraphStart(Paragraph paragraph) throws Exception { return 0; }

    /**
     * Visits a Paragraph node at the end of a paragraph.
     */
    public int visitParagraphEnd(Paragraph paragraph) throws Exception { return 0; }

    /**
     * Visits a Table node at the start of a table.
     */
    public int visitTableStart(Table table) throws Exception { return 0; }

    /**
     * Visits a Table node at the end of a table.
     */
    public int visitTableEnd(Table table) throws Exception { return 0; }

    /**
     * Visits a Row node at the start of a row.
     */
    public int visitRowStart(Row row) throws Exception { return 0; }

    /**
     * Visits a Row node at the end of a row.
     */
    public int visitRowEnd(Row row) throws Exception { return 0; }

    /**
     * Visits a Cell node at the start of a cell.
     */
    public int visitCellStart(Cell cell) throws Exception { return 0; }

    /**
     * Visits a Cell node at the end of a cell.
     */
    public int visitCellEnd(Cell cell) throws Exception { return 0; }

    /**
     * Visits a Run node.
     */
    public int visitRun(Run run) throws Exception { return 0; }

    /**
     * Visits a FieldStart node.
     */
    public int visitFieldStart(FieldStart fieldStart) throws Exception { return 0; }

    /**
     * Visits a FieldSeparator node.
     */
    public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception { return 0; }

    /**
     * Visits a FieldEnd node.
     */
    public int visitFieldEnd(FieldEnd fieldEnd) throws Exception { return 0; }

    /**
     * Always true here. Being package-private, it can only be overridden inside this package.
     */
    boolean isVisitable()
    {
        return true;
    }

    /**
     * Visits a FormField node.
     */
    public int visitFormField(FormField formField) throws Exception { return 0; }

    /**
     * Visits a BookmarkStart node.
     */
    public int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception { return 0; }

    /**
     * Visits a BookmarkEnd node.
     */
    public int visitBookmarkEnd(BookmarkEnd bookmarkEnd) throws Exception { return 0; }

    /**
     * Visits a Footnote node at the start of a footnote.
     */
    public int visitFootnoteStart(Footnote footnote) throws Exception { return 0; }

    /**
     * Visits a Footnote node at the end of a footnote.
     */
    public int visitFootnoteEnd(Footnote footnote) throws Exception { return 0; }

    /**
     * Visits a Comment node at the start of a comment.
     */
    public int visitCommentStart(Comment comment) throws Exception { return 0; }

    /**
     * Visits a Comment node at the end of a comment.
     */
    public int visitCommentEnd(Comment comment) throws Exception { return 0; }

    /**
     * The inline and block hooks are package-private. Visitor subclasses outside this package
     * cannot override them, so there they always return 0.
     */
    int visitInlineStart(RangeMarkerNode inline) throws Exception { return 0; }

    int visitBlockStart(IdentifiedNode block) throws Exception { return 0; }

    int visitInlineEnd(RangeMarkerNode inline) throws Exception { return 0; }

    int visitBlockEnd(IdentifiedNode block) throws Exception { return 0; }

    /**
     * Visits an EditableRangeStart node.
     */
    public int visitEditableRangeStart(EditableRangeStart editableRangeStart) throws Exception { return 0; }

    /**
     * Visits an EditableRangeEnd node.
     */
    public int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) throws Exception { return 0; }

    /**
     * Visits a Shape node at the start of a drawing object.
     */
    public int visitShapeStart(Shape shape) throws Exception { return 0; }

    /**
     * Visits a Shape node at the end of a drawing object.
     */
    public int visitShapeEnd(Shape shape) throws Exception { return 0; }

    /**
     * Visits a GroupShape node at the start of a drawing object.
     */
    public int visitGroupShapeStart(GroupShape groupShape) throws Exception { return 0; }

    /**
     * Visits a GroupShape node at the end of a drawing object.
     */
    public int visitGroupShapeEnd(GroupShape groupShape) throws Exception { return 0; }

    /**
     * Visits an OfficeMath node at the start of a math object.
     */
    public int visitOfficeMathStart(OfficeMath officeMath) throws Exception { return 0; }

    /**
     * Visits an OfficeMath node at the end of a math object.
     */
    public int visitOfficeMathEnd(OfficeMath officeMath) throws Exception { return 0; }

    /**
     * Visits a SpecialChar node that represents a special character such as tab or page break.
     */
    public int visitSpecialChar(SpecialChar specialChar) throws Exception { return 0; }

    /**
     * Visits a special AbsolutePositionTab character in the document.
     * 
     * @param tab The node that the visitor is visiting.
     */
    public int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception
    {
        // Delegates to visitSpecialChar. A visitor that overrides only visitSpecialChar therefore
        // also receives absolute position tabs, unless this method is overridden too.
        return this.visitSpecialChar(tab);
    }

    /**
     * Visits a SmartTag node at the start of a SmartTag object.
     */
    public int visitSmartTagStart(SmartTag smartTag) throws Exception { return 0; }

    /**
     * Visits a SmartTag node at the end of a SmartTag object.
     */
    public int visitSmartTagEnd(SmartTag smartTag) throws Exception { return 0; }

    /**
     * Visits a StructuredDocumentTag node at the start of a SDT content.
     */
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception { return 0; }

    /**
     * Visits a StructuredDocumentTag node at the end of a SDT content.
     */
    public int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt) throws Exception { return 0; }

    /**
     * Visits a GlossaryDocument node at the start of the glossary document.
     */
    public int visitGlossaryDocumentStart(GlossaryDocument glossary) throws Exception { return 0; }

    /**
     * Visits a GlossaryDocument node at the end of the glossary document.
     */
    public int visitGlossaryDocumentEnd(GlossaryDocument glossary) throws Exception { return 0; }

    /**
     * Visits a BuildingBlock node at the start of each building block.
     */
    public int visitBuildingBlockStart(BuildingBlock block) throws Exception { return 0; }

    /**
     * Visits a BuildingBlock node at the end of each building block.
     */
    public int visitBuildingBlockEnd(BuildingBlock block) throws Exception { return 0; }
    
    /**
     * Visits a CommentRangeStart node.
     */
    public int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception { return 0; }

    /**
     * Visits a CommentRangeEnd node.
     */
    public int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception { return 0; }
    
    /**
     * Visits a SubDocument node.
     */
    public int visitSubDocument(SubDocument subDocument) throws Exception { return 0; }
    
    /**
     * Visits a StructuredDocumentTagRangeStart node.
     */
    public int visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart sdtRangeStart) throws Exception { return 0; }

    /**
     * Visits a StructuredDocumentTagRangeEnd node.
     */
    public int visitStructuredDocumentTagRangeEnd(StructuredDocumentTagRangeEnd sdtRangeEnd) throws Exception { return 0; }
    
    /**
     * A nesting counter rather than a flag. Two lock calls need two unlock calls before isLocked
     * turns false.
     */
    private int lockDepth;

    final void lock()
    {
       lockDepth++;
    }

    /**
     * Unlocking at depth zero does nothing, so the depth never goes below zero.
     */
    final void unlock()
    {
        if (lockDepth > 0)
            lockDepth--;
    }

    /**
     * True while any lock call is still unmatched by an unlock.
     */
    final boolean isLocked()
    {
        if (lockDepth > 0)
            return true;
        return false;
    }

}
