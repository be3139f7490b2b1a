package com.drarorel.tika.asp.words;

/**
 * Mutable edges. Nothing checks that left is at most right, or top at most bottom.
 */
final class DiffEdit
{
   int left;
   int top;
   int right;
   int bottom;
}
