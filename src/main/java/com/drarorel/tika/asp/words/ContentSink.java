package com.drarorel.tika.asp.words;

/**
 * Run visits return a CollectionHolder, while images and flush return nothing.
 */
interface ContentSink
{
    CollectionHolder visitShapeRun(ShapeRunConverter run) throws Exception;

    CollectionHolder visitTextRun(LayoutTextRun textRun) throws Exception;

    CollectionHolder getResult();

    void visitImage(com.drarorel.tika.asp.words.internal.ImageUtil image);

    void flush();
}
