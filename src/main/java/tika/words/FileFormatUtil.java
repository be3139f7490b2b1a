package tika.words;

import gti.cn.tika.words.ref.RefInt;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FormatConverter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;

import java.io.EOFException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipException;

/**
 * Maps public load, save and image-type codes to one internal format value and back, using tables
 * filled once by the static block.
 */
public class FileFormatUtil
{
    private FileFormatUtil()
    {
    }

    /// \return Detection of the file format of the input file.
    /// Typical errors of malformed input are rethrown as FileCorruptedException.
    public static FileFormatInfo detectFileFormat(String fileName) throws Exception
    {
        // Checked before opening, so a null name fails without touching the file system.
        CollectionUtil.checkNotNull(fileName, "fileName");
        OutputSink sink = CollectionUtil.openFile(fileName);
        try
        {
            return detectFormat(sink);
        }
        finally
        {
            // Runs even when detection throws, so the opened file is released on every path.
            sink.close();
        }
    }

    /// \return Detection of the file format of the input stream.
    /// Typical errors of malformed input are rethrown as FileCorruptedException.
    public static FileFormatInfo detectFileFormat(InputStream stream) throws Exception
    {
        // Unlike the file-name overload, this method does not close the stream; the caller keeps
        // ownership of it.
        return detectFormat(CharUtils.wrap(stream));
    }

    static FileFormatInfo detectFormat(OutputSink sink) throws Exception
    {
        // Checked outside the try, so a null sink surfaces as NullPointerException, not as
        // FileCorruptedException.
        if (sink == null)
        {
            throw new NullPointerException("stream");
        }
        try
        {
            FileFormatDetector detector = new FileFormatDetector();
            return detector.detect(sink, null);
        }
        catch (Exception e)
        {
            // Exceptions that toCorruptedException does not list propagate unchanged.
            throw toCorruptedException(e);
        }
    }

    /// \return Returns the matching LoadFormat value.
    /// If the specified content type does not map to a known file format, this method throws an IllegalArgumentException.
    public static int contentTypeToLoadFormat(String contentType)
    {
        int loadFormat;
        int value = FormatConverter.fromContentType(contentType);
        // 255 is the no-load-format marker of toLoadFormat; a content type resolving to internal
        // format 26 has no load code and throws.
        if ((loadFormat = toLoadFormat(value)) != 255)
            return loadFormat;
        throw new IllegalArgumentException("Cannot convert this content type to a load format.");
    }

    /// \return Returns the matching SaveFormat value.
    /// If the specified content type does not map to a known file format, this method throws an IllegalArgumentException.
    public static int contentTypeToSaveFormat(String contentType)
    {
        int saveFormat;
        int value = FormatConverter.fromContentType(contentType);
        // 0 is the no-save-format marker of toSaveFormat.
        if ((saveFormat = toSaveFormat(value)) != 0)
            return saveFormat;
        throw new IllegalArgumentException("Cannot convert this content type to a save format.");
    }

    /// \return Returns the file extension for the specified LoadFormat value.
    /// If the file format cannot be identified this method throws an IllegalArgumentException.
    public static String loadFormatToExtension(int loadFormat)
    {
        String s;
        // Load format 12 has no table entry of its own; it gets the extension of load format 10.
        if (loadFormat == 12)
        {
            loadFormat = 10;
        }

        if (StringUtil.isNotEmpty(s = FormatConverter.nameOf(toLoadFormatValue(loadFormat))))
            return new StringBuilder(".").append(s).toString();
        throw new IllegalArgumentException("Cannot convert this load format to a file extension.");
    }

    /// \return Returns the matching LoadFormat value.
    /// If the specified save format does not map to a known load format, this method throws an IllegalArgumentException.
    public static int saveFormatToLoadFormat(int saveFormat)
    {
        int loadFormat;
        // Goes save code, internal value, load code: save 10 gives internal 11 and load 10, while
        // save 45 gives internal 26, which has no load code, so this throws.
        if ((loadFormat = toLoadFormat(toSaveFormatValue(saveFormat))) != 255)
            return loadFormat;
        throw new IllegalArgumentException("Cannot convert this save format to a load format.");
    }

