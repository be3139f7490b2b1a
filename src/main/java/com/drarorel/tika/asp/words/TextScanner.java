package com.drarorel.tika.asp.words;

/**
 * Filters the text of a list label while it is built: onTextAppended is told the output length
 * after each number is appended, shouldKeep decides whether a literal character of the number
 * format is kept, and adjustLength gives the length the finished output is cut to.
 */
interface TextScanner
{
    void onTextAppended(int length);

    boolean shouldKeep(char ch);

    int adjustLength(int length);
}
