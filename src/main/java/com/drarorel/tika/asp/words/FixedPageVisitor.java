/*
 * Declares the callbacks of a walk over a fixed page's layout: paired visit and leave methods
 * bracket rows, row runs, paragraphs, shape groups and cells, and the last methods replay, drop or
 * report what the visitor gathered.
 */
package com.drarorel.tika.asp.words;

/**
 * beginAt takes a long location and a RenderState. Row runs, paragraph layouts, rows, shape groups
 * and cells each have visit and leave methods. getFinalResult, getCollector and hasNoContent
 * report the outcome.
 */
interface FixedPageVisitor
{
    void beginAt(long location, RenderState state);

    void visitRowRun(RowRun rowRun) throws Exception;

    void leaveRowRun(RowRun rowRun);

    void visitParagraphLayout(ParagraphLayoutEntity paraLayout) throws Exception;

    void leaveParagraphLayout(ParagraphLayoutEntity paraLayout);

    /**
     * Only the shape and text run visits return a value, a CollectionHolder, rather than nothing.
     */
    CollectionHolder visitShapeRun(ShapeRunConverter shapeRun) throws Exception;

    CollectionHolder visitTextRun(LayoutTextRun textRun) throws Exception;

    void visitRow(RowNode row);

    void leaveRow(RowNode row);

    void visitShapeGroup(TableRowLayout group);

    void leaveShapeGroup(TableRowLayout group);

    void visitTableCell(TableCellLayout cell);

    void leaveTableCell(TableCellLayout cell);

    void visitLayoutEntity(LayoutEntity entity) throws Exception;

    void endFrame();

    void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil image);

    void flush();

    CollectionHolder getFinalResult();

    com.drarorel.tika.asp.words.internal.Collector getCollector();

    boolean hasNoContent();
}