    /// \return Returns the matching SaveFormat value.
    /// If the specified load format does not map to a known save format, this method throws an IllegalArgumentException.
    public static int loadFormatToSaveFormat(int loadFormat)
    {
        int saveFormat;
        // Load 52 gives internal 28, registered without a save format, so this throws.
        if ((saveFormat = toSaveFormat(toLoadFormatValue(loadFormat))) != 0)
            return saveFormat;
        throw new IllegalArgumentException("Cannot convert this load format to a save format.");
    }

    /// \return Returns the file extension for the specified SaveFormat value.
    /// If the file format cannot be identified this method throws an IllegalArgumentException.
    public static String saveFormatToExtension(int saveFormat)
    {
        String s;
        if (StringUtil.isNotEmpty(s = (FormatConverter.nameOf(toSaveFormatValue(saveFormat)))))
            return new StringBuilder(".").append(s).toString();
        throw new IllegalArgumentException("Cannot convert this save format to a file extension.");
    }

    /// \return Returns the matching SaveFormat value, or 0 if the extension is not known.
    public static int extensionToSaveFormat(String extension)
    {
        if (extension == null)
        {
            throw new NullPointerException("extension");
        }
        // An unknown extension returns 0 instead of throwing, unlike the other conversions here.
        return toSaveFormat(FormatConverter.fromExtension(extension));
    }

    /// \return Returns the file extension for the specified ImageType value.
    /// For image types 0 and 1 this method throws an IllegalArgumentException.
    public static String imageTypeToExtension(int imageType)
    {
        // Rejected before lookup; 1 is also the no-image-type marker used by register.
        switch (imageType)
        {
            case 0:
            case 1:
                throw new IllegalArgumentException("Cannot convert this image type to a file extension.");
            default:
                // Image type 6 maps to internal format 6.
                return new StringBuilder(".").append(FormatConverter.nameOf(toImageTypeValue(imageType))).toString();
        }
    }

    // Wraps exceptions typical of malformed input into FileCorruptedException.
    static Exception toCorruptedException(Exception e)
    {
        // Returns rather than throws, so callers must throw the result themselves.
        if (e instanceof IllegalStateException)
            return new FileCorruptedException(e);

        if (e instanceof EOFException)
            return new FileCorruptedException(e);

        if (e instanceof IndexOutOfBoundsException)
            return new FileCorruptedException(e);

        if (e instanceof IllegalArgumentException)
            return new FileCorruptedException(e);

        if (e instanceof NullPointerException)
            return new FileCorruptedException(e);

        if (e instanceof NumberFormatException)
            return new FileCorruptedException(e);

        if (e instanceof ZipException)
            return new FileCorruptedException(e);
        // Any other exception, checked ones included, comes back as it was.
        return e;
    }

    static String formatToString(int i)
    {
        // An unknown save code becomes internal value 0 before formatting.
        return FormatConverter.toString(toSaveFormatValue(i));
    }

    static int toSaveFormat(int i)
    {
        RefInt ri = new RefInt(0);
        // The RefInt value is used only when the key was found; otherwise the 0 marker is
        // returned.
        boolean found = CollectionUtil.tryGetValue(loadToSaveFormats, i, ri);
        int value = ri.get();
        if (found)
            return value;
        return 0;
    }

    static int toImageType(int i)
    {
        RefInt ri = new RefInt(0);
        boolean found = CollectionUtil.tryGetValue(imageTypeByValue, i, ri);
        int value = ri.get();
        if (found)
            return value;
        // 1 marks no image type, the same marker register skips.
        return 1;
    }

    static boolean isKnownFormat(int i)
    {
        // Tests internal format values, not load or save codes.
        boolean known = i == 20 || i == 21 ||
                i == 22 || i == 23 || i == 24 || i == 25 || i == 26 || i == 27 || i == 31;
        return known;
    }

