/*
 * A NodePairListener that is also told of each source range merged into a target range.
 */
package com.drarorel.tika.asp.words;

interface NodeMergeListener extends NodePairListener
{
    void onMerge(CursorRange sourceRange, CursorRange targetRange) throws Exception;
}
