/*
 * Holds the result of balancing page columns: columns is a list of groups of parts, and offsets
 * ties each floater to a group index. Both lists start empty, and the setters replace them by
 * reference.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The groups of text column parts a page column layout balances, each group a list of parts that
 * move down together, and the floaters (borders) inside the columns with the group index each one
 * moves with.
 */
final class ColumnLayoutResult
{
    final ArrayList<ArrayList<DocumentPart>> getColumns()
    {
        return columns;
    }

    final void setColumns(ArrayList<ArrayList<DocumentPart>> value)
    {
        columns = value;
    }

    final ArrayList<RelativeOffset> getOffsets()
    {
        return offsets;
    }

    final void setOffsets(ArrayList<RelativeOffset> value)
    {
        offsets = value;
    }

    private ArrayList<ArrayList<DocumentPart>> columns = new ArrayList<ArrayList<DocumentPart>>();
    private ArrayList<RelativeOffset> offsets = new ArrayList<RelativeOffset>();
}
