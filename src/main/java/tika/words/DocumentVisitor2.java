/*
 * Declares nine void visit callbacks, one per element kind; unlike DocumentVisitor's int-returning
 * methods, none returns a status or declares exceptions.
 */
package tika.words;

interface DocumentVisitor2 {
    void visitStyle(ElementNode3 node);
    void visitTable(ElementNode4 num);
    void visitRun(ColorScheme para);
    void visitParagraph(TrackList para);
    void visitField(GuideList member);
    void visitFootnote(DiagramNode member);
    void visitBookmark(GroupShape2 member);
    void visitImage(ShapeProperties member);
    void visitSection(ContentBlock2 node);
}
