/*
 * A text span with start and end, plus a flag telling whether the note is auto-numbered.
 */
package com.drarorel.tika.asp.words;

/**
 * 脚注范围
 */
final class FootnoteRange extends TextSpan
{
    /**
     * 创建新对象
     */
    FootnoteRange(int start, int end, boolean autoNumbered)
    {
        super(start, end);
        this.autoNumbered = autoNumbered;
    }

    /**
     * 为脚注编号
     */
    boolean autoNumbered;
}
