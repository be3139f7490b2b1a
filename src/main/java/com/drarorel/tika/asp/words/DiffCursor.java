/*
 * Plain mutable holder for a line, a column and an offset.
 */
package com.drarorel.tika.asp.words;

final class DiffCursor
{
    int line;
    int column;
    int offset;
}
