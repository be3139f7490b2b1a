/*
 * Keeps two counters: rowElements restarts at each row start and counts that row's cells, and
 * columnCount keeps the largest count over the rows that have ended. Start and end calls must come
 * in document order for the counts to hold. Both callbacks always return CONTINUE, so the
 * traversal goes on into children.
 */
package com.drarorel.tika.asp.words;

/**
 * Follows one matrix (math object type 19) while a document is prepared for saving: it counts the
 * elements (type 8) of each of its rows (type 20) and, when the matrix ends, makes its column
 * properties cover the widest row, since each column of a saved matrix needs its own entry. A
 * matrix nested in an element is followed by a visitor of its own.
 */
final class OfficeMathNestingVisitor
{
    /**
     * @param extendColumns whether the column properties are extended to the widest row when the
     *                      matrix ends
     * @param document      the document the matrix is in
     */
    OfficeMathNestingVisitor(boolean extendColumns, DocumentBase document)
    {
        this.extendColumns = extendColumns;
        this.document = document;
    }

    /**
     * Rows and their elements are the groups a matrix is made of.
     */
    static boolean isGroupBoundary(OfficeMath officeMath)
    {
        int type = officeMath.getMathObject().getMathObjectType();
        return type == 20 || type == 8;
    }

    final int visitOfficeMathStart(OfficeMath officeMath)
    {
        switch (officeMath.getMathObject().getMathObjectType())
        {
            case 20:
                // Starts the count again for each row, so the cells of one row never add to the
                // next.
                rowElements = 0;
                break;
            case 8:
                // Only the elements that are cells of the row count, not the arguments of the
                // math inside a cell.
                if (isRowOf(officeMath))
                    rowElements++;
                break;
            default:
                break;
        }

        return VisitorAction.CONTINUE;
    }

    final int visitOfficeMathEnd(OfficeMath officeMath) throws Exception
    {
        switch (officeMath.getMathObject().getMathObjectType())
        {
            case 20:
                // Example: rows with 2, 3 and 1 cells leave columnCount at 3.
                columnCount = Math.max(columnCount, rowElements);
                break;
            case 19:
                if (extendColumns)
                    extendColumns((MathContainerProperties) officeMath.getMathObject());
                break;
            default:
                break;
        }

        return VisitorAction.CONTINUE;
    }

    /** The document the matrix is in. */
    final DocumentBase getDocument()
    {
        return document;
    }

    private void extendColumns(MathContainerProperties matrix)
    {
        MatrixColumnList columns = matrix.getProperties();
        // Columns only grow: a matrix with 2 columns and columnCount 3 is resized to 3, while one
        // with 4 keeps 4. Null column properties are left alone.
        if (columns != null && columns.getCount() < columnCount)
            columns.resize(columnCount);
    }

    /**
     * True only when the direct parent is a row, so an argument nested deeper inside a cell does
     * not count.
     */
    private static boolean isRowOf(OfficeMath element)
    {
        Node parent = element.getParentNode();
        return parent instanceof OfficeMath && ((OfficeMath) parent).getMathObject().getMathObjectType() == 20;
    }

    private final boolean extendColumns;
    private final DocumentBase document;
    private int rowElements;
    /**
     * Never reset, so one visitor serves one matrix.
     */
    private int columnCount;
}
