package com.drarorel.tika.asp.words;

/**
 * Run visits return a LayoutResult, while images and flush return nothing.
 */
interface ContentSink
{
    LayoutResult visitShapeRun(ShapeRunConverter run) throws Exception;

    LayoutResult visitTextRun(TextRun5 textRun) throws Exception;

    LayoutResult getResult();

    void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil image);

    void flush();
}
