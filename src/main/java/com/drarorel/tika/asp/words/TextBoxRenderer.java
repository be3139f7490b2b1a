package com.drarorel.tika.asp.words;

/**
 * createTextBox returns Object and render takes Object props. Margins are float, while
 * maxChildWidth is long.
 */
interface TextBoxRenderer
{
    float getTopMargin();

    void setTopMargin(float value);

    float getBottomMargin();

    void setBottomMargin(float value);

    void setAutoFit(boolean value);

    Object createTextBox(TextBoxProperties2 props);

    com.drarorel.tika.asp.words.internal.DrawCanvas render(Object props, long maxChildWidth, float parentWidth, Shading shading)
            throws Exception;

    boolean isEligible(TextBoxProperties2 props);

    void setLayoutSettings(DocumentLayoutSettings settings);

    boolean isLayoutEnabled();
}