    private static int toLoadFormatValue(int i)
    {
        // Keyed by load code; unknown codes give 0.
        return CollectionUtil.getValueOrDefault(formatByLoadValue, i, 0);
    }

    static int toSaveFormatValue(int i)
    {
        return CollectionUtil.getValueOrDefault(formatBySaveValue, (Integer) i, 0);
    }

    private static int toImageTypeValue(int i)
    {
        return CollectionUtil.getValueOrDefault(formatByImageType, (Integer) i, 0);
    }

    private static int toLoadFormat(int i)
    {
        // Keyed by internal value; unknown values give 255.
        return CollectionUtil.getValueOrDefault(formatByContentCode, (Integer) i, 255);
    }

    // Registers the mappings of one internal format; 0, 255 and 1 mean no save format, no load format and no image type.
    private static void register(int loadFormat, int saveFormat, int code, int imageType)
    {

        // Both directions are written together, so each registered save code maps back to the
        // internal value that maps to it, as long as no save code is registered twice.
        if (saveFormat != 0)
        {
            CollectionUtil.putValue(loadToSaveFormats, loadFormat, saveFormat);
            CollectionUtil.putValue(formatBySaveValue, saveFormat, loadFormat);
        }

        if (code != 255)
        {
            // The first code registered for an internal value wins: register(11, 10, 10, 1) then
            // register(11, 0, 0, 1) leaves internal 11 mapping back to load 10, while load codes 0
            // and 10 both resolve to internal 11.
            if (!formatByContentCode.containsKey(loadFormat))
            {
                CollectionUtil.putValue(formatByContentCode, loadFormat, code);
            }
            // Always overwritten, so a later call with the same load code replaces the earlier
            // internal value.
            CollectionUtil.putValue(formatByLoadValue, code, loadFormat);
        }

        if (imageType != 1)
        {
            CollectionUtil.putValue(imageTypeByValue, loadFormat, imageType);
            CollectionUtil.putValue(formatByImageType, imageType, loadFormat);
        }
    }

    private static HashMap<Integer, Integer> formatByLoadValue = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> formatBySaveValue = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> formatByImageType = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> formatByContentCode = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> loadToSaveFormats = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> imageTypeByValue = new HashMap<Integer, Integer>();

    /**
     * Order matters: later calls overwrite earlier entries in every table except
     * formatByContentCode, where the first code per internal value is kept.
     */
    static
    {
        register(11, 10, 10, 1);
        register(11, 0, 0, 1);
        register(12, 11, 11, 1);
        register(13, 20, 20, 1);
        // Adds load code 254 as a second alias of internal 13, which still maps back to load 20.
        register(13, 0, 254, 1);
        register(14, 21, 21, 1);
        register(15, 22, 22, 1);
        register(16, 23, 23, 1);
        register(18, 24, 24, 1);
        register(19, 25, 25, 1);
        register(20, 26, 26, 1);
        register(21, 27, 27, 1);
        register(24, 30, 30, 1);
        register(17, 31, 31, 1);
        register(25, 50, 50, 1);
        register(26, 45, 255, 1);
        register(27, 51, 51, 1);
        register(28, 0, 52, 1);
        register(29, 0, 53, 1);
        register(22, 60, 60, 1);
        register(23, 61, 61, 1);
        register(33, 40, 64, 1);
        register(40, 47, 255, 1);
        register(41, 48, 255, 1);
        register(34, 41, 255, 1);
        register(35, 46, 255, 1);
        register(37, 42, 255, 1);
        register(36, 44, 255, 1);
        register(30, 52, 255, 1);
        register(31, 70, 62, 1);
        register(32, 73, 63, 1);
        register(38, 71, 255, 1);
        register(8, 100, 255, 1);
        register(9, 105, 255, 1);
        register(6, 101, 255, 6);
        register(7, 102, 255, 7);
        register(5, 104, 255, 5);
        register(4, 0, 255, 4);
        register(3, 0, 255, 3);
        register(39, 72, 255, 1);
        register(2, 103, 255, 2);
    }

}
