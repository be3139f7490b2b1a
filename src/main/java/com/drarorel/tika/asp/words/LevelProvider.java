/*
 * Reports a single int level for a markup node.
 */
package com.drarorel.tika.asp.words;

interface LevelProvider
{
    int getLevel_IMarkupNode();
}
