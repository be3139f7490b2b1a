/*
 * Declares the output side of a document export as abstract callbacks, one for each inline element
 * such as runs, special characters, field starts, math, shapes, linked shapes and text frames,
 * plus hooks for fonts, positions and absolute tabs. Paragraphs, comments and footnotes each get a
 * start and an end callback, and comment ranges get their own start and end markers. Each int
 * result goes back to the caller, and each subclass decides what it means.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.Rect;

abstract class ContentWriter
{
    abstract int writeInline(Inline inline) throws Exception;
    abstract void writeSpecialChar(SpecialChar specialChar) throws Exception;
    abstract void writeFieldStart(FieldStart fieldStart) throws Exception;
    abstract int writeOfficeMath(OfficeMath officeMath) throws Exception;
    abstract void writeShape(Shape shape) throws Exception;
    /**
     * The caller passes the linked shape together with its coordinates, a path string, a recursion
     * flag and a canvas child, so a subclass can place the target without looking up the shape's
     * layout itself.
     */
    abstract void writeLinkedShape(ShapeBase shape, boolean recursive, String path, Rect shapeCoords, Canvas2 canvasChild) throws Exception;
    abstract void writeTextFrame(OleEmbeddedControl textControl) throws Exception;
    abstract void writePosition(double angle, double offset) throws Exception;
    abstract void writeShapeTarget(ShapeBase shape, String objectDest, Rect shapeCoords) throws Exception;
    abstract void endShapeGroup() throws Exception;
    abstract void applyFont(Font font) throws Exception;
    abstract void writeAbsolutePositionTab() throws Exception;
    abstract int endFootnote(Footnote footnote) throws Exception;
    abstract int startFootnote(Footnote footnote) throws Exception;
    abstract int endComment(Comment comment) throws Exception;
    abstract int startComment(Comment comment) throws Exception;
    abstract boolean isInsideComment();
    abstract int writeCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception;
    abstract int writeCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception;
    abstract int endParagraph(Paragraph paragraph) throws Exception;
    abstract int startParagraph(Paragraph paragraph) throws Exception;
    /**
     * endSdt takes no tag, unlike startSdt, so a subclass that needs the open tag at its end has
     * to keep it from the start call.
     */
    abstract void startSdt(StructuredDocumentTag sdt) throws Exception;
    abstract void endSdt() throws Exception;
}
