/*
 * A plain holder for one diff edit; all four fields start at zero.
 */
package com.drarorel.tika.asp.words;

/**
 * One edit of a diff: lengthA items of a from startA are deleted, lengthB items of b from startB are inserted.
 */
final class DiffEdit
{
   int startA;
   int startB;
   int lengthA;
   int lengthB;
}
