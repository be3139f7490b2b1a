package com.drarorel.tika.asp.words;

/**
 * measure returns Object and finishLayout takes that Object back. Widths and heights are float
 * points, while the content size is a packed long.
 */
interface TextBoxRenderer
{
    float getUsedHeight();

    void setUsedHeight(float value);

    float getTextHeight();

    void setTextHeight(float value);

    void setMeasureEnabled(boolean value);

    Object measure(TextBoxShape props);

    com.drarorel.tika.asp.words.internal.DrawCanvas finishLayout(Object props, long contentSize, float scaleToContentHeight, Shading shading)
            throws Exception;

    boolean containsNode(TextBoxShape props);

    void setContext(DocumentLayoutSettings settings);

    boolean hasContinuation();
}
