/*
 * Holds what an exporter builds up while writing pages: fonts keyed by FontFile, images keyed by
 * their bytes, and bookmark element names. Each is memoised in a lookup map, so a repeat request
 * returns the first name. New names are numbered from the count already collected, so the first
 * font or image without its own name gets 1. Subclasses read the collections through getFonts and
 * getImages when flushResources runs, and turn names into page URIs with resolveUri; nothing
 * collected is ever removed.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the exporters that hand the fonts and images of fixed pages out as resources
 * (ResourceExporter, for XAML). A page that uses a font or an image asks for its name
 * (exportFont, exportImage): each distinct font or image is collected once, under a file name of
 * its own, and flushResources writes them all once the pages are written. Pages refer to a
 * resource by the URI the exporter returns, which is the file name under the resources folder
 * alias (resolveUri) unless a subclass chooses another one.
 */
abstract class ExporterBase
{
    /**
     * @param resourcesFolderAlias the folder the page URIs of the resources start with; null or
     *                             empty for URIs that are the bare file names
     * @param jpegQuality          the quality (0-100) JPEG images are written with
     * @param log                  where the exporter reports problems
     * @param inlineImages         whether images go into the pages rather than into resources
     */
    ExporterBase(String resourcesFolderAlias, int jpegQuality, ShapeSink log, boolean inlineImages)
    {
        this.resourcesFolderAlias = resourcesFolderAlias;
        this.jpegQuality = jpegQuality;
        this.log = log;
        this.inlineImages = inlineImages;
    }

    /** Writes the collected fonts and images. */
    abstract void flushResources() throws Exception;

    /** Whether images are written into the pages instead of as resources. */
    boolean isInlineImages()
    {
        return inlineImages;
    }

    /**
     * Collects a font and gives the file name it is written under: the font's own file name, or
     * "font" with a number when it has none. The whole font is kept, so every glyph a page uses is
     * in it.
     */
    protected String exportFont(FontFile font) throws Exception
    {
        // Cached by FontFile, so a font used on many pages is collected once; the cache relies on
        // FontFile's equals and hashCode.
        String name = fontNames.get(font);
        if (name != null)
            return name;

        name = font.getFileName();
        // A missing name, or one another font already took, falls back to a numbered name: with
        // two fonts collected, the next becomes font3.otf or font3.ttf by its type.
        if (!StringUtil2.isNotEmpty(name) || fonts.containsKey(name))
            name = MessageFormatter.format("font{0}.{1}", fonts.getCount() + 1, font.isOpenType() ? "otf" : "ttf");
        // What is stored under the name is the result of createRenderer, and getFonts hands that
        // to the writer.
        fonts.put(name, font.createRenderer(true, false, false));
        fontNames.put(font, name);
        return name;
    }

    /**
     * Collects an image and gives the file name it is written under: "image" with a number and
     * the extension of the image format. The same image data gives the same name.
     */
    protected String exportImage(byte[] bytes) throws Exception
    {
        // ByteKey lets the map match images by content, so equal byte arrays share one name and
        // one stored image.
        ByteKey key = new ByteKey(bytes);
        String name = imageNames.get(key);
        if (name != null)
            return name;

        String extension = ImageTypes.toExtension(ImageUtils.getImageType(bytes));
        // An unrecognised format is still exported, with the extension bin.
        if (!StringUtil2.isNotEmpty(extension))
            extension = "bin";
        // The number is the count plus one, so the first image becomes image1 with its format's
        // extension.
        name = MessageFormatter.format("image{0}.{1}", images.getCount() + 1, extension);
        images.add(new ExportedImage(name, bytes));
        imageNames.put(key, name);
        return name;
    }

    /** The URI pages refer to a resource file by: the file name under the resources folder alias. */
    protected final String resolveUri(String fileName)
    {
        // With no alias, the bare file name is the URI.
        if (!StringUtil2.isNotEmpty(resourcesFolderAlias))
            return fileName;
        // A trailing slash or backslash is kept, otherwise "/" is added: "res" and "res/" both
        // give "res/a.ttf".
        return resourcesFolderAlias.endsWith("/") || resourcesFolderAlias.endsWith("\\")
                ? resourcesFolderAlias + fileName
                : resourcesFolderAlias + "/" + fileName;
    }

