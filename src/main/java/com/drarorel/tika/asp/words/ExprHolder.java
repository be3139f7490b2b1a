package com.drarorel.tika.asp.words;

/**
 * evaluate may throw, while getRange declares no checked exceptions.
 */
interface ExprHolder
{
    Value evaluate() throws Exception;

    NodeRange3 getRange();
}
