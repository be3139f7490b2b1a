package com.drarorel.tika.asp.words;

/**
 * Members end in _IInline. The expanded getter takes an int properties argument.
 */
interface InlineRunContext extends IFormattingSource
{
    Paragraph getParentParagraph_IInline();

    DocumentBase getDocument_IInline();

    RunProperties2 getExpandedRunPr_IInline(int properties);

    RunProperties2 getRunPr_IInline();

    void setRunPr_IInline(RunProperties2 value);
}
