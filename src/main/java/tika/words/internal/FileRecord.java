package tika.words.internal;

/**
 * Base for records that are read from and written to a stream.
 */
abstract class FileRecord {
    /**
     * Reads a record from the stream.
     * @param stream The stream to read from.
     * @throws Exception IO error.
     */
    public static FileRecordData read(ReadStream stream) throws Exception {
        // The start is kept so the final seek lands past the record however many fields were read.
        long recordStart = stream.seekable().position();
        int recordId = stream.readInt();
        FileRecordData data = new FileRecordData();

        // Id 12 has four unsigned shorts. Other ids have two ints and two shorts, and all but 16
        // add six more ints.
        switch (recordId) {
            case 12:
                data.setMajorVersion(stream.readUnsignedShort() & 0xFFFF);

                data.setMinorVersion(stream.readUnsignedShort() & 0xFFFF);

                data.setFlags(stream.readUnsignedShort());

                data.setDataSize(stream.readUnsignedShort());
                break;
            default:
                data.setMajorVersion(stream.readInt());

                data.setMinorVersion(stream.readInt());

                data.setFlags(stream.readUnsignedShort());

                data.setDataSize(stream.readUnsignedShort());

                if (recordId != 16) {
                    data.setLength((int) (long) stream.readInt());
                    data.setCount(stream.readInt());
                    data.setStart(stream.readInt());
                    data.setEnd(stream.readInt());
                    data.setLimit(stream.readInt());
                    data.setMax(stream.readInt());
                }
                break;
        }
        // The id is also the record's byte length. Id 12 is 4+8 = 12 bytes, and id 16 is 4+4+4+2+2
        // = 16 bytes.
        stream.seekable().seek(recordStart + recordId);
        return data;
    }

    /**
     * Writes a record into the stream.
     * @param writer The writing TableWriter.
     * @throws Exception IO error.
     */
    public abstract void write(TableWriter writer) throws Exception;
}
