/*
 * Base class for walking a document tree, with one callback per node kind that does nothing and
 * returns 0. Container nodes are reported through Start and End pairs and leaf nodes through a
 * single visit call, so a subclass overrides only the kinds it cares about. Nodes hand the
 * returned int to their own conversion, as EditableRangeEnd.accept does with visitorActionToBool.
 * A nesting counter driven by lock and unlock lets same-package code hold a lock across nested
 * calls and test it with isLocked.
 */
package tika.words;

public abstract class DocumentVisitor
{
    /**
     * Protected so only subclasses can create instances; the class is abstract even though none of
     * its methods are.
     */
    protected DocumentVisitor() {}
    
    /**
     * Every default returns 0, so leaving a callback unoverridden gives the same answer as an
     * override that returns 0.
     */
    public int visitDocumentStart(Document doc)
            throws Exception
    {
        return 0;
    }
    
    public int visitDocumentEnd(Document doc)
            throws Exception
    {
        return 0;
    }
    
    public int visitSectionStart(Section section)
            throws Exception
    {
        return 0;
    }
    
    public int visitSectionEnd(Section section)
            throws Exception
    {
        return 0;
    }
    
    public int visitBodyStart(Body body)
            throws Exception
    {
        return 0;
    }
    
    public int visitBodyEnd(Body body)
            throws Exception
    {
        return 0;
    }
    
    public int visitHeaderFooterStart(HeaderFooter headerFooter)
            throws Exception
    {
        return 0;
    }
    
    public int visitHeaderFooterEnd(HeaderFooter headerFooter)
            throws Exception
    {
        return 0;
    }
    
    public int visitParagraphStart(Paragraph paragraph)
            throws Exception
    {
        return 0;
    }
    
    public int visitParagraphEnd(Paragraph paragraph)
            throws Exception
    {
        return 0;
    }
    
    public int visitTableStart(Table table)
            throws Exception
    {
        return 0;
    }
    
    public int visitTableEnd(Table table)
            throws Exception
    {
        return 0;
    }
    
    public int visitRowStart(Row row)
            throws Exception
    {
        return 0;
    }
    
    public int visitRowEnd(Row row)
            throws Exception
    {
        return 0;
    }
    
    public int visitCellStart(Cell cell)
            throws Exception
    {
        return 0;
    }
    
    public int visitCellEnd(Cell cell)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Runs have no Start and End pair; each is reported once as a leaf.
     */
    public int visitRun(Run run)
            throws Exception
    {
        return 0;
    }
    
    /**
     * A field is reported through three separate callbacks, start, separator and end, each
     * receiving its own node type.
     */
    public int visitFieldStart(FieldStart fieldStart)
            throws Exception
    {
        return 0;
    }
    
    public int visitFieldSeparator(FieldSeparator fieldSeparator)
            throws Exception
    {
        return 0;
    }
    
    public int visitFieldEnd(FieldEnd fieldEnd)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Package-private hook that returns true here; only subclasses in the same package can change
     * it.
     */
    boolean canVisitChildren()
    {
        return true;
    }
    
    public int visitFormField(FormField formField)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Bookmarks arrive as their own BookmarkStart and BookmarkEnd node types, unlike containers
     * such as Footnote, where both calls receive the same object.
     */
    public int visitBookmarkStart(BookmarkStart bookmarkStart)
            throws Exception
    {
        return 0;
    }
    
    public int visitBookmarkEnd(BookmarkEnd bookmarkEnd)
            throws Exception
    {
        return 0;
    }
    
    public int visitFootnoteStart(Footnote footnote)
            throws Exception
    {
        return 0;
    }
    
    public int visitFootnoteEnd(Footnote footnote)
            throws Exception
    {
        return 0;
    }
    
    public int visitCommentStart(Comment comment)
            throws Exception
    {
        return 0;
    }
    
    public int visitCommentEnd(Comment comment)
            throws Exception
    {
        return 0;
    }
    
