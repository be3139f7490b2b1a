package com.drarorel.tika.asp.words.internal;

final class ZipEndRecordReader extends ShapeProperties3 {
    public ZipEndRecordReader(ImageDecoder decoder) {
        super(decoder, new ReaderContext(null));
    }

    @Override
    protected final boolean handleRecord() throws Exception {
        switch (getRecordHeader().getType()) {
            case 3907: {
                // skip the 22-byte header and keep the rest of the record
                long position = getReader().getStream().getPosition();
                getReader().getStream().setPosition(position + 22);
                // The record must be at least 22 bytes long. The payload is the length minus the
                // skipped header.
                endRecordData = ImageUtils.readBytes(getReader(), getRecordHeader().getLength() - 22);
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
        readRecords(false, true);
        // Null if no 3907 record was read. A later 3907 record replaces earlier data.
        return endRecordData;
    }

    private byte[] endRecordData;
}
