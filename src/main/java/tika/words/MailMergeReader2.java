/*
 * Reads a document's mail merge header and its ODSO block from a stream into a MailMergeSettings
 * object. readMailMerge stores the stream, file information block, name resolver and settings in
 * fields that every other method uses, so it has to be the entry point. The header comes from
 * toolData.mailMergeRef when its length is positive, otherwise from the legacy reference in
 * documentOptions. The ODSO block at toolData.odsoRef is read afterwards. It is a series of
 * type-length-value records, and the recipients and field-map records nest further entry lists,
 * each closed by a type 0 entry. Variable-length ODSO reads go through readOdsoBytes, which checks
 * them against the block end.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class MailMergeReader2 {

    /**
     * For example, a mailMergeRef length of 0 with a legacy length of 120 reads the header from
     * the legacy reference; with both lengths at 0 no header is read, but the ODSO block is still
     * tried.
     */
    final void readMailMerge(StreamReader input, FileInformationBlock document, NamedEntryList dataSourceResolver, MailMergeSettings mmSettings) throws Exception {
        this.input = input;
        this.document = document;
        this.dataSourceResolver = dataSourceResolver;
        this.settings = mmSettings;

        if (document.toolData.mailMergeRef.second > 0) {
            readMainHeader(document.toolData.mailMergeRef);
        } else if (document.documentOptions.legacyMailMergeRef.second > 0) {
            readMainHeader(document.documentOptions.legacyMailMergeRef);
        }

        readOdso();
    }

    /**
     * Reads the fixed layout in order: a flag word, two frame indexes, the active record, two
     * frame headers, a second flag word, the query, optional config strings and an optional
     * trailing integer. Each field sits right after the previous one, so reading out of order
     * shifts every later value.
     */
    private void readMainHeader(IntPair3 docFields) throws Exception {
        int startPos = docFields.first;
        int headerLength = docFields.second;

        // Seek to the start position of the header and store the length.
        if (headerLength == 0) {
            return;
        }

        input.stream().seek(startPos);
        // endPos bounds the config string range and decides whether the trailing integer is
        // present; for example, a start of 1000 and a length of 60 give 1060.
        int endPos = startPos + headerLength;

        int mmp = input.readShort();

        boolean hasDataDoc = (mmp & 2) != 0;
        boolean hasHeaderDoc = (mmp & 4) != 0;
        // Bits 3 to 6 hold the main document type; mmp 0x0018 gives (0x18 & 0x78) >> 3 = 3. A
        // trailing integer read later can replace this value.
        int mainDocType = (mmp & 0x00000078) >> 3;
        settings.setMainDocumentType(mainDocType);
        // Bits 13 to 15 hold the destination; mmp 0x4000 gives 2.
        int destination = (mmp & 0x0000E000) >> 13;
        settings.setDestination(destination);
        boolean suppressBlankLines = (mmp & 0x00000400) != 0;
        // Bit 10 set means blank lines are suppressed, so the setting is stored inverted.
        settings.setDoNotSupressBlankLines(!suppressBlankLines);

        // Each frame index is an unsigned byte; only 0 and 1 pick one of the two frames, and
        // larger values throw when the matching flag bit is set.
        int hsdSource = input.readByte() & 0xFF;
        int dataSource = input.readByte() & 0xFF;

        settings.setActiveRecord((int) input.readInt());

        // Two frames, first for data, second for header source.
        FrameHeader[] frameHeaders = new FrameHeader[2];
        frameHeaders[0] = new FrameHeader(input);
        // Both frames are read whether or not they are used, which keeps the stream aligned for
        // the flag word that follows.
        frameHeaders[1] = new FrameHeader(input);

        if (hasDataDoc) {
            if (dataSource >= frameHeaders.length)
                throw new IllegalStateException("Invalid mail merge data source frame index.");
            FrameHeader sourceDoc = frameHeaders[dataSource];
            settings.setDataType(sourceDoc.type);
            // valueC is an index into the name resolver, which yields the data source name.
            settings.setDataSource(dataSourceResolver.findByIndex(sourceDoc.valueC));
            settings.setLinkToQuery(sourceDoc.flag1);
            // valueA and valueB are copied only for data type 0.
            if (settings.getDataType() == 0) {
                settings.setDataValueA(sourceDoc.valueA);
                settings.setDataValueB(sourceDoc.valueB);
            }
        }

        if (hasHeaderDoc) {
            if (hsdSource >= frameHeaders.length)
                throw new IllegalStateException("Invalid mail merge header source frame index.");
            FrameHeader sourceDoc = frameHeaders[hsdSource];
            settings.setHeaderSource(dataSourceResolver.findByIndex(sourceDoc.valueC));
            // This checks the data type held in settings, which the data frame set above when
            // hasDataDoc is true, not the type of the header frame.
            if (settings.getDataType() == 0) {
                settings.setHeaderValueA(sourceDoc.valueA);
                settings.setHeaderValueB(sourceDoc.valueB);
            }
        }

        int quirks = input.readShort();

        // View merged data
        settings.setViewMergedData((quirks & 0x00000001) != 0);
        // 2 bits to select between 1 and 4 -> we set it as an integer between 1 and 4
        int checkErrors = (quirks & 0x00000006) >> 1;
        // The two bits hold 0 to 3 and are stored as 1 to 4; quirks 0x0004 gives (4 & 6) >> 1 = 2,
        // stored as 3.
        settings.setCheckErrors(checkErrors + 1);
        boolean allDest1 = (quirks & 0x00000010) != 0;
        boolean notAsAttachment = (quirks & 0x00000080) != 0;
        // Mail goes as an attachment only when neither bit 4 nor bit 7 is set; quirks 0x0080 gives
        // false.
        settings.setMailAsAttachment((!allDest1 && !notAsAttachment));

        short txtCount = input.readShort();
        // a7WordCount is passed to NodeUtils.readString as the query's size; txtCount only decides
        // whether config strings follow.
        short a7WordCount = input.readShort();
        settings.setQuery(NodeUtils.readString(input, a7WordCount));

        if (txtCount != 0) {
            ArrayList<String> configStrings = new ArrayList<String>();
            // The config strings take every byte left up to endPos.
            int textLength = endPos - (int) input.stream().position();
            StringListWriter.readStringRange(input, (int) input.stream().position(), textLength, configStrings);

            // Entries 0, 2 and 3 are used and entry 1 is passed over; a list with fewer than four
            // strings makes get throw IndexOutOfBoundsException.
            settings.setConnectString(configStrings.get(0));
            settings.setMailSubject(configStrings.get(2));
            settings.setAddressFieldName(configStrings.get(3));
        }

        // Optional trailing value holding the main document type.
        if (input.stream().position() < endPos) {
            // Only the low six bits are kept, and they replace the main document type taken from
            // mmp; for example, 0x45 gives 5.
            int test = input.readInt();

            int fls = test & 0x0000003F;

            settings.setMainDocumentType(fls);
        }

        long curPos = input.stream().position();
    }

    /**
     * A zero length means there is no ODSO block and nothing is read. Otherwise records are read
     * until the stream reaches the block end, so each record has to move the stream forward for
     * the loop to stop.
     */
    private void readOdso() throws Exception {
        if (document.toolData.odsoRef.second == 0) {
            return;
        }

        // All inner records are in a type-length-value (TLV) format.

        // Seek to the start of the block and read all inner records.
        input.stream().seek(document.toolData.odsoRef.first);
        int endPos = document.toolData.odsoRef.first + document.toolData.odsoRef.second;

        while (input.stream().position() < endPos) {
            readOdsoRecord();
        }

        long curPos = input.stream().position();
    }

    /**
     * Reads one record: a 16-bit type, a 16-bit length, then the value. Recipients (21) and field
     * maps (22) go to nested readers, and unknown types are skipped by their length.
     */
    private void readOdsoRecord() throws Exception {
        int type = input.readShort();
        int length = input.readShort();

        // A length of -1 is an escape meaning the real length follows as a 4-byte integer, as in
        // type 21, length -1, then 300.
        if (length == -1) {
            length = input.readInt();
        }

        long startPos = input.stream().position();

        Odso odso = settings.getOdso();

        switch (type) {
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
                // This case and the next two read a fixed 4 or 2 bytes and do not use length, so
                // the stored length has to match that size.
                odso.setDataSourceType(input.readInt());
                break;
            case 17:
                short delimiter = (short) input.readShort();
                odso.setColumnDelimiter((char) delimiter);
                break;
            case 18:
                int hdrInt = (int) input.readInt();
                // Any nonzero integer means the first row holds column names.
                odso.setFirstRowContainsColumnNames((hdrInt != 0) ? true : false);
                break;
            case 21:
                readRecipientsBlock(length);
                break;
            case 22:
                readFieldMapsBlock(length);
                break;
            default:
                // Unknown types are skipped by reading and discarding length bytes, under the same
                // bounds check used for strings.
                byte[] skipData = readOdsoBytes(length);
                break;
        }

        long curPos = input.stream().position();
    }

    /**
     * Reads the block header: two version shorts, the recipient count, a flag short and a data
     * length with the same -1 escape. One recipient record follows per count.
     */
    private void readRecipientsBlock(int blockLength) throws Exception {
        // Block containing recipients

        long startPos = input.stream().position();

        // HACK: We do not really know what these values represent.
        short version1 = input.readShort();
        short version2 = input.readShort();
        int recipientCount = input.readInt();

        short flags = (short) input.readShort();

        // Length of the recipient data. -1 means a 4 byte length follows.
        int frameLength = input.readShort();

        if (frameLength == -1) {
            frameLength = input.readInt();
        }

        startPos = input.stream().position();

        for (int recipIndex = 0; recipIndex < recipientCount; recipIndex++) {
            // Before each recipient the stream must still be inside the ODSO block, so a count of
            // 5 with only 3 stored recipients throws on the fourth instead of reading past the
            // block.
            if (input.stream().position() >= odsoEndPos())
                throw new IllegalStateException("Recipient count exceeds the ODSO block.");
            readRecipient();
        }

        long currentPos = input.stream().position();
    }

    private void readRecipient() throws Exception {
        // The recipient is kept only if it has a hash or a unique tag.
        OdsoRecipientData data = new OdsoRecipientData();

        // Reads entries until a type 0 entry. Active and column take a 1-, 2- or 4-byte integer
        // chosen by length, the hash is a fixed 4 bytes and the unique tag is raw bytes.
        for (; ; ) {
            int type = input.readShort();
            int length = input.readShort();

            switch (type) {
                case 1:
                    // Integer access.
                    boolean active = readSizedInt(length) != 0;
                    data.setActive(active);
                    break;
                case 2:
                    // Integer access.
                    int column = readSizedInt(length);
                    data.setColumn(column);
                    break;
                case 3:
                    // Hash value
                    int nodeHash = (int) input.readInt();
                    data.setHash(nodeHash);
                    break;
                case 4:
                    // Byte array of arbitrary length
                    byte[] uniqueKey = readOdsoBytes(length);
                    data.setUniqueTag(uniqueKey);
                    break;
                case 0:
                    // End of the recipient record.
                    if ((data.getHash() != 0) || (data.getUniqueTag() != null))
                        settings.getOdso().getRecipientDatas().add(data);
                    return;
                default:
                    // If we do not know the type we just skip the bytes at the position.
                    byte[] tmp = readOdsoBytes(length);
                    break;
            }
        }
    }

    /**
     * Uses the same header layout as the recipients block. Each mapping's position in the loop
     * becomes its column index, starting at 0.
     */
    private void readFieldMapsBlock(int blockLength) throws Exception {
        // Retrieve mapping count.

        long startPos = input.stream().position();

        // HACK: We do not really know what these values represent.
        short version1 = input.readShort();
        short version2 = input.readShort();
        int mappingCount = input.readInt();
        short flags = (short) input.readShort();

        int length = input.readShort();

        if (length == -1) {
            int tmpLen = input.readInt();
        }

        startPos = input.stream().position();
        for (int column = 0; column < mappingCount; column++) {
            // Uses the same bounds guard as for recipients, so a mapping count larger than the
            // stored entries throws.
            if (input.stream().position() >= odsoEndPos())
                throw new IllegalStateException("Field mapping count exceeds the ODSO block.");
            readFieldMap(column);
        }

        long curPos = input.stream().position();
    }

    private void readFieldMap(int columnIndex) throws Exception {
        OdsoFieldMapData data = new OdsoFieldMapData();

        // Reads entries until a type 0 entry, which adds the map to the settings whether or not it
        // has a name.
        for (; ; ) {
            int type = input.readShort();
            int length = input.readShort();

            switch (type) {
                case 0:
                    if (StringUtil.hasText(data.getName())) {
                        // The type is set to 0 only when a name was read; otherwise setType is not
                        // called.
                        data.setType(0);
                    }
                    settings.getOdso().getFieldMapDatas().add(data);
                    return;
                case itbdName:
                    // The stored mapped name is skipped; the name is taken from the column index.
                    String fmStr = (String) readString(length);
                    data.setMappedName(MailMergeTypes.columnNameOf(columnIndex));
                    break;
                case 2:
                    String typeName = (String) readString(length);
                    data.setName(typeName);
                    break;
                case itbdColumn:
                    // The column is a 1-, 2- or 4-byte integer chosen by the entry length.
                    int col = readSizedInt(length);
                    data.trySetColumn(col);
                    break;
                case 1:
                    int flnm = readSizedInt(length);
                    // The entry must hold the value 1; any other value throws.
                    if (flnm != 1)
                        throw new IllegalStateException("xxx");
                    break;
                default:
                    byte[] tmp = readOdsoBytes(length);
                    break;
            }
        }
    }

    /**
     * The sum is taken as a long so that a large start and length cannot overflow; 2,000,000,000
     * plus 500,000,000 stays positive.
     */
    private long odsoEndPos() {
        return (long) document.toolData.odsoRef.first + document.toolData.odsoRef.second;
    }

    private byte[] readOdsoBytes(int length) throws Exception {
        // Rejects negative lengths and any that reach past the block end; at position 500 with the
        // block ending at 520, a length of 30 throws while 20 is accepted.
        if (length < 0 || length > odsoEndPos() - input.stream().position())
            throw new IllegalStateException("Invalid ODSO record length.");
        return input.readBytes(length);
    }

    private String readString(int length) throws Exception {
        byte[] data = readOdsoBytes(length);
        // Decodes with the shared TextEncoding instance; a zero length passes an empty array to
        // decode.
        String result = TextEncoding.getInstance().decode(data);

        return result;
    }

    /**
     * The length picks the width: 1 reads an unsigned byte (0xFF gives 255), while 2 and 4 read a
     * short or an int. Any other length throws.
     */
    private int readSizedInt(int length) throws Exception {
        switch (length) {
            case 1:
                return input.readByte() & 0xFF;
            case 2:
                return (int) input.readShort();
            case 4:
                return (int) input.readInt();
        }

        throw new IllegalStateException("Unexpected integer size.");
    }

    /**
     * Set by readMailMerge on each call and read by every private method.
     */
    private StreamReader input;
    private FileInformationBlock document;
    private NamedEntryList dataSourceResolver;
    private MailMergeSettings settings;

    /**
     * Entry type codes inside a field map: 3 carries the mapped name and 4 the column.
     */
    private static final int itbdName = 3;
    private static final int itbdColumn = 4;
}
