package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class MailMergeWriter3 {

    /**
     * Empty settings write nothing and leave both toolData refs untouched. The main header must
     * come before the ODSO block, because each ref stores a start offset and a byte length taken
     * from the stream position.
     */
    final void writeMailMerge(MailMergeSettings mailMergeSettings, FileInformationBlock fib, NamedEntryList dataSourceResolver, StreamWriter stream) throws Exception {
        if (mailMergeSettings.isEmpty()) {
            return;
        }

        this.settings = mailMergeSettings;
        this.document = fib;
        this.dataSourceResolver = dataSourceResolver;
        this.output = stream;

        // first holds the header's start offset and second its byte length.
        document.toolData.mailMergeRef.first = (int) output.stream().position();
        document.toolData.mailMergeRef.second = writeMainHeader(true);

        writeOdsoHeader();
    }

    private int writeMainHeader(boolean isCurrentVersion) throws Exception {
        int startPos = (int) output.stream().position();

        boolean hasDataSource = StringUtil.hasText(settings.getDataSource());

        boolean hasHeaderSource = StringUtil.hasText(settings.getHeaderSource());

        // Set mail merge check bit.
        boolean isMailMerge = true;

        // Pack all flags into one integer.
        int mmp = 0;
        // For example, data and header sources present, document type 3, blank lines suppressed
        // and destination 1 give 1+2+4+24+1024+8192 = 0x241F.
        mmp |= (isMailMerge ? (int) 1 << 0 : 0);
        mmp |= (hasDataSource ? 1 << 1 : 0);
        mmp |= (hasHeaderSource ? 1 << 2 : 0);
        // Main document type is a 4 bit value to be bit-stuffed at bit 3.
        mmp |= (settings.getMainDocumentType() & 0x0000000F) << 3;
        // Bit 10 is set when blank lines are suppressed, the inverse of getDoNotSupressBlankLines.
        // The reader tests the same bit.
        mmp |= (settings.getDoNotSupressBlankLines() ? 0 : 1) << 10;
        // Destination is a 3 bit value bit-stuffed at bit 13.
        mmp |= settings.getDestination() << 13;

        // Write all bits together
        output.writeShort((short) mmp);

        // Header source and data source frame indexes.
        output.writeByte((byte) (hasHeaderSource ? 1 : 0));
        // The data frame index is always 0 and the header frame index is 1. The reader selects
        // frames by these indexes, so the data frame must be written first.
        output.writeByte((byte) 0);
        output.writeInt(settings.getActiveRecord());
        // Data source frame
        FrameHeader dataFrame = new FrameHeader();
        // The frame is written even without a data source, so the header keeps a fixed layout.
        dataFrame.type = -1;
        dataFrame.valueC = 65523;
        if (hasDataSource) {
            dataFrame.type = settings.getDataType();
            // The frame stores the index returned by the resolver, which the reader maps back with
            // findByIndex.
            dataFrame.valueC = dataSourceResolver.addEntry(3, settings.getDataSource());
            dataFrame.flag1 = settings.getLinkToQuery();
            if (dataFrame.type == 0) {
                dataFrame.valueA = settings.getDataValueA();
                dataFrame.valueB = settings.getDataValueB();
            }
        }
        dataFrame.write(output);

        // Header source frame
        FrameHeader hsdFrame = new FrameHeader();
        // Unlike the data frame, the header frame defaults to type 0.
        hsdFrame.type = 0;
        hsdFrame.valueC = 65523;
        if (hasHeaderSource) {
            // The header frame takes the data type. The reader also tests the data type, not the
            // header frame type, before reading valueA and valueB.
            hsdFrame.type = settings.getDataType();
            hsdFrame.valueC = dataSourceResolver.addEntry(3, settings.getHeaderSource());
            hsdFrame.flag1 = settings.getLinkToQuery();
            if (hsdFrame.type == 0) {
                hsdFrame.valueA = settings.getHeaderValueA();
                hsdFrame.valueB = settings.getHeaderValueB();
            }
        }
        hsdFrame.write(output);

        int viewMerge = 0;
        viewMerge |= (settings.getViewMergedData() ? 1 << 0 : 0);
        // checkErrors is held as 1..4 and stored minus one in bits 1-2. For example, 3 becomes
        // 2<<1 = 4, and the reader adds one back.
        viewMerge |= (settings.getCheckErrors() - 1) << 1;
        // Bit 7 is set when mail is not sent as an attachment. The reader also clears the
        // attachment flag when bit 4 is set, a bit never written here.
        viewMerge |= (settings.getMailAsAttachment() ? 0 : 1) << 7;

        // View merged data, check errors and mail as attachment flags.
        output.writeShort((short) viewMerge);

        // Fixed value.
        output.writeShort((short) 18080);

        // Query
        if (StringUtil.hasText(settings.getQuery())) {
            // The query is cut to 255 characters before its byte length is taken. The length field
            // counts bytes, not characters.
            String query = truncate(settings.getQuery());

            // The reader reads the fixed value as txtCount. Because it is non-zero, the reader
            // goes on to parse the config strings.
            output.writeShort((short) EncodingHelper.byteLength(query));
            NodeUtils.writeString(query, output);
        } else {
            output.writeShort((short) 0);
        }

        // config strings
        ArrayList<String> configStrings = new ArrayList<String>();
        CollectionUtil.add(configStrings, settings.getConnectString());

        // The positions are fixed: the reader takes entries 0, 2 and 3. The empty entries keep the
        // others in place.
        CollectionUtil.add(configStrings, "");
        CollectionUtil.add(configStrings, settings.getMailSubject());
        CollectionUtil.add(configStrings, settings.getAddressFieldName());
        CollectionUtil.add(configStrings, "");

        StringListWriter.writeStringList(output, configStrings);

        // When present, the reader takes the low 6 bits of this trailing value as the main
        // document type.
        output.writeInt(settings.getMainDocumentType());

        // Return the length of the written header.
        return (int) output.stream().position() - startPos;
    }

    // Writes the [mail merge ODSO block] section.
    // This goes after the main mail merge header.
    private void writeOdsoHeader() throws Exception {
        // All inner records are in a type-length-value (TLV) format.

        // Remember start position and write all inner records.
        document.toolData.odsoRef.first = (int) output.stream().position();
        // A string record with an empty value is left out completely, including its type.
        Odso odso = settings.getOdso();

        writeString(0, odso.getUdlConnectString());
        writeString(1, odso.getTableName());
        writeString(2, odso.getDataSource());
        writeIntRecord(16, odso.getDataSourceType());
        writeShortRecord(17, (short) odso.getColumnDelimiter());
        writeIntRecord(18, (odso.getFirstRowContainsColumnNames() ? 1 : 0));

        writeRecipients();
        writeFieldMaps();

        // Store the length of the block.
        document.toolData.odsoRef.second = (int) output.stream().position() - document.toolData.odsoRef.first;
    }

    /**
     * Writes nothing for an empty collection. Otherwise it writes an outer length covering the
     * block header and all recipients, and an inner length covering only the recipient records.
     */
    private void writeRecipients() throws Exception {
        // A recipient record contains several TLV entries describing the recipient data.
        OdsoRecipientDataCollection recipients = settings.getOdso().getRecipientDatas();
        if (recipients.getCount() == 0) {
            return;
        }

        int blockLengthPos = writeRecipientsBegin(21);
        int dataStartPos = (int) output.stream().position();

        int countLengthPos = writeRecipientsHeader(recipients.getCount());
        int countStartPos = (int) output.stream().position();

        for (OdsoRecipientData recipientData : recipients) {
            writeRecipient(recipientData);
        }

        // Patch lengths (outer length first, inner length second)
        patchRecordLength(blockLengthPos, dataStartPos);
        patchRecordLength(countLengthPos, countStartPos);
    }

    private void writeRecipient(OdsoRecipientData recipientData) throws Exception {
        // A type 1 record is written only for inactive recipients.
        if (!recipientData.getActive()) {
            writeByteRecord(1, (byte) 0);
        }

        writeIntRecord(2, recipientData.getColumn());

        // The reader drops a recipient that has neither a hash nor a unique tag, so such a
        // recipient does not survive a round trip.
        if (recipientData.getHash() != 0) {
            writeIntRecord(3, recipientData.getHash());
        }

        if (recipientData.getUniqueTag() != null) {
            writeBytesRecord(4, recipientData.getUniqueTag());
        }

        // A record with type 0 and length 0 ends this recipient's list.
        writeEmptyRecord();
    }

    private void writeFieldMaps() throws Exception {
        // A field map record contains several TLV entries describing the field mapping.
        // Unlike the recipients, we use a 2 byte length in this structure.
        OdsoFieldMapDataCollection odsoFieldMaps = settings.getOdso().getFieldMapDatas();
        if (odsoFieldMaps.getCount() == 0) {
            return;
        }

        // Both lengths are 2 bytes here. A block over 32767 bytes becomes negative when cast to
        // short.
        int blockLengthPos = writeFieldMapsBegin(22);
        int dataStartPos = (int) output.stream().position();
        int countLengthPos = writeFieldMapsHeader(odsoFieldMaps.getCount());
        int countStartPos = (int) output.stream().position();

        odsoFieldMaps.getCount();
        for (OdsoFieldMapData fieldMapData : odsoFieldMaps) {
            writeFieldMap(fieldMapData);
        }

        // Patch lengths (outer length first, inner length second)
        patchShortLength(blockLengthPos, dataStartPos);
        patchShortLength(countLengthPos, countStartPos);
    }

    private void writeFieldMap(OdsoFieldMapData fieldMapData) throws Exception {
        // Only type 0 writes content. Any other type writes just the terminator, which the reader
        // turns back into a map with no name.
        switch (fieldMapData.getType()) {
            case 0:
                // The reader throws for any value other than 1 in a type 1 record.
                writeIntRecord(1, 1);
                writeString(2, fieldMapData.getName());
                writeString(3, fieldMapData.getMappedName());
                writeIntRecord(4, fieldMapData.getColumn());
                break;
            default:
                break;
        }

        writeEmptyRecord();
    }

    // Write the header for the block containing recipients.
    private int writeRecipientsBegin(int type) throws Exception {
        output.writeShort((short) 21);
        // The -1 length marker tells the reader that a 4-byte length follows.
        output.writeShort((short) -1);
        // 4 byte length for recipients block
        int posPosRecipientsLength = (int) output.stream().position();
        output.writeInt(0);
        // Return the position on stream where the length of the recipients block has to be written to.
        return posPosRecipientsLength;
    }

    private int writeFieldMapsBegin(int type) throws Exception {
        // With no -1 marker, the block length here is 2 bytes.
        output.writeShort((short) 22);
        // 2 byte length for field mappings
        int posPosMappingsLength = (int) output.stream().position();
        output.writeShort((short) 0);

        // Return the position on stream where the length of the whole block has to be written to.
        return posPosMappingsLength;
    }

    // Write the header for the recipient data.
    private int writeRecipientsHeader(int countRecip) throws Exception {
        output.writeShort((short) 0);
        output.writeShort((short) 4);
        // Number of recipients.
        output.writeInt(countRecip);

        output.writeShort((short) 1);
        // The -1 marker means a 4-byte length for the recipient data follows.
        output.writeShort((short) -1);

        // Placeholder for the length of the recipient data, patched later.
        int posPosRecipientsLength = (int) output.stream().position();
        output.writeInt(0);
        return posPosRecipientsLength;
    }

    // Write the header for the mapping data.
    private int writeFieldMapsHeader(int mappingCount) throws Exception {
        output.writeShort((short) 0);
        output.writeShort((short) 4);
        // Number of field mappings.
        output.writeInt(mappingCount);

        byte flags = 1;
        output.writeShort((short) flags);

        // Placeholder for the length of the mapping data, patched later.
        int posPosMappingsLength = (int) output.stream().position();
        output.writeShort((short) 0);
        return posPosMappingsLength;
    }

    /**
     * Writes the byte count from startPos to the current end at lengthPos, then seeks back to the
     * end so writing continues there. For example, lengthPos 100, start 104 and end 160 write 56
     * at 100.
     */
    private void patchRecordLength(int lengthPos, int startPos) throws Exception {
        int endPos = (int) output.stream().position();
        int remaining = endPos - startPos;

        // Seek to the position to be patched and write remaining data size.
        output.stream().seek(lengthPos);
        output.writeInt(remaining);
        output.stream().seek(endPos);
    }

    /**
     * Same as patchRecordLength but 16-bit. Counts above 32767 wrap to negative.
     */
    private void patchShortLength(int lengthPos, int startPos) throws Exception {
        int endPos = (int) output.stream().position();
        short remaining = (short) (endPos - startPos);

        // Seek to the position to be patched and write remaining data size.
        output.stream().seek(lengthPos);
        output.writeShort(remaining);
        output.stream().seek(endPos);
    }

    /**
     * A null or empty value writes nothing. The length field is the byte length of the encoded
     * text after cutting it to 255 characters.
     */
    private void writeString(int type, String value) throws Exception {
        if (!StringUtil.hasText(value))
            return;

        output.writeShort((short) type);

        String encoded = truncate(value);
        byte[] encodedBytes = TextEncoding.getInstance().encode(encoded);

        int length = encodedBytes.length;

        // Write length of string, followed by data.
        output.writeShort((short) length);
        output.writeBytes(encodedBytes);
    }

    /**
     * Type, a fixed length of 4, then the value.
     */
    private void writeIntRecord(int type, int value) throws Exception {
        output.writeShort((short) type);
        output.writeShort((short) 4);
        output.writeInt(value);
    }

    private void writeShortRecord(int type, short value) throws Exception {
        output.writeShort((short) 17);
        output.writeShort((short) 2);
        output.writeShort(value);
    }

    private void writeByteRecord(int type, byte value) throws Exception {
        output.writeShort((short) 1);
        output.writeShort((short) 1);
        output.writeByte((byte) 0);
    }

    private void writeBytesRecord(int type, byte[] value) throws Exception {
        output.writeShort((short) 4);
        output.writeShort((short) value.length);
        output.writeBytes(value);
    }

    private void writeEmptyRecord() throws Exception {
        output.writeShort((short) 0);
        output.writeShort((short) 0);
    }

    /**
     * Values of 255 characters or fewer are returned unchanged.
     */
    private static String truncate(String value) {
        // Limit the length to 255 characters.
        final int StringLimit = 255;

        if (value.length() > StringLimit) {
            return value.substring(0, StringLimit);
        }

        return value;
    }

    private MailMergeSettings settings;
    private FileInformationBlock document;
    private NamedEntryList dataSourceResolver;
    private StreamWriter output;
}
