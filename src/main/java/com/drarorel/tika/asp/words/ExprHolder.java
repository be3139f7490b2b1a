package com.drarorel.tika.asp.words;

/**
 * getValue may throw, while getRange declares no checked exceptions.
 */
interface ExprHolder
{
    Value getValue() throws Exception;

    CursorRange getRange();
}
