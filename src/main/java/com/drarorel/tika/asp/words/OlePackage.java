/*
 * Converts a package's display name, pickup file name, package path and optional embedded bytes to
 * and from the byte record kept as an OLE object's native data. readFrom fills the fields from
 * that record, and writeTo writes it back, using the embedded form when embedded bytes are present
 * and the linked form otherwise. When the instance wraps an OleObjectExtractor, each setter that
 * changes a value rewrites the whole record into that object's storage, so the storage follows the
 * fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 * Provides access to the properties of a non-OLE package inserted in a document.
 */
public class OlePackage
{
    private String fileName;
    private String displayName;
    /**
     * Gets or sets the pickup file name of the package.
     */
    public String getFileName() { return fileName; }

    public void setFileName(String value) throws Exception
    {
        // Null is stored as "", so after a set the getter never returns null.
        if (value == null)
            value = "";

        // Only a changed value reaches the storage rewrite; setting the same name twice writes
        // once.
        if (!value.equals(fileName))
        {
            fileName = value;
            // The file name also becomes the package path, so writeTo emits the new name in the
            // path fields too.
            packagePath = fileName;
            syncToOleObject();
        }
    }

    /**
     * @return Returns an optional display name for the package.
     */
    public String getDisplayName() { return displayName; }

    public void setDisplayName(String value) throws Exception
    {
        if (value == null)
            value = "";

        if (!value.equals(displayName))
        {
            displayName = value;
            syncToOleObject();
        }
    }

    String packagePath;
    /**
     * Null marks the package as a link (see isLink).
     */
    byte[] embeddedData;

    /**
     * Null for instances made by the no-argument constructor, which never write back to storage.
     */
    private OleObjectExtractor oleObject;

    OlePackage() { }

    OlePackage(OleObjectExtractor oleObject)
    {
        this.oleObject = oleObject;
    }

    /**
     * Reads the package properties from the specified stream.
     */
    final void readFrom(BinaryReader reader) throws Exception
    {
        int version = reader.readUInt16() & 0xFFFF;
        // Any version other than 2 returns with every field untouched.
        if (version != 2)
            return;

        displayName = readAnsiString(reader);
        fileName = readAnsiString(reader);
        // Read and discarded; only the type that follows steers the parse.
        reader.readUInt16();
        int pkgType = reader.readUInt16() & 0xFFFF;

        switch (pkgType)
        {
            case 1: // This shape contains a linked package
                // Discarded; in the linked form writeTo puts 1 here.
                reader.readUInt16();
                packagePath = readAnsiString(reader);
                embeddedData = null;
                break;

            case 3: // This shape contains an embedded package
                // Discarded; in the embedded form writeTo puts the path length plus one here.
                reader.readInt32();
                packagePath = readAnsiString(reader);
                int length = reader.readInt32();
                // A negative or too large length stops the parse with embeddedData unchanged and
                // the trailing strings unread, e.g. a length of 500 with 100 bytes left returns
                // here.
                if (length < 0 || !NodeUtils.canRead(reader, length))
                    return;
                embeddedData = reader.readBytes(length);
                break;

            default:
                // Unknown types keep the old path and data and skip the trailing strings.
                return;
        }

        readExtraStrings(reader);
    }

    /**
     * Reads additional strings from the end of an OLE 1.0 Package EMBED_1 structure.
     */
    private void readExtraStrings(BinaryReader reader) throws Exception
    {
        // Each trailing string replaces its field only when non-empty, so a record that ends early
        // keeps the ANSI values read before; the order matches what writeTo writes.
        String path = readOptionalString(reader);
        packagePath = StringUtil2.isNotEmpty(path) ? path : packagePath;

        String name1 = readOptionalString(reader);
        displayName = StringUtil2.isNotEmpty(name1) ? name1 : displayName;

        String name2 = readOptionalString(reader);
        fileName = StringUtil2.isNotEmpty(name2) ? name2 : fileName;
    }

