package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Reading helpers of the Office Drawing binary format: the record factory and the strings of
 * the hyperlink property.
 */
final class OfficeArtUtils
{
    private OfficeArtUtils()
    {
    }

    /**
     * Reads one record: its header, then its body into the record class of its type. Types that
     * have no record class of their own keep their body as raw bytes. Returns null when fewer bytes
     * than a header are left; the reader is then at the end of the stream.
     */
    static OfficeArtRecord readRecord(BinaryReader reader, IWarningCallback warningCallback) throws Exception
    {
        if (!CommonUtil.hasRemaining(reader, 8))
        {
            reader.getBaseStream().seek(0L, 2);
            return null;
        }

        EsHeader header = new EsHeader(reader);
        OfficeArtRecord record = createRecord(header.getType());
        record.readRecord(header, reader, warningCallback);
        return record;
    }

    private static OfficeArtRecord createRecord(int type)
    {
        switch (type)
        {
            case 0xF000:
                return new DrawingContainer();
            case 0xF001:
                return new BlipStoreContainer();
            case 0xF002:
                return new ShapeGroupContainer();
            case 0xF003:
                return new GroupContainerRecord();
            case 0xF004:
                return new ShapeContainerRecord();
            case 0xF005:
                return new ConnectorRuleContainer();
            case 0xF006:
                return new DrawingGroup();
            case 0xF007:
                return new BlipStoreEntry();
            case 0xF008:
                return new ShapeGroupInfo();
            case 0xF009:
                return new ShapeBoundsRecord();
            case 0xF00A:
                return new OfficeArtFspRecord();
            case 0xF00B:
                return new OptionsRecord(false);
            case 0xF122:
                return new OptionsRecord(true);
            case 0xF00D:
                return new TextIdRecord();
            case 0xF00F:
                return new ChildAnchorRecord();
            case 0xF010:
                return new TextMarginRecord();
            case 0xF011:
                return new TextBoxRecord();
            case 0xF012:
                return new ConnectorRuleRecord();
            case 0xF014:
                return new IntPairRecord();
            case 0xF017:
                return new ClientAnchorRecord();
            case 0xF11E:
                return new IntArrayRecord();
            // Blips: the type is 0xF018 plus the image format. Formats 2 to 4 are metafiles
            // (EMF, WMF, PICT), 5 to 7 bitmaps (JPEG, PNG, DIB).
            case 0xF01A:
            case 0xF01B:
            case 0xF01C:
                return new EmfBlip();
            case 0xF01D:
            case 0xF01E:
            case 0xF01F:
                return new WmfBlip();
            default:
                return new RawBytesRecord();
        }
    }

    /**
     * A hyperlink string: the count of UTF-16 characters, terminating zero included, then the
     * characters. The terminating zero is not returned.
     */
    static String readHyperlinkString(BinaryReader reader) throws Exception
    {
        int charCount = reader.readInt32();
        return trimAtZero(Encodings.getUnicode().getString(reader.readBytes(charCount * 2)));
    }

    static void writeHyperlinkString(String value, LittleEndianWriter writer) throws Exception
    {
        String text = value + '\u0000';
        writer.writeInt(text.length());
        writer.writeBytes(Encodings.getUnicode().getBytes(text));
    }

    /**
     * The URL of a URL moniker: the count of the bytes that follow, then the UTF-16 URL ended by
     * a zero. The bytes are returned as read; callers cut at the first zero.
     */
    static String readUrlMonikerString(BinaryReader reader) throws Exception
    {
        int byteCount = reader.readInt32();
        return Encodings.getUnicode().getString(reader.readBytes(byteCount));
    }

    static void writeUrlMonikerString(String value, LittleEndianWriter writer) throws Exception
    {
        byte[] bytes = Encodings.getUnicode().getBytes(value + '\u0000');
        writer.writeInt(bytes.length);
        writer.writeBytes(bytes);
    }

    /**
     * The ANSI path of a file moniker: the count of the bytes that follow, terminating zero
     * included, then the characters in the ANSI code page. The terminating zero is not returned.
     */
    static String readAnsiString(BinaryReader reader) throws Exception
    {
        int byteCount = reader.readInt32();
        return trimAtZero(Encodings.getEncoding(ANSI_CODE_PAGE).getString(reader.readBytes(byteCount)));
    }

    private static String trimAtZero(String value)
    {
        int index = value.indexOf('\u0000');
        return index >= 0 ? value.substring(0, index) : value;
    }

    private static final int ANSI_CODE_PAGE = 1252;
}
