/*
 * Keeps three position lists for one sub-document type (0 or 2): headers, ranges and footers, each
 * under its own document info slot for that type. The reading constructor fills them in that
 * order, and write emits them in the same order. write takes each part's start offset before
 * writing it and its length from writeItems, then stores the references in the slots of its type.
 * findHeader looks up a position, and findRangeByType scans the ranges for an item whose height
 * equals the given type.
 */
package com.drarorel.tika.asp.words;

/**
 * 页眉页脚表格
 */
final class HeaderFooterTable
{
    /**
     * 生成新的对象
     */
    HeaderFooterTable(int subDocType)
    {
        // Only types 0 and 2 are accepted, so the reads and write need only choose between the
        // type 0 slots and the others.
        if (subDocType != 0 && subDocType != 2)
        {
            throw new IllegalArgumentException("subDocType");
        }

        this.subDocType = subDocType;
        this.headerTable = new ParagraphPartData();
        this.rangeTable = new ObjectPartData();
        this.footerTable = new SectionPartData();
    }

    /**
     * 读取已有文档
     */
    HeaderFooterTable(int subDocType, DocumentModel document, com.drarorel.tika.asp.words.internal.BinaryReader table) throws Exception
    {
        // 初始化
        this(subDocType);

        // 获取存储对象
        boolean main = (this.subDocType == 0);
        PartRef partRef;

        // 读取存储对象
        partRef = main ? document.docInfo.slot1h : document.docInfo.slot1g;
        this.headerTable.read(table, partRef);

        partRef = main ? document.docInfo.slot11 : document.docInfo.slot0Z;
        this.rangeTable.read(table, partRef);

        partRef = main ? document.docInfo.slot0I : document.docInfo.slot0H;
        this.footerTable.read(table, partRef);
    }

    /**
     * 获取页眉页脚表格
     */
    final ParagraphPartData getHeaderTable()
    {
        return this.headerTable;
    }

    /**
     * 获取范围表格
     */
    final ObjectPartData getRangeTable()
    {
        return this.rangeTable;
    }

    /**
     * 获取页脚表格
     */
    final SectionPartData getFooterTable()
    {
        return this.footerTable;
    }

    /**
     * 写入页眉页脚数据
     */
    final void write(DocumentModel document, com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 移动到写入位置
        int offset, length;
        PartRef headerRef, rangeRef, footerRef;

        // 写入页眉
        offset = (int) table.getBaseStream().position();
        // Each offset is read before its part is written, so every reference starts at that part's
        // first byte; the part order here fixes the layout in the stream.
        length = this.headerTable.writeItems(table);
        headerRef = new PartRef(offset, length);

        // 写入范围
        offset = (int) table.getBaseStream().position();
        length = this.rangeTable.writeItems(table);
        rangeRef = new PartRef(offset, length);

        // 写入设置
        offset = (int) table.getBaseStream().position();
        length = this.footerTable.writeItems(table);
        footerRef = new PartRef(offset, length);

        // 在恰当的位置设置引用
        if (this.subDocType == 0)
        {
            document.docInfo.slot1h = headerRef;
            document.docInfo.slot11 = rangeRef;
            document.docInfo.slot0I = footerRef;
        }
        else
        {
            document.docInfo.slot1g = headerRef;
            document.docInfo.slot0Z = rangeRef;
            document.docInfo.slot0H = footerRef;
        }
    }

    /**
     * 查找页眉页脚
     */
    final ShapePosition findHeader(int cp)
    {
        int index = this.headerTable.findIndex(cp);
        // A negative index means no header entry covers cp, giving null.
        return (index >= 0) ? this.headerTable.get(index) : null;
    }

    /**
     * 在特定范围类型查找运行
     */
    final ObjectRange findRangeByType(int type)
    {
        ObjectInfo info;

        for (int i = 0; i < this.rangeTable.getCount(); i++)
        {
            info = this.rangeTable.get(i);
            // The first range whose item height matches wins; its span runs from its position to
            // the next one.
            if (info.height == type)
            {
                return new ObjectRange(
                    this.rangeTable.getPositionAt(i), this.rangeTable.getPositionAt(i + 1), info);
            }
        }
        // No range of that type gives null.
        return null;
    }

    /**
     * 页眉页脚的类型
     */
    private int subDocType;

    /**
     * 页眉页脚列表
     */
    private ParagraphPartData headerTable;

    /**
     * 页眉页脚范围
     */
    private ObjectPartData rangeTable;

    /**
     * 页眉页脚设置
     */
    private SectionPartData footerTable;
}
