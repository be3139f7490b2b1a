/*
 * Supplies a run property collection, and fetching it may throw.
 */
package com.drarorel.tika.asp.words;

interface ListLevelProvider
{
    RunAttrCollection getRunProperties() throws Exception;
}
