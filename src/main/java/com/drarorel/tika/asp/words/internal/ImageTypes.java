/*
 * Keeps three parallel arrays indexed by format key (name, written extension, content type) and
 * two reverse maps from extension and from content type back to a key, all filled once by the
 * static initializer through register. The lookup methods normalise their input and fall back to
 * key 0; the key-to-text methods check the key with isKnown and fall back to the key-0 entries.
 * Several public methods are aliases returning the same value under another name.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Locale;

/**
 * Names, file extensions and content types of the file formats, by internal format key. These are
 * the keys FileFormatUtil maps to load formats, save formats and image types. Keys 2 to 7 equal the
 * ImageType codes (EMF, WMF, PICT, JPEG, PNG, BMP), so an image type can be passed wherever a key
 * is expected; 43 is the Windows icon.
 * <p>
 * Key 0 stands for an unknown format: lookups that find nothing give 0, and key 0 has an empty
 * extension and content type.
 */
public final class ImageTypes
{
    private ImageTypes()
    {
    }

    /**
     * One past the highest key registered, 43; keys in range that are never registered, such as
     * 42, count as unknown because their NAMES entry stays null.
     */
    private static final int COUNT = 44;
    private static final String[] NAMES = new String[COUNT];
    private static final String[] EXTENSIONS = new String[COUNT];
    private static final String[] CONTENT_TYPES = new String[COUNT];
    /**
     * Both reverse maps are filled with putIfAbsent, so when several keys share an extension or
     * content type, the key registered first is the answer.
     */
    private static final HashMap<String, Integer> BY_EXTENSION = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> BY_CONTENT_TYPE = new HashMap<String, Integer>();

    // The first extension is the one written; the others are also recognised. The first key
    // registered for an extension or content type wins.
    private static void register(int key, String name, String contentType, String... extensions)
    {
        NAMES[key] = name;
        CONTENT_TYPES[key] = contentType;
        // Keys 0 and 1 pass no extension, so their written extension is empty and they add nothing
        // to BY_EXTENSION.
        EXTENSIONS[key] = extensions.length > 0 ? extensions[0] : "";
        for (String extension : extensions)
        {
            BY_EXTENSION.putIfAbsent(extension, key);
        }
        // Empty content types are not mapped, so keys 0 and 1 can never be found by content type.
        if (contentType.length() > 0)
        {
            BY_CONTENT_TYPE.putIfAbsent(contentType, key);
        }
    }

