/*
 * Consumes a header from the stream: a 16-byte identifier, two skipped blocks, padding, then a
 * byte run passed to the text encoding session.
 */
package tika.words;

final class FileHeader
{
    static FileHeader readHeader(tika.words.internal.StreamReader reader) throws Exception
    {
        byte[] guid = reader.readBytes(0x10);

        tika.words.internal.BinaryAttrValue stringId = new tika.words.internal.BinaryAttrValue(guid);
        FileHeader header = new FileHeader();

        reader.readByte();
        reader.skipBlock();
        reader.readByte();
        reader.skipBlock();
        reader.skipPadding();

        // Masking the length byte makes it unsigned, so 0xC8 reads 200 bytes.
        tika.words.internal.TextEncoding.getSession().apply(
            reader.readBytes((int) reader.readByte() & 0xff));

        return header;
    }

}
