/*
 * Wraps the raw table-sprm bytes of a table style so they travel the CharacterGrpprl storage and
 * writing path unchanged.
 */
package com.drarorel.tika.asp.words;

/**
 * The table properties of a table style in a binary style sheet: the grpprl of its table sprms
 * (the style's TAPX), stored and written the way a character grpprl is.
 */
final class TableStyleGrpprl extends CharacterGrpprl
{
    TableStyleGrpprl(byte[] grpprl)
    {
        super(grpprl);
    }
}
