/*
 * Pairs a boolean test on a ListLevelState with an action applied to one.
 */
package com.drarorel.tika.asp.words;

interface CollectionFilter
{
    boolean accepts(ListLevelState listLevelState);

    void apply(ListLevelState listLevelState);
}
