/*
 * Reads mail merge settings from a binary document stream into a MailMergeSettings object. read
 * stores its arguments in fields shared by every helper, then parses the main header at the
 * location the document model gives. It then walks the ODSO block as a sequence of id/length
 * records until the block's recorded end. Nested recipient and field-map lists are read the same
 * way, with each entry ending at an id-0 record. Data source file names are resolved through
 * FileNameTable.findById, using the ids stored in the two format records.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

final class MailMergeSettingsReader
{
    final void read(
        BinaryReader input,
        DocumentModel document,
        FileNameTable dataSources,
        MailMergeSettings settings) throws Exception
    {
        mInput = input;
        mDocument = document;
        mDataSources = dataSources;
        mSettings = settings;

        // The header location comes from checkerInfo.nineteenthGroup when that size is positive,
        // and otherwise from docInfo.slot1d. When both sizes are zero the header is skipped, but
        // ODSO is still read.
        if (mDocument.checkerInfo.nineteenthGroup.second > 0)
            readMainHeader(mDocument.checkerInfo.nineteenthGroup);
        else if (mDocument.docInfo.slot1d.second > 0)
            readMainHeader(mDocument.docInfo.slot1d);
        readOdso();
    }

    private void readMainHeader(PartRef spmd) throws Exception
    {
        // spmd holds the header's stream offset in first and its byte length in second.
        int startStream = spmd.first;
        int size = spmd.second;

        if (size == 0)
            return;

        // Positions the stream at the header start; every later read in this method is sequential
        // from here.
        mInput.getBaseStream().seek(startStream);

        int endHeader = startStream + size;
        // FLAGS1 bit layout: 0x2 is data mapping, 0x4 is header mapping, bits 3–6 are the main
        // document type, 0x400 is suppress-blank-lines and bits 13–15 are the destination. For
        // 0x2016 both mappings are set, the type is (0x10 >> 3) = 2, 0x400 is clear so
        // DoNotSupressBlankLines is true, and the destination is (0x2000 >> 13) = 1.
        int flags1 = mInput.readInt16() & 0xFFFF;
        boolean dataMapping = (flags1 & 0x0002) != 0x0000;
        boolean headerMapping = (flags1 & 0x0004) != 0x0000;
        mSettings.setMainDocumentType((flags1 & 0x0078) >> 3);
        // Field is stored inverted.
        mSettings.setDoNotSupressBlankLines((flags1 & 0x0400) == 0x0000);

        mSettings.setDestination((flags1 & 0xE000) >> 13);

        // These are indexes into the two format records that follow. A value of 2 or more leaves
        // the corresponding settings untouched.
        int headerSource = mInput.readByte() & 0xFF;
        int dataSource = mInput.readByte() & 0xFF;
        mSettings.setActiveRecord(mInput.readInt32());

        // Two format records always follow, even when neither mapping flag is set.
        FormatRecord[] records = new FormatRecord[2];

        // Read two rows of the format record.
        records[0] = new FormatRecord(mInput);
        records[1] = new FormatRecord(mInput);

        // The source index must be 0 or 1 to pick a record. That record's depth is the
        // FileNameTable id of the data source file.
        if (dataMapping && dataSource < records.length)
        {
            FormatRecord record = records[dataSource];
            mSettings.setDataType(record.type);
            mSettings.setDataSource(mDataSources.findById(record.depth));
            mSettings.setLinkToQuery(record.visible);

            // Width and height apply only when the data type is 0. The header branch below tests
            // the same data type, as set here or, without data mapping, the value the settings
            // already held.
            if (mSettings.getDataType() == 0)
            {
                mSettings.setDataWidth(record.width);
                mSettings.setDataHeight(record.height);
            }
        }

        if (headerMapping && headerSource < records.length)
        {
            FormatRecord record = records[headerSource];
            mSettings.setHeaderSource(mDataSources.findById(record.depth));

            if (mSettings.getDataType() == 0)
            {
                mSettings.setHeaderWidth(record.width);
                mSettings.setHeaderHeight(record.height);
            }
        }

        int flags2 = mInput.readInt16() & 0xFFFF;
        mSettings.setViewMergedData((flags2 & 0x0001) != 0x0000);
        // Two bits hold CheckErrors minus one, so the stored range 0–3 maps to 1–4. For example,
        // flags2 0x0005 gives ViewMergedData true and CheckErrors ((0x4 >> 1) + 1) = 3.
        mSettings.setCheckErrors(((flags2 & 0x0006) >> 1) + 1);

        boolean formatMMErrors = (flags2 & 0x0010) != 0x0000;
        boolean ignoreHeader = (flags2 & 0x0080) != 0x0000;
        // Mail is sent as an attachment only when neither bit 0x10 nor bit 0x80 is set.
        mSettings.setMailAsAttachment(!formatMMErrors && !ignoreHeader);

        // Read FLAGS3.
        int flags3 = mInput.readInt16() & 0xFFFF;

        // Get the query string.
        short querySize = mInput.readInt16();
        // querySize is passed straight to NodeUtils.readString. The writer stores the
        // null-terminated byte length here, or 0 when there is no query.
        mSettings.setQuery(NodeUtils.readString(mInput, querySize));

        // Read the names.
        if (flags3 != 0x0000)
        {
            ArrayList names = new ArrayList();

            // Read the STSD block containing strings.
            int sizeStsd = endHeader - (int)mInput.getBaseStream().position();
            // Both values come from the current position: sizeStsd is the number of bytes left
            // until endHeader, and endStsd is the position itself.
            int endStsd = (int)mInput.getBaseStream().position();

            {
                StringListRecord.readSectionInto(mInput, endStsd, sizeStsd, names);
            }

            // Slots 1 and 4 are skipped; the writer stores an empty query and an empty mail reader
            // there. The list must hold at least four strings.
            mSettings.setConnectString((String)names.get(0));
            mSettings.setMailSubject((String)names.get(2));
            mSettings.setAddressFieldName((String)names.get(3));
        }

        // A trailing 32-bit value is present only if bytes remain before endHeader. It replaces
        // the type taken from FLAGS1; for example, 0x41 gives type 1.
        if (mInput.getBaseStream().position() < endHeader)
        {
            // Only the lowest 6 bits hold the main document type.
            int ltrpsField = mInput.readInt32();
            int mainDocType = ltrpsField & 0x3F;
            mSettings.setMainDocumentType(mainDocType);
        }

        long endStream = mInput.getBaseStream().position();
    }

    /**
     * Reads mailmerge settings.
     */
    private void readOdso() throws Exception
    {
        // twentiethGroup gives the ODSO block's offset and size. A size of 0 means no ODSO data
        // was stored.
        if (mDocument.checkerInfo.twentiethGroup.second == 0)
            return;

        mInput.getBaseStream().seek(mDocument.checkerInfo.twentiethGroup.first);
        int endStream = mDocument.checkerInfo.twentiethGroup.first +
            mDocument.checkerInfo.twentiethGroup.second;

        // Each record consumes its own length, so the loop advances until the position reaches or
        // passes the block end.
        while (mInput.getBaseStream().position() < endStream)
            readOdsoRecord();

        mInput.getBaseStream().position();
    }

    /**
     * Reads the next ODSO record. The document stream must point to
     * the record id.
     */
    private void readOdsoRecord() throws Exception
    {
        // Get MailMerge setting record id.
        int iid = mInput.readInt16();

        // Get the record length.
        int length = mInput.readInt16();
        // A 16-bit length of -1 marks a long record whose real length follows as a 32-bit value,
        // as the recipient list uses.
        if (length == -1)
            length = mInput.readInt32();

        long startStream = mInput.getBaseStream().position();

        Odso odso = mSettings.getOdso();

        // Ids 0–2 are strings, and 16 and 18 are 32-bit ints read regardless of length. Id 17 is a
        // 2-byte delimiter with any extra bytes skipped, and 21 and 22 contain nested lists. Any
        // other id is skipped by its length.
        short iidValue = (short)iid;
        switch (iidValue)
        {
            case 0:
                odso.setUdlConnectString(readString(length));
                break;

            case 1:
                odso.setTableName(readString(length));
                break;

            case 2:
                odso.setDataSource(readString(length));
                break;

            case 16:
                odso.setDataSourceType(mInput.readInt32());
                break;

            case 17:
                // Read the 2-byte value here.
                odso.setColumnDelimiter((char)mInput.readInt16());
                // Skipping any bytes past the 2-byte delimiter leaves the stream at the next
                // record id.
                if (length > 2)
                    mInput.readBytes(length - 2);
                break;

            case 18:
                odso.setFirstRowContainsColumnNames(mInput.readInt32() != 0);
                break;

                // Recipient and Field mapping blocks have nested lists.
            case 21:
                // Nested lists read their own header and entries; the entries' id-0 terminators,
                // not the passed length, decide where reading stops.
                readRecipients(length);
                break;

            case 22:
                readFieldMaps(length);
                break;

            default:
                mInput.readBytes(length); // unknown data - just skip
                break;
        }

        long endStream = mInput.getBaseStream().position();
    }

    private void readRecipients(int size) throws Exception
    {
        long startStream = mInput.getBaseStream().position();

        // The list header holds an id, an item size, an item count, a constant and then the list
        // length. Like record lengths, that length may be -1 followed by a 32-bit length. Only
        // count drives the loop below.
        mInput.readInt16();
        mInput.readInt16();
        int count = mInput.readInt32();
        mInput.readInt16();
        int length = mInput.readInt16();
        if (length == -1)
            length = mInput.readInt32();


        startStream = mInput.getBaseStream().position();
        for (int i = 0; i < count; i++)
            readRecipient();

        long endStream = mInput.getBaseStream().position();
    }

    private void readRecipient() throws Exception
    {
        OdsoRecipientData rd = new OdsoRecipientData();

        // Reads id/length pairs until an id-0 terminator. The terminator's length is read, but no
        // data follows it.
        while (true)
        {
            // Read ID - a 16-bit type.
            int iid = mInput.readInt16() & 0xFFFF;

            // Read length - a 16-bit value.
            int length = mInput.readInt16();

            // Read the field value.
            switch (iid)
            {
                case 2:
                    rd.setColumn(readInteger(length));
                    break;

                case 3:
                    // The hash is always read as 4 bytes, whatever the length says.
                    rd.setHash(mInput.readInt32()); // must be Int32
                    break;

                case 4:
                    rd.setUniqueTag(mInput.readBytes(length));
                    break;

                case 1:
                    rd.setActive(readInteger(length) != 0);
                    break;

                case 0:
                    // A recipient is kept only if it carries a non-zero hash or a unique tag;
                    // entries with neither are discarded.
                    if (rd.getHash() != 0 || rd.getUniqueTag() != null)
                        mSettings.getOdso().getRecipientDatas().add(rd);
                    return;

                default:
                    mInput.readBytes(length);
                    break;
            }
        }
    }

    /**
     * The list header has the same layout as in readRecipients, and only count drives the loop.
     */
    private void readFieldMaps(int size) throws Exception
    {
        long startStream = mInput.getBaseStream().position();

        mInput.readInt16();
        mInput.readInt16();
        int count = mInput.readInt32();
        mInput.readInt16();
        int length = mInput.readInt16();
        if (length == -1)
            length = mInput.readInt32();

        startStream = mInput.getBaseStream().position();

        // Each map receives its index, which readFieldMap uses to choose the mapped name.
        for (int i = 0; i < count; i++)
        {
            readFieldMap(i);
        }

        long endStream = mInput.getBaseStream().position();
    }

    private void readFieldMap(int i) throws Exception
    {
        OdsoFieldMapData fmd = new OdsoFieldMapData();

        while (true)
        {
            // Read ID - a 16-bit type.
            int iid = mInput.readInt16() & 0xFFFF;

            // Read length - a 16-bit value.
            int length = mInput.readInt16();

            switch (iid)
            {
                case 2:
                    fmd.setName(readString(length));
                    break;

                case 4:
                    int columnIndex = readInteger(length);
                    fmd.trySetColumn(columnIndex);
                    break;

                case 3:
                    // The stored string is read only to move past it. The mapped name comes from
                    // MailMergeKeywords.getDocPropertyName for this map's index.
                    String mappedName = readString(length);
                    fmd.setMappedName(MailMergeKeywords.getDocPropertyName(i));
                    break;

                case 1:
                    int mappedDataType = readInteger(length);
                    // The mapped data type must be 1, the only value the writer emits; anything
                    // else aborts reading.
                    if (mappedDataType != 1)
                        throw new java.lang.IllegalStateException("xxx");
                    break;


                case 0:
                    // Type 0 is set only for maps with a non-empty name, but the map is added
                    // either way.
                    if (StringUtil2.isNotEmpty(fmd.getName()))
                        fmd.setType(0);
                    mSettings.getOdso().getFieldMapDatas().add(fmd);
                    return;

                default:
                    mInput.readBytes(length);
                    break;
            }
        }
    }

    /**
     * Reads a string of the specified length.
     */
    private String readString(int length) throws Exception
    {
        // length counts bytes, not characters.
        return com.drarorel.tika.asp.words.internal.Encodings.getUnicode().decode(mInput.readBytes(length));
    }

    /**
     * Reads an integer value stored in the specified number of bytes:
     * if length is 1, one byte is read; if 2, two bytes are read; if 4, four bytes.
     */
    private int readInteger(int length) throws Exception
    {
        // One byte is read unsigned (0–255) and two bytes as a signed short, so 0xFFFF becomes -1.
        // Any length other than 1, 2 or 4 aborts reading.
        switch (length)
        {
            case 1:
                return mInput.readByte() & 0xFF;
            case 2:
                return mInput.readInt16();
            case 4:
                return mInput.readInt32();
            default:
                throw new java.lang.IllegalStateException("Unexpected integer size.");
        }
    }

    private BinaryReader mInput;
    private DocumentModel mDocument;
    private FileNameTable mDataSources;
    private MailMergeSettings mSettings;
}