    static
    {
        register(0, "Unknown", "");
        register(1, "None", "");
        register(2, "Emf", "image/x-emf", "emf");
        register(3, "Wmf", "image/x-wmf", "wmf");
        register(4, "Pict", "image/pict", "pict", "pct");
        register(5, "Jpeg", "image/jpeg", "jpeg", "jpg", "jpe");
        register(6, "Png", "image/png", "png");
        register(7, "Bmp", "image/bmp", "bmp", "dib");
        register(8, "Tiff", "image/tiff", "tiff", "tif");
        register(9, "Gif", "image/gif", "gif");
        // Keys 10 to 12 share application/msword; key 10, registered first, owns that content
        // type, and since it has no extension, "doc" leads to 11.
        register(10, "DocPreWord60", "application/msword");
        register(11, "Doc", "application/msword", "doc");
        register(12, "Dot", "application/msword", "dot");
        register(13, "Docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        register(14, "Docm", "application/vnd.ms-word.document.macroEnabled.12", "docm");
        register(15, "Dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        register(16, "Dotm", "application/vnd.ms-word.template.macroEnabled.12", "dotm");
        register(17, "WordML", "text/xml", "xml");
        // Keys 18 to 21 reuse "xml" and "application/xml"; 17 claimed "xml" first, so
        // fromExtension("xml") gives 17, while "application/xml" maps to 18.
        register(18, "FlatOpc", "application/xml", "xml");
        register(19, "FlatOpcMacroEnabled", "application/xml", "xml");
        register(20, "FlatOpcTemplate", "application/xml", "xml");
        register(21, "FlatOpcTemplateMacroEnabled", "application/xml", "xml");
        register(22, "Odt", "application/vnd.oasis.opendocument.text", "odt");
        register(23, "Ott", "application/vnd.oasis.opendocument.text-template", "ott");
        register(24, "Rtf", "application/rtf", "rtf");
        register(25, "Html", "text/html", "html", "htm", "xhtml");
        // 26 shares "html" and "text/html" with 25, so both lookups give 25; likewise 38 loses
        // "xaml" and its content type to 37.
        register(26, "HtmlFixed", "text/html", "html");
        register(27, "Mhtml", "multipart/related", "mht", "mhtml");
        register(28, "Mobi", "application/x-mobipocket-ebook", "mobi", "azw3");
        register(29, "Chm", "application/vnd.ms-htmlhelp", "chm");
        register(30, "Epub", "application/epub+zip", "epub");
        register(31, "Text", "text/plain", "txt");
        register(32, "Markdown", "text/markdown", "md", "markdown");
        register(33, "Pdf", "application/pdf", "pdf");
        register(34, "Xps", "application/vnd.ms-xpsdocument", "xps");
        register(35, "OpenXps", "application/oxps", "oxps");
        register(36, "Svg", "image/svg+xml", "svg");
        register(37, "XamlFixed", "application/xaml+xml", "xaml");
        register(38, "XamlFlow", "application/xaml+xml", "xaml");
        register(39, "XamlFlowPack", "application/zip", "zip");
        register(40, "Ps", "application/postscript", "ps");
        register(41, "Pcl", "application/vnd.hp-pcl", "pcl");
        // Key 42 is never registered and so stays unknown.
        register(43, "Ico", "image/x-icon", "ico");
        // Other spellings met in documents and on the web.
        BY_CONTENT_TYPE.putIfAbsent("image/jpg", 5);
        // The aliases go in after every register call and with putIfAbsent, so they only add
        // spellings and never override a registered content type.
        BY_CONTENT_TYPE.putIfAbsent("image/pjpeg", 5);
        BY_CONTENT_TYPE.putIfAbsent("image/x-png", 6);
        BY_CONTENT_TYPE.putIfAbsent("image/x-ms-bmp", 7);
        BY_CONTENT_TYPE.putIfAbsent("image/emf", 2);
        BY_CONTENT_TYPE.putIfAbsent("image/wmf", 3);
        BY_CONTENT_TYPE.putIfAbsent("application/xhtml+xml", 25);
        BY_CONTENT_TYPE.putIfAbsent("message/rfc822", 27);
        BY_CONTENT_TYPE.putIfAbsent("text/rtf", 24);
        BY_CONTENT_TYPE.putIfAbsent("image/vnd.microsoft.icon", 43);
    }

    private static boolean isKnown(int key)
    {
        // Guards the array reads of the getters: negative keys, keys of 44 or more and
        // unregistered keys are all unknown.
        return key >= 0 && key < COUNT && NAMES[key] != null;
    }

    /**
     * The key of the format a file extension stands for, with or without its leading point and in
     * any case, or 0 when the extension is unknown.
     */
    public static int fromExtension(String extension)
    {
        if (extension == null)
        {
            return 0;
        }
        // All registered extensions are lower case, so lowercasing with the root locale makes the
        // lookup case-insensitive: " .JPG " becomes "jpg" and gives 5.
        String s = extension.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("."))
        {
            s = s.substring(1);
        }
        Integer key = BY_EXTENSION.get(s);
        return key == null ? 0 : key.intValue();
    }

    /**
     * The key of the format a file name, path or URL stands for by its extension, or 0. A query
     * or fragment after the name is ignored.
     */
    public static int getTypeFromExtension(String path)
    {
        if (path == null)
        {
            return 0;
        }
        String s = path;
        int end = s.length();
        // The query is cut first; a '#' moves the end only when it comes before any '?', since a
        // later one is already cut away.
        int query = s.indexOf('?');
        if (query >= 0)
        {
            end = query;
        }
        int fragment = s.indexOf('#');
        if (fragment >= 0 && fragment < end)
        {
            end = fragment;
        }
        s = s.substring(0, end);
        // A point before the last slash or backslash belongs to a directory name: "dir.v2/file"
        // gives 0, while "a/b.PNG?x=1#top" is cut to "a/b.PNG" and gives 6.
        int point = s.lastIndexOf('.');
        int separator = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        if (point < 0 || point < separator)
        {
            return 0;
        }
        return fromExtension(s.substring(point + 1));
    }

    /**
     * The key of the format a content (MIME) type stands for, or 0. Parameters after ';' and case
     * are ignored.
     */
    public static int fromContentType(String contentType)
    {
        if (contentType == null)
        {
            return 0;
        }
        String s = contentType;
        int parameters = s.indexOf(';');
        if (parameters >= 0)
        {
            s = s.substring(0, parameters);
        }
        s = s.trim().toLowerCase(Locale.ROOT);
        // A scan with equalsIgnoreCase rather than a map lookup, because some registered types
        // keep capitals, such as "application/vnd.ms-word.document.macroEnabled.12", which the
        // lowercased input would miss with get. Example: "Image/PNG; q=1" becomes "image/png" and
        // gives 6.
        for (java.util.Map.Entry<String, Integer> entry : BY_CONTENT_TYPE.entrySet())
        {
            if (entry.getKey().equalsIgnoreCase(s))
            {
                return entry.getValue().intValue();
            }
        }
        return 0;
    }

    /**
     * The file extension of the format, without the point, e.g. "png"; empty for an unknown key.
     */
    public static String toExtension(int key)
    {
        return isKnown(key) ? EXTENSIONS[key] : "";
    }

    public static String getExtension(int key)
    {
        return toExtension(key);
    }

    /**
     * The content (MIME) type of the format, e.g. "image/png"; empty for an unknown key.
     */
    public static String getMimeType(int key)
    {
        return isKnown(key) ? CONTENT_TYPES[key] : "";
    }

    public static String toMimeType(int key)
    {
        return getMimeType(key);
    }

    public static String getContentType(int key)
    {
        return getMimeType(key);
    }

    /**
     * The name of the format, e.g. "Png".
     */
    public static String toString(int key)
    {
        // Unknown keys get the name of key 0, "Unknown", not the empty string the extension and
        // content type getters give.
        return isKnown(key) ? NAMES[key] : NAMES[0];
    }

    public static String name(int key)
    {
        return toString(key);
    }

    /**
     * True for the metafile formats, EMF and WMF.
     */
    public static boolean isMetafile(int key)
    {
        return key == 2 || key == 3;
    }
}
