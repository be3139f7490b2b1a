/*
 * Holds four edge values (left, top, right and bottom) in mutable package-visible fields and
 * formats them as labelled text for display.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TextRect
{
    float left;
    float top;
    float right;
    float bottom;

    TextRect(float l, float t, float r, float b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    @Override
    public final String toString()
    {
        return MessageFormatter.format("left:{0}, top:{1}, right:{2}, bottom:{3}", left, top, right, bottom);
    }    
}
