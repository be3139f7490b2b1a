/*
 * Serializes MailMergeSettings into a little-endian stream in the layout MailMergeSettingsReader
 * parses, and records where each part went. write emits the main header and then the ODSO block,
 * storing each block's start offset and byte length in checkerInfo.nineteenthGroup and
 * twentiethGroup. It registers the data and header source file names in FileNameTable to get the
 * ids written into the format records. Lists are written with placeholder lengths that are
 * backpatched once their contents are out, so the stream must be seekable. Records use an id,
 * length, data layout, and each list entry ends with a zero id/length pair.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

final class MailMergeSettingsWriter
{
    /**
     * Serializes the supplied settings to the output stream.
     * Records the positions and sizes of the main header and ODSO data in the checker info.
     */
    final void write(MailMergeSettings settings, DocumentModel document, FileNameTable dataSources, LittleEndianWriter output) throws Exception
    {
        // Empty settings write nothing and leave checkerInfo unchanged.
        if (settings.isEmpty())
            return;

        mSettings = settings;
        mDocument = document;
        mDataSources = dataSources;
        mOutput = output;
        
        // Mail merge header is included into checker info.
        mDocument.checkerInfo.nineteenthGroup.first = (int)mOutput.getBaseStream().position();

        // The returned byte count becomes the header size the reader uses to compute endHeader.
        mDocument.checkerInfo.nineteenthGroup.second = writeMainHeader(true);

        writeOdso();
    }
    
    /**
     * Writes the main mail merge header.
     * Returns the number of bytes written.
     */
    private int writeMainHeader(boolean useNewerFormat) throws Exception
    {
        // The header size is measured from here, so it matches what the reader later gets as
        // spmd.second.
        int startPos = (int)mOutput.getBaseStream().position();

        // A source counts as present only when its name is non-empty. That decides both the
        // mapping flags and whether a FileNameTable id is written.
        boolean hasDataSource = StringUtil2.isNotEmpty(mSettings.getDataSource());
        boolean hasHeaderSource = StringUtil2.isNotEmpty(mSettings.getHeaderSource());
        
        // Toggle bits in FLAGS1 according to the mail merge settings.
        int FLAGS1 = 0;
        // Bit 0 is always set; the reader does not test it.
        FLAGS1 |= 0x1;
        if (hasDataSource)
            FLAGS1 |= 0x2;
        if (hasHeaderSource)
            FLAGS1 |= 0x4;

        // Only the low 4 bits of the main document type fit in bits 3–6. For example, type 2 with
        // a data source, no header source, blank lines suppressed and destination 1 gives 0x1 |
        // 0x2 | 0x10 | 0x400 | 0x2000 = 0x2413.
        FLAGS1 |= (mSettings.getMainDocumentType() & 0xF) << 3;
        if (!mSettings.getDoNotSupressBlankLines()) // stored negated
            FLAGS1 |= 0x400;

        // The destination is shifted without a mask; the short cast below keeps only what lands in
        // bits 13–15.
        FLAGS1 |= mSettings.getDestination() << 13;
        
        // Write FLAGS1.
        mOutput.writeShort((short)FLAGS1);

        // Write the header source record index.
        mOutput.writeByte((byte)(hasHeaderSource ? 1 : 0));

        // Write the data source record index.
        mOutput.writeByte((byte)0);

        // Write "Data active record number".
        mOutput.writeInt(mSettings.getActiveRecord());

        // Write two rows of the format record.
        // The first one holds information about the data, the second one is for header.

        // Write data source info.
        FormatRecord dataRecord = new FormatRecord();
        // Without a data source, the data record carries type -1 and the fixed depth 0xFFF3 in
        // place of a FileNameTable id.
        dataRecord.type = -1;
        dataRecord.depth = 0xFFF3;
        if (hasDataSource)
        {
            dataRecord.type = mSettings.getDataType();
            // addEntry registers the file name and returns the id that the reader later resolves
            // with findById.
            dataRecord.depth = mDataSources.addEntry(3, mSettings.getDataSource());
            dataRecord.visible = mSettings.getLinkToQuery();
            if (dataRecord.type == 0)
            {
                dataRecord.width = mSettings.getDataWidth();
                dataRecord.height = mSettings.getDataHeight();
            }
        }

        // The data record is written first so it is record 0, matching the data source index of 0
        // written above; the header record becomes record 1.
        dataRecord.writeTo(mOutput);

        // Write header source info.
        FormatRecord headerRecord = new FormatRecord();
        // The header record defaults to type 0, unlike the data record's -1.
        headerRecord.type = 0;
        headerRecord.depth = 0xFFF3;
        if (hasHeaderSource)
        {
            // The header record reuses the settings' data type and LinkToQuery, but takes its own
            // width and height.
            headerRecord.type = mSettings.getDataType();
            headerRecord.depth = mDataSources.addEntry(3, mSettings.getHeaderSource());
            headerRecord.visible = mSettings.getLinkToQuery();
            if (headerRecord.type == 0)
            {
                headerRecord.width = mSettings.getHeaderWidth();
                headerRecord.height = mSettings.getHeaderHeight();
            }
        }

        headerRecord.writeTo(mOutput);

        // Write FLAGS2.
        int FLAGS2 = 0;
        if (mSettings.getViewMergedData())
            FLAGS2 |= 0x1;

        // CheckErrors 1–4 is stored as 0–3 in bits 1–2; for example, 3 becomes 0x4.
        FLAGS2 |= (mSettings.getCheckErrors() - 1) << 1;
        // Bit 0x80 is the bit the reader treats as meaning not an attachment.
        if (!mSettings.getMailAsAttachment())
            FLAGS2 |= 0x80;
        mOutput.writeShort((short)FLAGS2);

        // Write FLAGS3.
        short FLAGS3 = 18080;
        // Any non-zero FLAGS3 makes the reader parse the string list written below.
        mOutput.writeShort(FLAGS3);

        // Write SQL statement.
        if (StringUtil2.isNotEmpty(mSettings.getQuery()))
        {
            // The query is cut to 255 characters before its length is measured, so the length
            // matches the bytes written.
            String query = truncate(mSettings.getQuery());

            // Write the length of the query string (in bytes) and the query itself.
            mOutput.writeShort((short)Encodings.getNullTerminatedByteLength(query));
            NodeUtils.writeString(query, mOutput);
        }
        else
            mOutput.writeShort((short)0);

        // Write the STSD string block.
        ArrayList names = new ArrayList();

        // Connection string
        NodeUtils.add(names, mSettings.getConnectString());

        // Query string (left empty)
        NodeUtils.add(names, "");

        // Subject for mail merge
        NodeUtils.add(names, mSettings.getMailSubject());

        // Address field name
        NodeUtils.add(names, mSettings.getAddressFieldName());

        // Active mail reader (left empty)
        NodeUtils.add(names, "");

        // The five slots follow the order the reader indexes: 0 is the connect string, 2 the
        // subject and 3 the address field, while slots 1 and 4 stay empty.
        StringListRecord.writeList(mOutput, names);

        // Write LTRPS information.
        mOutput.writeInt(mSettings.getMainDocumentType());

        // The count includes the trailing main document type. The reader therefore finds bytes
        // left before endHeader and reads them as the LTRPS value.
        return (int)mOutput.getBaseStream().position() - startPos;
    }

    /**
     * Writes the ODSO settings.
     */
    private void writeOdso() throws Exception
    {
        // The ODSO block starts right after the header. Its size is filled in at the end, once
        // every record is out.
        mDocument.checkerInfo.twentiethGroup.first = (int)mOutput.getBaseStream().position();

        Odso odso = mSettings.getOdso();

        // writeString skips empty strings, so those ids are absent from the stream altogether.
        writeString(0, odso.getUdlConnectString());
        writeString(1, odso.getTableName());
        writeString(2, odso.getDataSource());
        writeIntRecord(16, odso.getDataSourceType());
        // The delimiter goes out as a 2-byte value; the reader takes it back from id 17.
        writeShortRecord(17, (short)odso.getColumnDelimiter());
        writeIntRecord(18, odso.getFirstRowContainsColumnNames() ? 1 : 0);

        writeRecipients();
        writeFieldMaps();

        // Calculate the total size of ODSO data.
        mDocument.checkerInfo.twentiethGroup.second = (int)mOutput.getBaseStream().position() - mDocument.checkerInfo.twentiethGroup.first;
    }

    private void writeRecipients() throws Exception
    {
        OdsoRecipientDataCollection recipients = mSettings.getOdso().getRecipientDatas();
        // With no recipients, the id-21 record is omitted entirely.
        if (recipients.getCount() == 0)
            return;

        // The structure of the recipients plex is as follows:
        //  [Header], [Length], [CollectionHeader], [Record0], ... [RecordN]
        int posLenStartsListOuter = writeRecipientHeader(21);
        // This is the position just after the outer length field. The outer size counts from here,
        // so it includes the collection header, while the inner size covers only the records.
        int posStartListOuter = (int)mOutput.getBaseStream().position();

        int posLenStartsListInner = writeRecipientCollectionHeader(recipients.getCount());
        int posStartListInner = (int)mOutput.getBaseStream().position();

        // Both backpatches must come after the last record, because each measures up to the
        // current stream position.
        for (OdsoRecipientData recipientData : recipients)
            writeRecipient(recipientData);

        // Backpatch record size.
        backpatchInt(posLenStartsListOuter, posStartListOuter);

        // Backpatch collection size.
        backpatchInt(posLenStartsListInner, posStartListInner);
    }

    private void writeRecipient(OdsoRecipientData recipientData) throws Exception
    {
        // Only inactive recipients get an id-1 record, and hash and unique-tag records appear only
        // when set. On reading, a recipient with neither a hash nor a tag is dropped.
        if (!recipientData.getActive())
            writeByteRecord(1, (byte)0);

        writeIntRecord(2, recipientData.getColumn());

        if (recipientData.getHash() != 0)
            writeIntRecord(3, recipientData.getHash());

        if (recipientData.getUniqueTag() != null)
            writeBytesRecord(4, recipientData.getUniqueTag());

        writeEndRecord();
    }

    private void writeFieldMaps() throws Exception
    {
        OdsoFieldMapDataCollection fieldMaps = mSettings.getOdso().getFieldMapDatas();
        if (fieldMaps.getCount() == 0)
            return;

        // The structure of the field maps plex is as follows:
        //  [Header], [Length], [CollectionHeader], [Record0], ... [RecordN]
        int posLenStartsListOuter = writeFieldMapHeader(22);
        int posStartListOuter = (int)mOutput.getBaseStream().position();

        // Unlike recipients, field-map lengths are 16-bit with no -1 escape. So these placeholders
        // are shorts and are backpatched with backpatchShort, whose cast keeps only the low 16
        // bits of the size.
        int posLenStartsListInner = writeFieldMapCollectionHeader(fieldMaps.getCount());
        int posStartListInner = (int)mOutput.getBaseStream().position();

        fieldMaps.getCount();
        for (OdsoFieldMapData fieldMap : fieldMaps)
            writeFieldMap(fieldMap);

        // Backpatch record size.
        backpatchShort(posLenStartsListOuter, posStartListOuter);

        // Backpatch collection size.
        backpatchShort(posLenStartsListInner, posStartListInner);
    }

    private void writeFieldMap(OdsoFieldMapData fieldMapData) throws Exception
    {
        // Only type 0 maps produce data records; any other type is written as an entry holding
        // just the terminator.
        switch (fieldMapData.getType())
        {
            case 0:
                // This is the mapped data type 1, the only value the reader accepts.
                writeIntRecord(1, 1);
                writeString(2, fieldMapData.getName());
                writeString(3, fieldMapData.getMappedName());
                writeIntRecord(4, fieldMapData.getColumn());
                break;

            // Other types of field mapping are not written.
        }
        writeEndRecord();
    }

    //Records for ODSO and its elements start with a uint16 ID,
    //followed by a uint16 size and the data.

    private int writeRecipientHeader(int iid) throws Exception
    {
        // The recipient header is id 21, then a -1 length meaning long record, then a 32-bit
        // placeholder.
        mOutput.writeShort((short)21);

        // This record has indefinite size, use -1.
        mOutput.writeShort((short)-1);

        // Remember the stream position here - we'll need it to backpatch the actual size.
        int posLenStarts = (int)mOutput.getBaseStream().position();

        // Write the value used for backpatch.
        mOutput.writeInt(0);

        // Return the stream position of the int containing the record size.
        return posLenStarts;
    }

    private int writeFieldMapHeader(int iid) throws Exception
    {
        // The field-map header is id 22, followed directly by a 16-bit placeholder length.
        mOutput.writeShort((short)22);

        // Remember the stream position here - we'll need it to backpatch the actual size.
        int posLenStarts = (int)mOutput.getBaseStream().position();

        // Write the value used for backpatch.
        mOutput.writeShort((short)0);

        // Return the stream position of the short containing the record size.
        return posLenStarts;
    }

    private int writeRecipientCollectionHeader(int recordCount) throws Exception
    {
        // ID is always 0.
        mOutput.writeShort((short)0);

        // Fixed length item size - 4.
        mOutput.writeShort((short)0x4);

        // Record count.
        mOutput.writeInt(recordCount);

        // Value is always 1.
        mOutput.writeShort((short)0x1);

        // This record has indefinite size, use -1.
        mOutput.writeShort((short)-1);

        // The returned position is where backpatchInt later writes the byte count of the recipient
        // records.
        int posLenStarts = (int)mOutput.getBaseStream().position();

        // Write the value used for backpatch.
        mOutput.writeInt(0);

        // Return the stream position of the int containing the record size.
        return posLenStarts;
    }

    private int writeFieldMapCollectionHeader(int recordCount) throws Exception
    {
        // ID is always 0.
        mOutput.writeShort((short)0);

        // Fixed length item size - 4.
        mOutput.writeShort((short)0x4);

        // Record count.
        mOutput.writeInt(recordCount);

        // Value is always 1.
        mOutput.writeShort((short)0x1);

        // The returned position is where backpatchShort later writes the byte count of the
        // field-map records.
        int posLenStarts = (int)mOutput.getBaseStream().position();

        // Write the value used for backpatch.
        mOutput.writeShort((short)0);

        // Return the stream position of the short containing the record size.
        return posLenStarts;
    }

    //Calculates the difference between the current stream position and
    //backpatchStreamPos, writes this difference as an int at backpatchPos
    //and then restores the stream position.
    private void backpatchInt(int backpatchPos, int backpatchStreamPos) throws Exception
    {
        // Remember the current stream position.
        int posNow = (int)mOutput.getBaseStream().position();

        // Calculate the difference between the current position and saved one.
        int diff = posNow - backpatchStreamPos;

        // Go back in stream and write the difference.
        mOutput.getBaseStream().setPosition(backpatchPos);

        // Example: with the placeholder at 100, list data starting at 104 and the stream now at
        // 160, 56 is written at 100. The position then returns to 160 so writing continues after
        // the list.
        mOutput.writeInt(diff);

        // Restore the stream position.
        mOutput.getBaseStream().setPosition(posNow);
    }

    //See also: backpatchInt().
    private void backpatchShort(int backpatchPos, int backpatchStreamPos) throws Exception
    {
        // Remember the current stream position.
        int posNow = (int)mOutput.getBaseStream().position();

        // Calculate the difference between the current position and saved one.
        short diff = (short)(posNow - backpatchStreamPos);

        // Go back in stream.
        mOutput.getBaseStream().setPosition(backpatchPos);

        // Write the difference.
        mOutput.writeShort(diff);

        // Restore the stream position.
        mOutput.getBaseStream().setPosition(posNow);
    }

    /**
     * Writes the string record.
     */
    private void writeString(int iid, String str) throws Exception
    {
        // We don't write empty strings.
        if (!StringUtil2.isNotEmpty(str))
            return;

        // Write the record ID.
        mOutput.writeShort((short)iid);

        // Truncate the string if too long.
        str = truncate(str);

        // Convert the string to a byte array.
        byte[] data = com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getBytes(str);

        // Write the length of the byte array.
        mOutput.writeShort((short)data.length);

        // Write the string.
        mOutput.writeBytes(data);
    }

    /**
     * Writes the integer record.
     */
    private void writeIntRecord(int iid, int data) throws Exception
    {
        // Write the record ID.
        mOutput.writeShort((short)iid);

        // Write the length = 4.
        mOutput.writeShort((short)4);

        // Write the buffer contents.
        mOutput.writeInt(data);
    }

    /**
     * Writes the short integer record.
     */
    private void writeShortRecord(int iid, short data) throws Exception
    {
        // Write the record ID.
        mOutput.writeShort((short)17);

        // Write the length = 2.
        mOutput.writeShort((short)2);

        // Write the buffer contents.
        mOutput.writeShort(data);
    }

    /**
     * Writes the byte record.
     */
    private void writeByteRecord(int iid, byte data) throws Exception
    {
        // Write the record ID.
        mOutput.writeShort((short)1);

        // Write the length = 1.
        mOutput.writeShort((short)1);

        // Write the buffer contents.
        mOutput.writeByte((byte)0);
    }

    /**
     * Writes the bytes record.
     */
    private void writeBytesRecord(int iid, byte[] data) throws Exception
    {
        // Write the record ID.
        mOutput.writeShort((short)4);

        // Write the length.
        mOutput.writeShort((short)data.length);

        // Write the buffer contents.
        mOutput.writeBytes(data);
    }

    /**
     * Writes the end record.
     */
    private void writeEndRecord() throws Exception
    {
        // A zero id with zero length ends a recipient or field-map entry; the reader's id-0 case
        // returns without reading further.
        mOutput.writeShort((short)0);
        mOutput.writeShort((short)0);
    }

    /**
     * Limit the supplied string to 255 chars.
     */
    private static String truncate(String str)
    {
        // The length counts Java chars, so a 300-char string keeps its first 255.
        if (str.length() > 0xFF)
            return str.substring(0, 255);

        return str;
    }

    private MailMergeSettings mSettings;
    private DocumentModel mDocument;
    private FileNameTable mDataSources;
    /**
     * These fields are set by write and shared by all helpers, so the helpers only work during a
     * write call.
     */
    private LittleEndianWriter mOutput;

}
