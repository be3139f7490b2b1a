/*
 * Writes the footnotePr or endnotePr element for one note type. Each write first picks the
 * property ids for that type, then loads the three separator nodes from the document when both
 * writeSeparators and the section flag are set. The element is written only if a separator exists
 * or some note property differs from its default. Subclasses supply number formatting and
 * separator output.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.StringUtil;

abstract class NoteProperties
{
    /**
     * @param noteType     脚注或尾注类型值。
     * @param hasSectionPr 与 writeSeparators 一起决定是否写入分隔符。
     * @param context      writer上下文。
     */
    protected NoteProperties(int noteType, boolean hasSectionPr, DocumentWriterContext context)
    {
        mNoteType = noteType;
        mHasSectionProps = hasSectionPr;
        this.mWriterContext = context;
    }

    /**
     * 将脚注或尾注属性元素写入编写器。
     *
     * @param sourceNodeAccessor 属性值的来源。
     * @param writeSeparators    指示是否写入分隔符。
     */
    final void write(AttrCollection sourceNodeAccessor, boolean writeSeparators) throws Exception
    {
        // The ids must be set before needsWrite and writeNoteProperties read them, and separators
        // are loaded again on every call so none carry over from an earlier write.
        initPropertyIds();
        loadSeparators(writeSeparators);
        if (needsWrite(sourceNodeAccessor))
        {
            writeNoteProperties(sourceNodeAccessor);
        }
    }

    private void writeNoteProperties(AttrCollection sourceNodeAccato) throws Exception
    {
        WordXmlWriter writer = mWriterContext.getWriter();
        writer.writeStartElement(isEndnote() ? "w:endnotePr" : "w:footnotePr");
        // Position is written whenever it is not the default, even if its text is empty, though
        // needsWrite alone does not count an empty position as a reason to write.
        if (!sourceNodeAccato.isDefault(mPositionId))
            writer.writeStringValue("w:pos", positionText(sourceNodeAccato));
        if (!sourceNodeAccato.isDefault(mNumFormatId))
            writer.writeStringValue("w:numFmt", formatNumber((Integer) sourceNodeAccato.getOwn(mNumFormatId)));
        if (!sourceNodeAccato.isDefault(mNumStartId))
            writer.writeIntValue("w:numStart", (Integer) sourceNodeAccato.getOwn(mNumStartId));
        if (!sourceNodeAccato.isDefault(mNumRestartId))
            writer.writeStringValue("w:numRestart", HeaderFooterTypeUtils.numberRestartToString((Integer) sourceNodeAccato.getOwn(mNumRestartId), isOoxml()));

        // Each separator slot is passed even when it is null; the subclass decides what a null
        // slot writes.
        writeSeparator(mSeperatorSetting);
        writeSeparator(mContinuationSeperatorSetting);
        writeSeparator(mContinuationNoticeSetting);
        writer.endElement();
    }

    protected abstract void writeSeparator(IndexedGroupNode setting) throws Exception;

    private String positionText(AttrCollection sourceNodeAccessor)
    {
        if (isEndnote())
            return HeaderFooterTypeUtils.endnotePositionToString((Integer) sourceNodeAccessor.getOwn(mPositionId), isOoxml());
        else
            return HeaderFooterTypeUtils.footnotePositionToString((Integer) sourceNodeAccessor.getOwn(mPositionId), isOoxml());
    }

    protected abstract String formatNumber(int number);

    private boolean needsWrite(AttrCollection sourceNodeAccessor)
    {
        return mSeperatorSetting != null
                || mContinuationSeperatorSetting != null
                || mContinuationNoticeSetting != null
                || (!sourceNodeAccessor.isDefault(mPositionId) && StringUtil2.isNotEmpty(positionText(sourceNodeAccessor)))
                || !sourceNodeAccessor.isDefault(mNumFormatId)
                || !sourceNodeAccessor.isDefault(mNumStartId)
                || !sourceNodeAccessor.isDefault(mNumRestartId);
    }

    private void initPropertyIds()
    {
        int index = 0;
        // Endnote ids are the footnote ids plus 100, for example position 2500 for footnotes and
        // 2600 for endnotes.
        if (isEndnote())
            index = 100;
        mPositionId = index + 2500;
        mNumFormatId = index + 2530;
        mNumStartId = index + 2520;
        mNumRestartId = index + 2510;
    }

    private void loadSeparators(boolean writeSeperators)
    {
        mSeperatorSetting = null;
        mContinuationSeperatorSetting = null;
        mContinuationNoticeSetting = null;

        if (writeSeperators && mHasSectionProps)
        {
            IndexedNodeMap collection = mWriterContext.getDocument().getFootnoteSeparators();
            // Slots 0 to 2 hold the footnote separator, continuation separator and continuation
            // notice, and slots 3 to 5 hold the endnote ones.
            mSeperatorSetting = collection.get(isEndnote() ? 3 : 0);
            mContinuationSeperatorSetting = collection.get(isEndnote() ? 4 : 1);
            mContinuationNoticeSetting = collection.get(isEndnote() ? 5 : 2);
        }
    }

    /**
     * Whether the values take their WordprocessingML (DOCX) spelling; the 2003 exporter writes the
     * hyphenated ones.
     */
    private boolean isOoxml()
    {
        return !(mWriterContext instanceof WordMlExporter);
    }

    protected final boolean isEndnote()
    {
        // Only note type 1 counts as endnote; any other value is handled as footnote.
        return mNoteType == 1;
    }

    protected final boolean hasSectionProps()
    {
        return mHasSectionProps;
    }

    private int mNoteType;
    private DocumentWriterContext mWriterContext;
    private boolean mHasSectionProps;
    private IndexedGroupNode mSeperatorSetting;
    private IndexedGroupNode mContinuationSeperatorSetting;
    private IndexedGroupNode mContinuationNoticeSetting;
    private int mPositionId;
    private int mNumFormatId;
    private int mNumStartId;
    private int mNumRestartId;
}
