package com.drarorel.tika.asp.words;

/**
 * Tests a paragraph against a node range. The test may throw.
 */
interface NodeMatcher
{
    boolean matches(NodeRange3 range, ParagraphEntity paragraph) throws Exception;
}
