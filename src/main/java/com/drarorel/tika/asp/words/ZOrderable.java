/*
 * Returns a z-order as an int, and reading it may throw.
 */
package com.drarorel.tika.asp.words;

interface ZOrderable
{
    int getZOrder_IShape() throws Exception;
}
