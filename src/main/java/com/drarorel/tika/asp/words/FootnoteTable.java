/*
 * Holds the note references and note text ranges of one note type, moved to and from the table
 * stream through a pair of document info slots: slot1T and slot1S for type 0, slot1b and slot1a
 * for type 1. The flag list maps a reference position to an index. That index picks the span
 * between two consecutive range positions, so both lists must stay in the same order. write
 * records each part's offset and byte length back into the slots of its type.
 */
package com.drarorel.tika.asp.words;

/**
 * 脚注
 */
final class FootnoteTable
{
    /**
     * 生成
     */
    FootnoteTable(int footnoteType)
    {
        // 初始化
        this.footnoteType = footnoteType;
        this.flagTable = new FontRecordList();
        this.rangeTable = new NullRecord();
    }

    /**
     * 读取现有数据
     */
    FootnoteTable(int footnoteType, DocumentModel document, com.drarorel.tika.asp.words.internal.BinaryReader table) throws Exception
    {
        this(footnoteType);

        // 读取引用
        boolean main = (this.footnoteType == 0);
        this.flagTable.read(table, main ? document.docInfo.slot1T : document.docInfo.slot1b);
        this.rangeTable.read(table, main ? document.docInfo.slot1S : document.docInfo.slot1a);
    }

    /**
     * 写入表格
     */
    final void write(DocumentModel document, com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 写入标记
        int offset = (int) table.getBaseStream().position();
        int length = this.flagTable.write(table);
        // The offset is taken just before each part is written, so each reference points at that
        // part's first byte.
        PartRef flagRef = new PartRef(offset, length);

        // 写入范围
        offset = (int) table.getBaseStream().position();
        length = this.rangeTable.writeItems(table);
        PartRef rangeRef = new PartRef(offset, length);

        // 设置引用
        switch (this.footnoteType)
        {
        case 0:
            document.docInfo.slot1T = flagRef;
            document.docInfo.slot1S = rangeRef;
            break;
        case 1:
            document.docInfo.slot1b = flagRef;
            document.docInfo.slot1a = rangeRef;
            break;
        default:
            // Types other than 0 and 1 are rejected here, after both parts have already been
            // written to the stream.
            throw new IllegalStateException("Unknown footnote type.");
        }
    }

    /**
     * 获取范围列表
     */
    final FootnoteRange getFootnoteRange(int cp)
    {
        // 查找标记索引
        int index = this.flagTable.findIndex(cp);
        // A negative index means no reference sits at cp, so there is no note. Otherwise the range
        // runs from range position index to index + 1 and takes the flag's enabled value.
        if (index < 0)
        {
            return null;
        }

        // 获取范围
        return new FootnoteRange(this.rangeTable.getPositionAt(index),
                                             this.rangeTable.getPositionAt(index + 1),
                                             this.flagTable.get(index).enabled);
    }

    /**
     * 设置标识
     */
    final void setFlag(int start, boolean enabled)
    {
        NoteFlag flag = new NoteFlag();
        flag.enabled = enabled;
        // The flag is placed by its position start; getFootnoteRange later finds it again through
        // findIndex.
        this.flagTable.insert(start, flag);
    }

    /**
     * 清除范围
     */
    final void clearRange(int start)
    {
        // Adds a bare range position with no item; consecutive positions bound each note's text.
        this.rangeTable.add(start, null);
    }

    /**
     * The subdocument (story part of the binary file) that holds the notes of a footnote type: 1
     * (footnotes) for type 0, 4 (endnotes) for every other type, as
     * DocumentModel.getSubdocumentStart numbers them.
     */
    static int getSubdocument(int footnoteType)
    {
        return (footnoteType == 0) ? 1 : 4;
    }

    /**
     * The story of the notes of a footnote type: 2 (footnotes) for FootnoteType.FOOTNOTE, 3
     * (endnotes) for FootnoteType.ENDNOTE; any other type throws.
     */
    static int getStoryType(int footnoteType)
    {
        switch (footnoteType)
        {
            case FootnoteType.FOOTNOTE:
                return StoryType.FOOTNOTES;
            case FootnoteType.ENDNOTE:
                return StoryType.ENDNOTES;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
    }

    /**
     * 获取所有标记
     */
    final FontRecordList getFlagTable()
    {
        return this.flagTable;
    }

    /**
     * 获取所有范围
     */
    final NullRecord getRangeTable()
    {
        return this.rangeTable;
    }

    /**
     * 脚注类型
     */
    private int footnoteType;

    /**
     * 脚注表格
     */
    private FontRecordList flagTable;

    /**
     * 脚注范围
     */
    private NullRecord rangeTable;
}
