package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.MathUtil;

import java.util.ArrayList;

final class ColumnModel
{
    ColumnModel()
    {
        columns = new ArrayList<ColumnInfo>();
        type = 0;
    }

    final int getType()
    {
        return type;
    }

    final void setType(int value)
    {
        type = value;
    }

    final int getCount()
    {
        return columns.size();
    }

    final ColumnInfo getColumn(int index)
    {
        return columns.get(index);
    }

    final void addColumn(ColumnInfo info)
    {
        CollectionUtil.add(columns, info);
    }

    /*
     * Returns the total minimum width of the specified columns.
     */
    final int sumMinWidths(int firstColumn, int columnCount)
    {
        // This throws unless the range is non-empty and lies inside the model, so a columnCount of
        // 0 is rejected.
        checkRange(firstColumn, columnCount);

        int boundary = firstColumn + columnCount;
        int width = 0;
        for (int i = firstColumn; i < boundary; i++)
        {
            int minWidth = getColumn(i).getMinWidth();
            width += minWidth;
        }

        return width;
    }

    private void checkRange(int firstColumn, int columnCount)
    {
        if (!isValidIndex(firstColumn))
        {
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: firstColumn");
        }

        if (!isValidRange(firstColumn, columnCount))
        {
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: columnCount");
        }
    }

    /*
     * Returns the total fixed width of the specified columns.
     */
    final int sumFixedWidths(int firstColumn, int columnCount)
    {
        checkRange(firstColumn, columnCount);

        int boundary = firstColumn + columnCount;
        int fixedWidth = 0;
        for (int i = firstColumn; i < boundary; i++)
        {
            int minWidth = getColumn(i).getFixedWidth();
            fixedWidth += minWidth;
        }

        return fixedWidth;
    }

    /*
     * Returns the largest width implied by any fixed-width column in this
     * model, or 0 if no fixed columns exist.
     */
    final int maxFixedWidth()
    {
        int width = 0;
        for (ColumnInfo info : columns)
        {
            if (info.hasFixedWidth())
            {
                // hasFixedWidth guarantees a fixed width above 0 as the divisor. The largest
                // result over all fixed columns wins.
                width = Math.max(width, MathUtil.divide(info.getContentWidths().getPreferred() * 5000, info.getFixedWidth()));
            }
        }

        return width;
    }

    /*
     * Returns the effective minimum and fixed widths of this model when
     * collapsed to a single column.
     */
    final ColumnInfo collapseColumns()
    {
        ColumnInfo info = ColumnInfo.create();
        for (int n = 0; n < columns.size(); n++)
        {
            ColumnInfo current = getColumn(n);
            // A fixed width takes priority, so a column with both widths adds only its fixed
            // width. Auto columns add nothing.
            if (current.hasFixedWidth())
            {
                info.setFixedWidth(info.getFixedWidth() + current.getFixedWidth());
            }
            else if (current.getMinWidth() > 0)
            {
                // The effective minimum includes the content minimum. For example, a minimum of
                // 100 with a content minimum of 150 adds 150.
                info.setMinWidth(info.getMinWidth() + current.getEffectiveMinWidth());
            }
        }

        return info;
    }

    private boolean isValidIndex(int index)
    {
        return index >= 0 && index < getCount();
    }

    private boolean isValidRange(int startIndex, int count)
    {
        // The range must hold at least one column and must end at or before the last column.
        return isValidIndex(startIndex) && count > 0 && (startIndex + count) <= getCount();
    }

    /*
     * Removes all columns matching the specified conditions from this
     * model.
     */
    final void removeMatching(boolean specifiedOnly)
    {
        // Going backwards means removing index i never shifts a column that has not been visited
        // yet.
        for (int i = columns.size() - 1; i >= 0; i--)
        {
            ColumnInfo column = getColumn(i);
            if (column.matches(specifiedOnly))
            {
                columns.remove(i);
            }
        }
    }

    /*
     * Creates a new ColumnModel with the specified number of columns.
     */
    static ColumnModel create(int count)
    {
        // The count must be positive, so a new model always has at least one column.
        if (count <= 0)
        {
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: count");
        }

        ColumnModel model = new ColumnModel();
        for (; count > 0; count--)
        {
            // Each column gets its own ColumnInfo, so no two entries share state.
            ColumnInfo info = ColumnInfo.create();
            model.addColumn(info);
        }

        return model;
    }

    /*
     * Returns the minimum width of each column as a new list.
     */
    final IntList2 getMinWidths()
    {
        int columnWidths[] = new int[columns.size()];
        for (int n = 0; n < columns.size(); n++)
        {
            ColumnInfo info = getColumn(n);
            columnWidths[n] = info.getMinWidth();
        }

        return new IntList2(columnWidths);
    }

    /*
     * Converts the minimum widths of each column in this collection
     * and the table model type to a TableGridAttr instance with the
     * results as its widths.
     */
    final TableGridAttr toTableGridAttr()
    {
        // Only the minimum widths go into the grid. Fixed widths and content widths are dropped.
        TableGridAttr  attr = new TableGridAttr(getMinWidths());
        attr.setType(type);
        return attr;
    }

    private ArrayList<ColumnInfo> columns;
    private int type;
}
