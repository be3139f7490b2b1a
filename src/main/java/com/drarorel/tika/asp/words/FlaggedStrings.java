/*
 * Serializes a hyperlink in a fixed order: version, flags, then frame name, moniker and location,
 * each written only when its flag or link is present. The flags are computed first from the three
 * strings, so a reader can tell from them which parts follow.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * The hyperlink object of the binary field data of a HYPERLINK or reference field (the part after
 * the class id that FieldUtils.writeFieldData writes): stream version 2, the flags telling which
 * parts follow, then the target frame name, the moniker of the link (a URL moniker for an address
 * with a scheme, a file moniker for a path) and the location (the bookmark) as counted UTF-16
 * strings ended by a zero character. Empty or missing parts are left out.
 */
final class FlaggedStrings
{
    FlaggedStrings(String link, String textMark, String frameName)
    {
        this.link = link;
        this.textMark = textMark;
        this.frameName = frameName;
    }

    final void write(LittleEndianWriter writer) throws Exception
    {
        boolean hasLink = StringUtil2.isNotEmpty(link);
        boolean isUrl = hasLink && isUrl(link);
        int flags = 0;
        if (hasLink)
            flags |= HAS_MONIKER;
        // A drive path such as "C:\a.doc" fails isUrl but passes isAbsolutePath, so it is written
        // as a file moniker yet still marked absolute.
        if (isUrl || (hasLink && isAbsolutePath(link)))
            flags |= IS_ABSOLUTE;
        if (StringUtil2.isNotEmpty(textMark))
            flags |= HAS_LOCATION;
        if (StringUtil2.isNotEmpty(frameName))
            flags |= HAS_FRAME_NAME;

        writer.writeInt(2);
        writer.writeInt(flags);
        if ((flags & HAS_FRAME_NAME) != 0)
            writeString(writer, frameName);
        if (hasLink)
        {
            NamedBase moniker;
            if (isUrl)
                moniker = new StringRecord(link);
            else
            {
                LinkedStringRecord fileMoniker = new LinkedStringRecord();
                fileMoniker.setLinkPath(link);
                moniker = fileMoniker;
            }
            // The moniker's class id goes first so a reader knows which moniker data follows.
            writer.writeBytes(moniker.getClassId().toByteArray());
            moniker.writeTo(writer);
        }
        if ((flags & HAS_LOCATION) != 0)
            writeString(writer, textMark);
    }

    /**
     * A hyperlink string: its length in characters with the terminating zero, the UTF-16
     * characters and the zero.
     */
    private static void writeString(LittleEndianWriter writer, String text) throws Exception
    {
        // The count includes the terminating zero, so "ab" writes 3, then 'a', 'b' and 0 as 16-bit
        // units; characters outside the basic plane count and are written as two surrogate units
        // each.
        writer.writeInt(text.length() + 1);
        for (int i = 0; i < text.length(); i++)
            writer.writeShort(text.charAt(i));
        writer.writeShort(0);
    }

    /** An address with a scheme ("http://", "mailto:", ...) rather than a file path. */
    private static boolean isUrl(String address)
    {
        // Scheme characters may be letters, digits, '+', '-' and '.'; "mailto:a" has its colon at
        // 6 and passes, while text with no colon gives -1 and fails.
        int colon = address.indexOf(':');
        // "C:\..." has a one-letter scheme, which is a drive.
        return colon > 1 && address.substring(0, colon).chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.');
    }

    /** A path from a drive or a share root rather than relative to the document. */
    private static boolean isAbsolutePath(String path)
    {
        // A colon as second character marks a drive, and a leading double backslash marks a share
        // such as \\server\dir.
        return (path.length() > 1 && path.charAt(1) == ':') || path.startsWith("\\\\");
    }

    private static final int HAS_MONIKER = 0x1;
    private static final int IS_ABSOLUTE = 0x2;
    private static final int HAS_LOCATION = 0x8;
    private static final int HAS_FRAME_NAME = 0x80;

    private final String link;
    private final String textMark;
    private final String frameName;
}
