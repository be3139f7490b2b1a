package com.drarorel.tika.asp.words.internal;

/**
 * Reads the bitmap out of a WMF picture that only wraps one: the records are read from the start
 * of the records (ImageDecoder.getStartOffset) while they only set the window origin and extent;
 * a StretchDIB record gives its DIB and ends the reading, and any other record ends it without
 * data.
 */
final class ZipEndRecordReader {
    public ZipEndRecordReader(ImageDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Handles the current record, the reader standing at its parameters. Returns whether the
     * records after it are read too.
     */
    private boolean handleRecord() throws Exception {
        switch (recordType) {
            case 3907: {
                // skip the 22 bytes of StretchDIB parameters (raster operation, colour usage and the
                // source and destination rectangles) and keep the rest of the record: the DIB
                long position = reader.getBaseStream().position();
                reader.getBaseStream().setPosition(position + 22);
                // The record must be at least 22 bytes long. The payload is the length minus the
                // skipped parameters.
                endRecordData = ImageUtils.readBytes(reader, recordLength - 22);
                return false;
            }
            case 523:
            case 524: {
                return true;
            }
        }
        return false;
    }

    final byte[] loadData() throws Exception {
        readRecords();
        // Null if no 3907 record was read.
        return endRecordData;
    }

    /**
     * The record loop: each WMF record starts with its size in 16-bit words (header included) and
     * its function; the reading stops at the end record (function 0), at a record that is cut or
     * too short for its header, or when handleRecord says so. The next record is found from the
     * size, however much handleRecord read.
     */
    private void readRecords() throws Exception {
        InputSource stream = decoder.getSource();
        stream.seek(decoder.getStartOffset());
        reader = new BinaryReader(stream);

        while (stream.position() + 6 <= stream.length()) {
            long start = stream.position();
            long size = (reader.readInt32() & 0xFFFFFFFFL) * 2;
            recordType = reader.readUInt16() & 0xFFFF;
            if (recordType == 0 || size < 6 || start + size > stream.length())
                break;

            recordLength = (int) (size - 6);
            if (!handleRecord())
                break;

            stream.setPosition(start + size);
        }
    }

    private final ImageDecoder decoder;
    private BinaryReader reader;
    private int recordType;
    /** The length of the current record's parameters, after its 6-byte header. */
    private int recordLength;
    private byte[] endRecordData;
}
