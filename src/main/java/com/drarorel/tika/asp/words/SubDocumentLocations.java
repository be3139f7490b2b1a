/*
 * Keeps a list of positioned records and a parallel list of file names for subdocuments. The
 * constructor fills the records from the reader at the location held in slot13, and appendNames
 * then turns each record's width value into a resolved file name. saveSegment goes the other way:
 * it writes the names into the name table and the records to the writer. addSubDocument and
 * copyFrom add records and names together, so the i-th name matches the i-th record.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

final class SubDocumentLocations
{
    private ArrayList<String> fileNames = new ArrayList<>();
    private ColumnRecordList offsets = new ColumnRecordList();

    /// <summary>
    /// Creates and loads this subdocument info.
    /// </summary>
    SubDocumentLocations(DocumentModel fib, BinaryReader reader) throws Exception
    {
        // Word 6/95 files are skipped, so both lists stay empty.
        if (DocumentModel.isWord6Or95(fib.nFib))
            return;

        // Read from file only if the structure has non-zero length.
        if (fib.docInfo.slot13.second == 0)
            return;

        offsets.read(reader, fib.docInfo.slot13);
    }    
    
    SubDocumentLocations()
    {
    }

    final void appendNames(FileNameTable nameTable, String baseName) throws Exception
    {
        for (int i = 0; i < offsets.getCount(); i++)
        {
            TableWidthInfo rh = offsets.get(i);
            // The width value serves as the id looked up in the name table, and the found name is
            // resolved against baseName.
            NodeUtils.add(fileNames, StringUtil.resolveRelative(baseName, nameTable.findById(rh.getWidth())));
        }
    }

    final void saveSegment(DocumentModel fib, FileNameTable nameTable, LittleEndianWriter writer) throws Exception
    {
        // With no names, nothing is written and slot13 keeps its earlier values.
        if (fileNames.size() == 0)
            return;

        for (int i = 0; i < offsets.getCount(); i++)
        {
            TableWidthInfo rh = offsets.get(i);
            // The name is registered as kind 5, and its returned index replaces the record's
            // width.
            int index = nameTable.addEntry(5, fileNames.get(i));
            rh.setWidth(index); 
        }

        fib.docInfo.slot13.first = (int) (writer.getBaseStream().position());
        offsets.writeItems(writer);
        // For example, a stream at 200 before the write and 236 after stores first=200 and
        // second=36.
        fib.docInfo.slot13.second = (int) (writer.getBaseStream().position() - fib.docInfo.slot13.first);
    }

    final void addSubDocument(int baseOff, SubDocument subDoc)
    {
        offsets.add(baseOff, new TableWidthInfo());
        NodeUtils.add(fileNames, subDoc.getFileName());
    }

    final void copyFrom(SubDocumentLocations other, int baseOff)
    {
        if (other.fileNames.size() == 0)
            return;

        for (int i = 0; i < other.fileNames.size(); i++)
        {
            // Positions are rebased, so position 10 with baseOff 100 becomes 110.
            int baseOff2 = other.offsets.getPositionAt(i) + baseOff;

            offsets.add(baseOff2, new TableWidthInfo()); 

            NodeUtils.add(fileNames, other.getFileName(i));
        }
    }

    final void addOffset(int finalOffset)
    {
        if (fileNames.size() == 0)
            return;

        offsets.add(finalOffset);
    }

    final String getFileName(int index)
    {
        // An index past the end returns null, but a negative index still throws.
        if (index >= fileNames.size())
            return null;

        return fileNames.get(index);
    }

    final ColumnRecordList getOffsets()
    {
        return offsets;
    }

}
