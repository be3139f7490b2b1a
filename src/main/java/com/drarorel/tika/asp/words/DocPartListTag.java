/*
 * Overrides getType alone; everything else comes from BuildingBlockTagBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Building block tag that differs from its base only by type code 7.
 */
final class DocPartListTag extends BuildingBlockTagBase 
{
    @Override
    final int getType()
    {
        return 7;
    }
}
