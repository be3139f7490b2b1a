/*
 * Lets code read layout settings of a text box from any implementing shape through five getters.
 */
package com.drarorel.tika.asp.words;

/**
 * Members carry the _ITextBox suffix, and implementers must use these exact names.
 */
interface TextBoxShape
{
    int getTextBoxWrapMode_ITextBox();

    int getTextboxLayoutFlow_ITextBox();

    boolean hasVerticalTextFlow_ITextBox();

    byte getMarkupLanguage_ITextBox();

    float getHorizontalMargins_ITextBox();
}
