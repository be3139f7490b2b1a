package tika.words;

final class MetafileBlob extends OleObjectPayload {
    private byte[] data;

    /**
     * Skips two 32-bit fields before and two after the size. The size counts 8 bytes beyond the data, and availability is
     * checked before the bytes are read.
     */
    MetafileBlob(tika.words.internal.StreamReader reader) throws Exception {
        reader.readInt32();
        reader.readInt32();
        int size = reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        tika.words.internal.CollectionUtil.checkAvailable(reader, size - 8);
        this.data = reader.readBytes(size - 8);
    }

    MetafileBlob(byte[] bArr) {
        this.data = bArr;
    }

    @Override
    final void write(tika.words.internal.StreamWriter writer) throws Exception {
        writer.writeInt32(1281);
        writer.writeInt32(5);
        OleEmbedder.writeOptionalString(writer, "METAFILEPICT");
        writer.writeInt32(0);
        writer.writeInt32(0);
        // The size is written as data length plus 8, matching the reader. Example: 100 bytes are
        // written as 108.
        writer.writeInt32(this.data.length + 8);
        writer.writeInt32(0);
        writer.writeInt32(0);
        writer.writeBytes(this.data);
    }
}
