/*
 * Declares an empty package-private abstract base type with no members.
 */
package com.drarorel.tika.asp.words;

abstract class ChartElement
{
}