    /**
     * These four dispatch hooks are package-private, so subclasses outside the package cannot
     * override them, and each returns 0 by default.
     */
    int dispatchLayoutStart(AnnotatedNode node)
            throws Exception
    {
        return 0;
    }
    
    int dispatchContentStart(IdentifiedNode2 node)
            throws Exception
    {
        return 0;
    }
    
    int dispatchLayoutEnd(AnnotatedNode node)
            throws Exception
    {
        return 0;
    }
    
    int dispatchContentEnd(IdentifiedNode2 node)
            throws Exception
    {
        return 0;
    }
    
    public int visitEditableRangeStart(EditableRangeStart editableRangeStart)
            throws Exception
    {
        return 0;
    }
    
    public int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd)
            throws Exception
    {
        return 0;
    }
    
    public int visitShapeStart(Shape shape)
            throws Exception
    {
        return 0;
    }
    
    public int visitShapeEnd(Shape shape)
            throws Exception
    {
        return 0;
    }
    
    public int visitGroupShapeStart(GroupShape groupShape)
            throws Exception
    {
        return 0;
    }
    
    public int visitGroupShapeEnd(GroupShape groupShape)
            throws Exception
    {
        return 0;
    }
    
    public int visitOfficeMathStart(OfficeMath officeMath)
            throws Exception
    {
        return 0;
    }
    
    public int visitOfficeMathEnd(OfficeMath officeMath)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Also receives absolute position tabs through the default visitAbsolutePositionTab.
     */
    public int visitSpecialChar(SpecialChar specialChar)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Falls back to visitSpecialChar, so a subclass that overrides only visitSpecialChar also
     * receives absolute position tabs.
     */
    public int visitAbsolutePositionTab(AbsolutePositionTab tab)
            throws Exception
    {
        return visitSpecialChar(tab);
    }
    
    public int visitSmartTagStart(SmartTag smartTag)
            throws Exception
    {
        return 0;
    }
    
    public int visitSmartTagEnd(SmartTag smartTag)
            throws Exception
    {
        return 0;
    }
    
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt)
            throws Exception
    {
        return 0;
    }
    
    public int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt)
            throws Exception
    {
        return 0;
    }
    
    public int visitGlossaryDocumentStart(GlossaryDocument glossary)
            throws Exception
    {
        return 0;
    }
    
    public int visitGlossaryDocumentEnd(GlossaryDocument glossary)
            throws Exception
    {
        return 0;
    }
    
    public int visitBuildingBlockStart(BuildingBlock block)
            throws Exception
    {
        return 0;
    }
    
    public int visitBuildingBlockEnd(BuildingBlock block)
            throws Exception
    {
        return 0;
    }
    
    public int visitCommentRangeStart(CommentRangeStart commentRangeStart)
            throws Exception
    {
        return 0;
    }
    
    public int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
            throws Exception
    {
        return 0;
    }
    
    public int visitSubDocument(SubDocument subDocument)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Each call adds one level; pair it with unlock.
     */
    final void lock()
    {
        this.lockDepth += 1;
    }
    
    public int visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart sdtRangeStart)
            throws Exception
    {
        return 0;
    }
    
    public int visitStructuredDocumentTagRangeEnd(StructuredDocumentTagRangeEnd sdtRangeEnd)
            throws Exception
    {
        return 0;
    }
    
    /**
     * Never goes below zero, so extra unlock calls are ignored; after lock, lock, unlock the depth
     * is 1 and isLocked still returns true.
     */
    final void unlock()
    {
        if (this.lockDepth > 0) {
            this.lockDepth -= 1;
        }
    }
    
    /**
     * True while at least one lock call is still unmatched by unlock.
     */
    final boolean isLocked()
    {
        if (this.lockDepth > 0) {
            return true;
        }
        return false;
    }
    
    // Nesting counter: lock() and unlock() calls may be nested.
    private int lockDepth;
}
