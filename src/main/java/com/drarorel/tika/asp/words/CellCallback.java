/*
 * A callback that gets a cell's index, the total, a level and a BinaryReader, and returns a
 * boolean.
 */
package com.drarorel.tika.asp.words;

interface CellCallback
{
    boolean onCell(int index, int total, int level, com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception;
}
