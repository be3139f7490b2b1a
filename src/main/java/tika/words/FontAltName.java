/*
 * Reads and writes one alternate font name record: two 16-bit lengths, then a panose byte block
 * and a name string in the given code page.
 */
package tika.words;

final class FontAltName
{
    FontAltName(tika.words.internal.StreamReader reader, int codePage) throws
    Exception
{
    short cbTLen = reader.readShort();
    short cbTD = reader.readShort();

    this.panose = reader.readBytes(cbTLen);

    this.name = NodeUtils.readString(reader, cbTD, codePage);
}

final void write(tika.words.internal.StreamWriter writer, int codePage) throws
    Exception
{
    writer.writeShort((short)panose.length);
    // Writes the name length plus one, which is the count the constructor reads back as cbTD.
    writer.writeShort((short)(name.length() + 1));

    writer.writeBytes(panose);

    NodeUtils.writeString(writer, name, codePage, false);
}

private String name;
private byte[] panose;
}
