/*
 * Reads a table's column grid into property 5103 of its PropertyCollection, writes it back as
 * w:tblGrid, and derives row offsets and cell widths from it. readTableGrid and readGridChange
 * call each other for a tblGridChange, and readTableGrid snapshots the result into 5107.
 * updateRowGrid first builds a grid from the first row if the table has none. It then runs
 * applyRowWidths in mode 0 and/or mode 1, which may widen the grid for the first row, stores the
 * leading-column offset in 4250 and sets each cell's width from the columns it spans.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

import java.util.ArrayList;
import java.util.Iterator;

//tc tr 相关的读写
final class CellReader
{

    /**
     * The positions here are the case labels in readTableGrid and readGridChange: 0 gridCol, 1
     * tblGridChange, 2 tblGrid.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            new String[]{"gridCol", // 0
                        "tblGridChange", // 1
                        "tblGrid"}); // 2

    static void writeTableGrid(WordXmlWriter sequence, Table table)
    {
        PropertyCollection prop;
        IntList2 i2GridColumns = getGridColumns((prop = table.getTableFormat()).getBaseCollection());
        // The change list is read only when an attribute collection exists; otherwise it stays
        // null and no tblGridChange is written.
        IntList2 gridList = prop.hasAttrCollection() ? getGridColumns(prop) : null;
        sequence.writeStartElement("w:tblGrid");

        for(int i = 0; i < i2GridColumns.getCount(); ++i)
            sequence.writeElementWithAttrs("w:gridCol", new Object[]{
                    "w:w", Integer.valueOf(i2GridColumns.get(i))});

        if (gridList != null)
        {
            sequence.writeStartElement("w:tblGridChange");
            sequence.writeStartElement("w:tblGrid");

            for(int i = 0; i < gridList.getCount(); ++i)
                sequence.writeElementWithAttrs("w:gridCol", new Object[]{
                        "w:w", Integer.valueOf(gridList.get(i))});

            // These two calls close the inner tblGrid and then tblGridChange, so the change block
            // sits inside the outer w:tblGrid after its gridCol elements.
            sequence.endElement();
            sequence.endElement();
        }

        sequence.endElement();
    }

    //读取tblGrid节点
    static void readTableGrid(XmlReader reader, PropertyCollection prop, 
            DocumentCompliance set)
    {
        IntList2 gridCols = new IntList2();
        // A fresh list is installed before any child is read, so every call, including the nested
        // one from readGridChange, replaces what 5103 held.
        prop.setLocal(5103, gridCols);

        while (reader.moveToNextChild("tblGrid"))
        {
            // 读取元素，进行键值匹配
            switch(tagNames.indexOf(reader.getLocalName()))
            {
                // tblGridChange
                case 1:
                    readGridChange(reader, prop, set);
                    break;
                // gridCol
                case 0:
                    // A gridCol without a w attribute still adds a column of width 0, and if w
                    // repeats, the last value wins.
                    int width = 0;
                    while (reader.moveToNextAttribute())
                    	if("w".equals(reader.getLocalName()))
                            width = reader.readWidthTwips(set);
                    	
                    gridCols.add(width);
                    break;
                default:
                    reader.skipElement();
            }
        }

        storeGridChange(prop);
    }

    //  完成 CellProperties的PrederredWidth对象的设置，PrederredWidth对象是CellProperties的成员
    static void updateRowGrid(Row row, ArrayList<Table> table)
    {
        Table parentTable;
        // A grid counts as missing when 5103 is absent, empty or sums to 0; only then is it
        // rebuilt from the first row and the table added to the caller's list.
        if (!hasGridColumns((parentTable = row.getParentTable()).getTableFormat()))
        {
            initGridFromFirstRow(parentTable);
            table.add(parentTable);
        }

        //attrCollection 属于PropertyCollection
        if (parentTable.getTableFormat().hasAttrCollection())
            applyRowWidths(row, 0);
        
        // Mode 0 runs first and only when the table format has an attribute collection; mode 1
        // runs for every row.
        applyRowWidths(row, 1);
    }

    // 检查GridColumns数组，所有元素求和是否大于0
    // true 大于0，false 否则
    private static boolean hasGridColumns(PropertyCollection prop)
    {
        IntList2 gridLst;
        // Example: [0, 0] gives false, [0, 1440] gives true.
        if((gridLst = (IntList2) prop.get(5103)) == null || gridLst.getCount() == 0)
        	return false;
        
        int sum = 0;
        int i = 0;
        
        while(i < gridLst.getCount()) 
        {
            sum += gridLst.get(i);
            i++;
        }
        if(sum > 0)
        	return true;
        else
        	return false;
    }

    private static void applyRowWidths(Row row, int mode)
    {
        PropertyCollection propSet = row.getParentTable().getTableFormat();
        IntList2 gridCols = (IntList2) propSet.getValueOrDefault(5103, mode);
        // Only the first row may widen the grid, and this happens before the offset and the cell
        // spans are read.
        if (row.isFirstRow())
            ensureGridForRow(gridCols, row, mode);

        int nCurCol = ((Integer)row.getRowProperties().getValueOrDefault(5104, mode)).intValue();

        applyRowOffset(gridCols, row, mode);
        if (gridCols.getCount() > 0)
        {
            for(Cell tblCell : row.getCells())
            {
                CellProperties attr = tblCell.getCellAttributes();
                int nEndCol = ((Integer)attr.getValueOrDefault(3900, mode)).intValue();
                // Example: grid [1000, 2000, 3000], start column 1, spans 1 and 2: the first cell
                // gets 2000, the second gets min(4, 3) = 3, so only column 2 (3000) counts.
                int endCol = Math.min(nCurCol + nEndCol, gridCols.getCount());
                int i = nCurCol;
                int tblColWidth = 0;

                for(; i < endCol; ++i)
                    tblColWidth += gridCols.get(i);

                // The cell's width comes from the grid columns it spans; its preferred width (tcW)
                // stays as read. Mode 0 sets the width only when the cell has an attribute collection.
                if (mode == 1)
                    attr.setWidth(tblColWidth);
                else if (attr.hasAttrCollection())
                    attr.setWidth(tblColWidth);

                // Starting the next cell at the clamped end means cells past the last grid column
                // sum an empty range and get width 0.
                nCurCol = endCol;
            }
        }
    }

    //每行tc 个数 + 前置 gridBefore +后置 gridAfter 如果大于数组tblGrid 大小
    // 根据AllowAutoFit（allowAutoFit false or true） 处理tblGrid 
    private static void ensureGridForRow(IntList2 tblGrid, Row row, int mode)
    {
        // 属性 GridBefore gridaftter
        int nCurCol = ((Integer)row.getRowProperties().getValueOrDefault(5104, mode)).intValue() + 
                ((Integer)row.getRowProperties().getValueOrDefault(5105, mode)).intValue();
        // The required column count is the 5104 value plus the 5105 value plus each cell's 3900
        // span.
        Iterator<Cell> iterator = row.getCells().iterator();
        
        while(iterator.hasNext())
        {
            Cell cell = iterator.next();
           
            int endCol = ((Integer)cell.getCellAttributes().getValueOrDefault(3900, mode)).intValue();
            nCurCol += endCol;
        }
        // 如果节点tr 下的tc个数 + after + before > tblGrid 的count(grid 的 col 个数)
        if (nCurCol > tblGrid.getCount())
        {
            // Auto-fit spreads the current total evenly with integer division; for example, [3000,
            // 3000] over 4 columns gives 1500 each, and 1000 over 3 gives 333 each. Otherwise 360
            // is appended until the count is reached.
            if (row.getRowProperties().getAllowAutoFit())
            {
                int totalWidth = 0;
                
                int i = 0;
                while(i < tblGrid.getCount())
                {
                    totalWidth += tblGrid.get(i);
                    i++;
                    
                }
                tblGrid.clear();
                
                i = 0;
                while(i < nCurCol)
                {
                    tblGrid.add(totalWidth / nCurCol);
                    i++;
                }
            }
            else
            {
// tblWidth 默认变量赋值
                for (int tblWidth = 360; nCurCol > tblGrid.getCount(); tblGrid.add(tblWidth));
            }
        }
    }

    // 将 gridBefore 所占列宽之和写入行属性 4250
    private static void applyRowOffset(IntList2 tblGrid, Row row, int mode)
    {
        int nCurCol = ((Integer)row.getRowProperties().getValueOrDefault(5104, mode)).intValue();
        int width = 0;

        // Indices past the grid are skipped, so grid [1000, 2000] with a leading count of 3 gives
        // 3000.
        for(int i = 0; i < nCurCol; ++i)
            if (tblGrid.getCount() > i)
                width += tblGrid.get(i);

        WordAttrCollection propSet1;
        // In mode 1 a row with an attribute collection gets the offset in its revision properties;
        // otherwise the row properties get it.
        if(mode == 1 && row.getRowProperties().hasAttrCollection())
            propSet1 = row.getRowProperties().getAttrCollection().getRevisionProps();
        else
            propSet1 = row.getRowProperties();

        propSet1.setLocal(4250, width);
    }

    //如果table的属性GridColumns 的数组tblGrid
    // 如果为空则需要根据第一行的设置
    private static void initGridFromFirstRow(Table table)
    {
        IntList2 gridCols = new IntList2();
        
        table.getTableFormat().setLocal(5103, gridCols);
        Iterator<Cell> iterator = table.getFirstRow().getCells().iterator();
        
        while(iterator.hasNext())
        {
            Cell next = iterator.next();
            next.getCellAttributes().normalizeWidth();
            // Each first-row cell adds one column, whatever its span, after normalizeWidth has
            // adjusted its width.
            gridCols.add(next.getCellAttributes().getWidth());
        }

    }

    private static void readGridChange(XmlReader reader,PropertyCollection prop, 
            DocumentCompliance set)
    {
        while (reader.moveToNextChild("tblGridChange"))
        {
            switch(tagNames.indexOf(reader.getLocalName()))
            {
                case 0:
                case 1:
                default:
                    reader.skipElement();
                    break;
                case 2:
                    // The list read so far is captured before readTableGrid replaces 5103, so the
                    // revision properties keep the grid that preceded the change.
                    IntList2 list = (IntList2) prop.get(5103);
                    if(prop.getAttrCollection() == null)
                        prop.setAttrCollection(new RevisionInfo(new PropertyCollection(), "",
                                DateValue.MIN_VALUE));
                    
                    prop.getAttrCollection().getRevisionProps().setLocal(5103, list);
                    readTableGrid(reader, prop, set);
                    break;
            }
        }

        // Running the snapshot again after the nested grid leaves 5107 matching the final 5103
        // list.
        storeGridChange(prop);
    }
    
    //转型 WordAttrCollection 为 IntList2
    private static IntList2 getGridColumns(WordAttrCollection prop)
    {
        // Returns null when no own 5103 value is set; a value that is not an IntList2 throws
        // ClassCastException.
        return (IntList2)prop.getOwn(5103);
    }

    // 将 5103 的网格列复制一份，作为属性 5107 保存
    private static void storeGridChange(PropertyCollection prop)
    {
        IntList2 list;
        if((list = (IntList2) prop.get(5103)) == null)
            return;
        
        // A new IntList2 sized to the source is filled from it, so 5107 holds its own list object,
        // not the one under 5103.
        IntList2 list1 = new IntList2(list.getCount());
        list1.addAll(list);
        prop.setLocal(5107, new ColumnWidthsAttr(list1));
    }

}