    private static String readOptionalString(BinaryReader reader) throws Exception
    {
        if (NodeUtils.canRead(reader, 4))
        {
            int numChars = reader.readInt32();
            // The upper bound keeps numChars * 2 from overflowing; a count that fails a check has
            // still consumed its four bytes and gives "". A count of 3 needs 6 more bytes.
            if (numChars > 0 && numChars <= Integer.MAX_VALUE / 2 && NodeUtils.canRead(reader, numChars * 2))
                return readUnicodeChars(reader, numChars);
        }

        return "";
    }

    /**
     * Writes all package properties to the specified stream.
     */
    final void writeTo(LittleEndianWriter writer) throws Exception
    {
        final int OLE_ILINK = 0x0001;
        final int OLE_ISTATIC = 0x0003;

        // EMBED_1
        // Version
        writer.writeShort((short) 2);
        // Display name
        writeAnsiString(writer, displayName);
        // Pickup file name

        writeAnsiString(writer, fileName);
        // OLE_RELEASE
        writer.writeShort((short) 0);
        // An empty array takes the linked branch and is written as type 1.
        if (embeddedData != null && embeddedData.length > 0)
        {
            // Type
            writer.writeShort((short) OLE_ISTATIC);
            // Length
            writer.writeInt(packagePath.length() + 1);
            // Package path
            writeAnsiString(writer, packagePath);
            // OLE embedded data
            writer.writeInt(embeddedData.length);
            writer.writeBytes(embeddedData);

            // Unicode copies, in the order readExtraStrings reads them back.
            writeUnicodeString(writer, packagePath);
            writeUnicodeString(writer, displayName);
            writeUnicodeString(writer, fileName);
        }
        else
        {
            // Type
            writer.writeShort((short) OLE_ILINK);
            // OLEVERB_PRIMARY
            writer.writeShort((short) 1);
            // Package path
            writeAnsiString(writer, packagePath);
        }

    }

    final boolean isLink()
    {
        return embeddedData == null;
    }

    private void syncToOleObject() throws Exception
    {
        if (oleObject != null)
        {
            ByteBuffer2 package10plain = new ByteBuffer2();

            LittleEndianWriter w = new LittleEndianWriter(package10plain);
            // The whole record is built in memory first, then stored as the native data of the
            // object's storage.
            writeTo(w);

            Ole10NativeEntry entry = new Ole10NativeEntry();
            entry.setNativeData(package10plain.toByteArray());

            entry.writeToStorage(oleObject.getStorage());
        }
    }

    private static String readAnsiString(BinaryReader reader) throws Exception
    {
        StringBuilder sb = new StringBuilder();

        byte[] buffer = new byte[1];
        while (true)
        {
            // End of input ends the string like a terminator, so a truncated name comes back as
            // far as it was read.
            if (!NodeUtils.canRead(reader, 1))
                return sb.toString();

            reader.read(buffer, 0, 1);
            // Decoding one byte at a time gives exactly one char per byte.
            char[] chars = Encodings.getEncoding(1251).getString(buffer).toCharArray();
            if (chars[0] == '\0')
                return sb.toString();

            sb.append(chars[0]);
        }
    }

    private static void writeAnsiString(LittleEndianWriter writer, String value) throws Exception
    {
        // The zero byte written next is the terminator readAnsiString stops at.
        byte[] buffer = Encodings.getEncoding(1251).getBytes(value);
        writer.writeBytes(buffer);

        // End of string char
        writer.writeByte((byte) 0);
    }

    private static void writeUnicodeString(LittleEndianWriter writer, String value) throws Exception
    {
        byte[] buffer = Encodings.getUnicode().getBytes(value);
        // The prefix is the char count, not the byte count; readUnicodeChars reads two bytes per
        // char, so "ab" is written as 2 followed by four bytes.
        writer.writeInt(value.length());
        writer.writeBytes(buffer);
    }

    private static String readUnicodeChars(BinaryReader reader, int numChars) throws Exception
    {
        byte[] buffer = reader.readBytes(numChars << 1);
        return Encodings.getUnicode().getString(buffer);
    }
}
