package com.drarorel.tika.asp.words;

/**
 * Paragraph layouts, rows, shape groups and table cells each have a visit and a leave method. Text and
 * shape runs, and the default, give the holder their output goes to.
 */
interface ElementVisitor
{
    void startStory() throws Exception;

    void endStory();

    void onParagraphStart(ParagraphLayoutEntity layout) throws Exception;

    void onParagraphEnd(ParagraphLayoutEntity layout);

    void onNodeStart(RowNode row);

    void onNodeEnd(RowNode row);

    void onRunStart(TableRowLayout group);

    void onRunEnd(TableRowLayout group);

    void onShapeStart(TableCellLayout cell);

    void onShapeEnd(TableCellLayout cell);

    void onText(com.drarorel.tika.asp.words.internal.ImageUtil image);

    void onFinish();

    CollectionHolder createSink(LayoutTextRun run) throws Exception;

    CollectionHolder createSink(ShapeRunConverter run) throws Exception;

    CollectionHolder createDefaultSink();
}
