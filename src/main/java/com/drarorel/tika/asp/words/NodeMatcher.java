/*
 * A test of a paragraph against a cursor range that may throw.
 */
package com.drarorel.tika.asp.words;

interface NodeMatcher
{
    boolean matches(CursorRange range, ParagraphEntity paragraph) throws Exception;
}