    /**
     * The element name a bookmark is written under: a page element name may hold only letters,
     * digits and underscores and may not start with a digit, so other characters become
     * underscores and a leading digit gets an underscore before it. Different bookmarks that come
     * out alike get a number after the name.
     */
    final String resolveBookmark(String bookmarkName)
    {
        // Memoised per original name, so every reference to one bookmark gets the same element
        // name and the numbering below runs once per bookmark.
        String name = bookmarkNames.get(bookmarkName);
        if (name != null)
            return name;

        StringBuilder sb = new StringBuilder();
        // null and "" both become "_", but they are separate keys, so whichever comes second gets
        // "__1".
        String source = bookmarkName == null ? "" : bookmarkName;
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        // A leading digit stays behind the added underscore: "1 intro" becomes "_1_intro".
        if (sb.length() == 0 || Character.isDigit(sb.charAt(0)))
            sb.insert(0, '_');

        String candidate = sb.toString();
        // Suffixes count up from 1 until one is unused: after "_1_intro", "1-intro" becomes
        // "_1_intro_1". Suffixed names are recorded too, so a later bookmark that sanitises to one
        // of them is numbered in turn.
        for (int n = 1; usedBookmarkNames.contains(candidate); n++)
            candidate = sb.toString() + "_" + n;
        usedBookmarkNames.add(candidate);
        bookmarkNames.put(bookmarkName, candidate);
        return candidate;
    }

    /** The fonts collected so far, by file name, in the order they were first used. */
    final ResourceMap<FontSubset> getFonts()
    {
        // The live collection, in first-use order, as flushResources reads it.
        return fonts;
    }

    /** The images collected so far, in the order they were first used. */
    final ImageList getImages()
    {
        return images;
    }

    final String getResourcesFolderAlias()
    {
        return resourcesFolderAlias;
    }

    final int getJpegQuality()
    {
        return jpegQuality;
    }

    final ShapeSink getLog()
    {
        return log;
    }

    /** Resources by file name, in the order they were added. */
    static final class ResourceMap<T> implements Iterable<Map.Entry<String, T>>
    {
        final int getCount()
        {
            return map.size();
        }

        final boolean containsKey(String name)
        {
            return map.containsKey(name);
        }

        final T get(String name)
        {
            return map.get(name);
        }

        final void put(String name, T value)
        {
            // Putting an existing name replaces its value but keeps its position, as LinkedHashMap
            // does.
            map.put(name, value);
        }

        @Override
        public Iterator<Map.Entry<String, T>> iterator()
        {
            return map.entrySet().iterator();
        }

        private final LinkedHashMap<String, T> map = new LinkedHashMap<String, T>();
    }

    /** The collected images, in the order they were added. */
    static final class ImageList
    {
        final int getCount()
        {
            return items.size();
        }

        final ExportedImage getAt(int index)
        {
            // index runs from 0 to getCount() - 1; ArrayList throws outside that range.
            return items.get(index);
        }

        final void add(ExportedImage image)
        {
            items.add(image);
        }

        private final ArrayList<ExportedImage> items = new ArrayList<ExportedImage>();
    }

    /** One collected image: the file name it is written under and its data. */
    static final class ExportedImage
    {
        ExportedImage(String uri, byte[] imageBytes)
        {
            this.uri = uri;
            this.imageBytes = imageBytes;
        }

        /** The file name the image was exported under (the name exportImage gave). */
        final String getUri()
        {
            return uri;
        }

        final byte[] getImageBytes()
        {
            return imageBytes;
        }

        private final String uri;
        private final byte[] imageBytes;
    }

    private final String resourcesFolderAlias;
    private final int jpegQuality;
    private final ShapeSink log;
    /**
     * Only stored and reported here; exportImage collects images whether or not it is set.
     */
    private final boolean inlineImages;
    private final ResourceMap<FontSubset> fonts = new ResourceMap<FontSubset>();
    /**
     * Maps each FontFile to its chosen name; the names themselves are the keys of fonts.
     */
    private final HashMap<FontFile, String> fontNames = new HashMap<FontFile, String>();
    private final ImageList images = new ImageList();
    /**
     * The name cache by image content, while images keeps the ordered list to write.
     */
    private final HashMap<ByteKey, String> imageNames = new HashMap<ByteKey, String>();
    private final HashMap<String, String> bookmarkNames = new HashMap<String, String>();
    /**
     * Every element name handed out, suffixed ones included, so no two bookmarks share a name.
     */
    private final java.util.HashSet<String> usedBookmarkNames = new java.util.HashSet<String>();
}
