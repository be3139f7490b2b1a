/*
 * Abstract callbacks, one per node kind: inline content, paragraphs, fields, special characters,
 * math, shapes, drawing objects, footnotes, comments, comment ranges, structured document tags,
 * fonts and sizes. Start/end pairs bracket nested content, and visitLayoutStart and visitLayoutEnd
 * bracket a layout. Ten callbacks return an int to the caller; the other twelve return nothing.
 * isOutputEnabled lets the implementation report whether output is on.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;

abstract class NodeVisitor {

    abstract int visitInline(Inline inline) throws Exception;

    abstract void visitSpecialChar(SpecialChar specialChar) throws Exception;

    abstract void visitFieldStart(FieldStart fieldStart) throws Exception;

    abstract int visitOfficeMath(OfficeMath officeMath) throws Exception;

    abstract int visitParagraphEnd(Paragraph paragraph) throws Exception;

    /**
     * Receives the shape with its text, bounds and a drawing canvas, plus a flag whose meaning is
     * left to the implementation.
     */
    abstract void visitShapeBase(ShapeBase shape, boolean flag, String text, RectF bounds, DrawCanvas canvas) throws Exception;

    /**
     * Like visitShapeBase but with only the shape's text and bounds, no canvas or flag.
     */
    abstract void visitShapeBaseText(ShapeBase shape, String text, RectF bounds) throws Exception;

    abstract void visitDrawingObject(OleObjectEmbedding embedding) throws Exception;

    abstract void visitLayoutStart() throws Exception;

    abstract void visitFont(Font font) throws Exception;

    abstract void visitLayoutEnd() throws Exception;

    abstract int visitFootnoteStart(Footnote footnote) throws Exception;

    abstract int visitFootnoteEnd(Footnote footnote) throws Exception;

    abstract int visitCommentStart(Comment comment) throws Exception;

    abstract int visitCommentEnd(Comment comment) throws Exception;

    abstract int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) throws Exception;

    abstract int visitCommentRangeStart(CommentRangeStart commentRangeStart) throws Exception;

    abstract void visitShape(Shape shape) throws Exception;

    abstract boolean isOutputEnabled();

    abstract int visitParagraphStart(Paragraph paragraph) throws Exception;

    /**
     * Takes a width and height as doubles.
     */
    abstract void visitSize(double width, double height) throws Exception;

    abstract void visitSdtStart(StructuredDocumentTag sdt) throws Exception;

    abstract void visitSdtEnd() throws Exception;

}
