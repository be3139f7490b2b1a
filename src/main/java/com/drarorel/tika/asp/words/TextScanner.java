package com.drarorel.tika.asp.words;

/**
 * peekAt returns an int, while isMatch tests a char.
 */
interface TextScanner
{
    void skip(int count);

    boolean isMatch(char ch);

    int peekAt(int offset);
}
