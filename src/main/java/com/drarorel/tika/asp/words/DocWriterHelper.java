package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Pieces of the binary document that DocumentWriter writes into its data and table streams: the
 * data of a legacy form field, and the paragraph groups (HTML divisions) with their FIB pair.
 */
final class DocWriterHelper
{
    private DocWriterHelper()
    {
    }

    /**
     * The data of a form field at the data stream position its field start points at: a
     * NilPICFAndBinData, that is the size of the whole record, the header size 0x44 and the rest
     * of an empty picture header, then the FFData of the field (FormFieldDataEncoder).
     */
    static void writeFormFieldData(FormField formField, LittleEndianWriter dataWriter) throws Exception
    {
        byte[] data = FormFieldDataEncoder.encodeField(formField).toByteArray();
        dataWriter.writeInt(PICTURE_HEADER_SIZE + data.length);
        dataWriter.writeShort((short) PICTURE_HEADER_SIZE);
        dataWriter.writeBytes(new byte[PICTURE_HEADER_SIZE - 6]);
        dataWriter.writeBytes(data);
    }

    /**
     * The paragraph groups of the document (the HTML divisions paragraphs refer to by
     * sprmPIpgp), as NodeUtils.applyRevisionOptions reads them, at the second pair of the
     * FIB's 2002 block. Nothing is written, and the pair stays empty, when there are none.
     * <p>
     * The array: the count (4 bytes), then for each group its id and its parent's id (0 at the
     * top), its options (1 block quote, 2 body division), a reserved word, its left, right, top
     * and bottom margins in twips (4 bytes each) and its left, top, right and bottom borders
     * (Brc80).
     */
    static void writeRevisionData(DocumentModel fib, LittleEndianWriter tableWriter, BlockRegistry groups)
            throws Exception
    {
        if (groups == null || groups.getCount() == 0)
            return;

        int start = (int) tableWriter.getBaseStream().position();
        tableWriter.writeInt(groups.getCount());
        for (int i = 0; i < groups.getCount(); i++)
        {
            ListLevelState2 group = groups.getAt(i);
            ParagraphProperties2 attributes = group.getAttributes();
            tableWriter.writeInt(group.getId());
            tableWriter.writeInt(group.getParentId());
            tableWriter.writeShort((short) group.getHeight());
            tableWriter.writeShort((short) 0);
            for (int key : GROUP_MARGIN_KEYS)
            {
                Object margin = attributes.getOwn(key);
                tableWriter.writeInt(margin instanceof Integer ? (Integer) margin : 0);
            }
            for (int key : GROUP_BORDER_KEYS)
            {
                Border border = (Border) attributes.getOwn(key);
                if (border == null)
                    tableWriter.writeInt(0);
                else
                    NodeUtils.writeBorder(border, tableWriter, true);
            }
        }
        fib.checkerInfo.secondGroup.first = start;
        fib.checkerInfo.secondGroup.second = (int) tableWriter.getBaseStream().position() - start;
    }

    /** The size of a picture header (PICF), which the form field data record starts with. */
    private static final int PICTURE_HEADER_SIZE = 0x44;

    /** The margins of a paragraph group: left, right, top and bottom (marLeft ... marBottom). */
    static final int[] GROUP_MARGIN_KEYS = {1592, 1593, 1594, 1595};

    /** The borders of a paragraph group: left, top, right and bottom. */
    static final int[] GROUP_BORDER_KEYS = {1360, 1350, 1380, 1370};
}
