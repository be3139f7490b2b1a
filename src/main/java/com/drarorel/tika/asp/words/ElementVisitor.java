package com.drarorel.tika.asp.words;

/**
 * Paragraph layouts, rows, shape groups and table cells each have a visit and a leave method. Only
 * text and shape runs return a LayoutResult.
 */
interface ElementVisitor
{
    void onBegin() throws Exception;

    void onEnd();

    void visitParagraphLayout(ParagraphLayout2 layout) throws Exception;

    void leaveParagraphLayout(ParagraphLayout2 layout);

    void visitRow(RowNode row);

    void leaveRow(RowNode row);

    void visitShapeGroup(ShapeGroup3 group);

    void leaveShapeGroup(ShapeGroup3 group);

    void visitTableCell(TableCellLayout cell);

    void leaveTableCell(TableCellLayout cell);

    void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil image);

    void flush();

    LayoutResult visitTextRun(TextRun5 run) throws Exception;

    LayoutResult visitShapeRun(ShapeRunConverter run) throws Exception;

    LayoutResult getResult();
}
