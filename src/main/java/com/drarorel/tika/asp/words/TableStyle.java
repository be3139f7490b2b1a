package com.drarorel.tika.asp.words;

/**
 * A style of type 3 that formats tables: besides the run and paragraph properties of every style
 * it holds table, row and cell properties and the conditional styles of table regions.
 */
public class TableStyle extends Style
{
    TableStyle()
    {
        super(3);
    }
}
