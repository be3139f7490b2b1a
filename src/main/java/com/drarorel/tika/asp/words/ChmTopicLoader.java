/*
 * Reads a whole CHM file into memory, lists its directory into a name map, and then loads its
 * topic pages one after another into the document through a single DocumentBuilder. loadTopics
 * drives everything and must run first, because readDirectory, findTopics and readFile all work on
 * the data, header and entries it fills. Every non-HTML content file is cached with the resource
 * loader before any page loads, so the HTML loader can resolve images and style sheets from the
 * file itself. The reader of the compressed section is built for the first file that needs it and
 * reused for the rest.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Loads the topics of a CHM file into a document. The file is read through its directory (the
 * ITSF header, the ITSP directory header and its PMGL listing chunks); the files of section 0 are
 * stored as they are, those of section 1 in the LZX compressed content, which is decompressed
 * frame by frame with the reset table and the LZXC control data. The topics are the HTML pages in
 * the order of the table of contents (the .hhc file), or, without one, every HTML page in the order
 * of the directory. Each topic is loaded as HTML, a page break before each one after the first;
 * the other files (images, style sheets) are offered to the HTML loader as resources by their
 * names.
 */
final class ChmTopicLoader
{
    ChmTopicLoader(InputSource storage, Document document)
    {
        this.storage = storage;
        this.document = document;
    }

    final void loadTopics(LoadOptions loadOptions) throws Exception
    {
        // Reading starts at position 0, so data holds the whole file wherever the source stood
        // before.
        storage.setPosition(0L);
        data = NodeUtils.readAllBytes(storage);
        BinaryReader reader = new BinaryReader(new ByteBuffer2(data));
        header = ChmHeader.parse(reader);
        reader.getBaseStream().setPosition(header.getContentOffset());
        ChmDirectoryHeader directory = ChmDirectoryHeader.parse(reader);
        // The listing chunks start right where the directory header ends.
        readDirectory(reader, reader.getBaseStream().position(), directory);

        // Load options of another kind are wrapped in HTML load options built from them, which
        // supply the resource callback and the web request timeout used below.
        HtmlLoadOptions htmlLoadOptions = loadOptions instanceof HtmlLoadOptions
                ? (HtmlLoadOptions) loadOptions
                : new HtmlLoadOptions(loadOptions);
        ResourceLoader resourceLoader = new ResourceLoader(htmlLoadOptions.getResourceLoadingCallback(),
                document.getWarningCallback());
        resourceLoader.setWebRequestTimeout(htmlLoadOptions.getWebRequestTimeout());

        ArrayList<ChmDirectoryEntry> topics = findTopics();
        for (ChmDirectoryEntry entry : entries.values())
        {
            if (isContentFile(entry) && !isHtml(entry.getName()))
            {
                byte[] bytes = readFile(entry);
                resourceLoader.cacheResource(entry.getName(), bytes);
                // Each resource is cached under its name both without and with a leading slash, so
                // a page may refer to it either way.
                resourceLoader.cacheResource("/" + entry.getName(), bytes);
            }
        }

        DocumentBuilder builder = new DocumentBuilder(document);
        boolean first = true;
        for (ChmDirectoryEntry topic : topics)
        {
            byte[] html = readFile(topic);
            if (!first)
                builder.insertBreak(BreakType.PAGE_BREAK);
            first = false;

            // An encoding of the load options wins; a page that names its charset is read by it;
            // any other page is read in the code page of the file's language.
            Encodings encoding = loadOptions != null ? loadOptions.getEncodingHolder() : null;
            // ISO-8859-1 maps each byte to one char, so the search for charset= sees the raw bytes
            // whatever encoding the page uses.
            if (encoding == null && !new String(html, java.nio.charset.StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).contains("charset="))
                encoding = header.getEncoding();

            HtmlFlowConverter converter = new HtmlFlowConverter(htmlLoadOptions, LoadFormat.CHM, resourceLoader);
            converter.loadIntoBuilder(new ByteBuffer2(html), encoding, builder);
        }
    }

    /**
     * Reads the entries of the listing chunks, from the first one along their links. A chunk is
     * "PMGL", the size of its free space at the end, an unknown value, the previous and the next
     * chunk (-1 for none), then its entries.
     */
    private void readDirectory(BinaryReader reader, long chunksStart, ChmDirectoryHeader directory) throws Exception
    {
        int chunkSize = directory.getChunkSize();
        // A chunk size of 0 or less gives no chunks, so the directory stays empty.
        long chunkCount = chunkSize > 0 ? (header.getContentEnd() - chunksStart) / chunkSize : 0;
        int chunk = directory.getIndexRoot();
        // The walk stops at a next link of -1 or one outside the chunk range. Counting visits
        // limits it to chunkCount steps even if the links form a cycle.
        for (long visited = 0; chunk >= 0 && chunk < chunkCount && visited < chunkCount; visited++)
        {
            long start = chunksStart + (long) chunk * chunkSize;
            reader.getBaseStream().setPosition(start);
            if (!"PMGL".equals(new String(reader.readChars(4))))
                throw new IllegalStateException("Expected a directory listing chunk 'PMGL' here but got something else.");
            int freeSpace = reader.readInt32();
            // Skips the unknown value and the link to the previous chunk; only the next link is
            // followed.
            reader.readInt32();
            reader.readInt32();
            int next = reader.readInt32();

            // Entries fill the chunk up to its free space: with chunkSize 4096 and freeSpace 100
            // they are read until 3996 bytes past the chunk start.
            long end = start + chunkSize - freeSpace;
            while (reader.getBaseStream().position() < end)
            {
                ChmDirectoryEntry entry = ChmDirectoryEntry.parse(reader);
                // Keys are lower case, so lookups ignore case; a repeated name replaces the
                // earlier entry but keeps its place in the LinkedHashMap order.
                entries.put(entry.getName().toLowerCase(Locale.ROOT), entry);
            }
            chunk = next;
        }
    }

    /**
     * The pages named by the table of contents in its order (each once), or every HTML page when
     * there is no table of contents or it names none that the file holds.
     */
    private ArrayList<ChmDirectoryEntry> findTopics() throws Exception
    {
        LinkedHashSet<ChmDirectoryEntry> topics = new LinkedHashSet<ChmDirectoryEntry>();
        for (ChmDirectoryEntry entry : entries.values())
        {
            // Only the first .hhc content file in directory order is read; the break below skips
            // any others.
            if (isContentFile(entry) && entry.getName().toLowerCase(Locale.ROOT).endsWith(".hhc"))
            {
                String contents = header.getEncoding().getString(readFile(entry));
                Matcher matcher = LOCAL_PARAM.matcher(contents);
                while (matcher.find())
                {
                    ChmDirectoryEntry topic = findEntry(matcher.group(1));
                    // Links to files the directory lacks, or to non-HTML files, are dropped, and
                    // the set keeps only the first occurrence of each page.
                    if (topic != null && isHtml(topic.getName()))
                        topics.add(topic);
                }
                break;
            }
        }

        if (topics.isEmpty())
        {
            for (ChmDirectoryEntry entry : entries.values())
            {
                if (isContentFile(entry) && isHtml(entry.getName()))
                    topics.add(entry);
            }
        }
        return new ArrayList<ChmDirectoryEntry>(topics);
    }

    /**
     * The entry a link of the table of contents names: its anchor is dropped, back slashes are
     * forward slashes, and a "file.chm::/" prefix (a link into this file) is removed.
     */
    private ChmDirectoryEntry findEntry(String link)
    {
        // Example: help.chm::/Pages\Intro.htm#top becomes help.chm::/Pages/Intro.htm#top, then
        // help.chm::/Pages/Intro.htm without the anchor, then /Pages/Intro.htm after the ::, and
        // pages/intro.htm is looked up.
        String name = link.replace('\\', '/');
        int anchor = name.indexOf('#');
        if (anchor >= 0)
            name = name.substring(0, anchor);
        int inFile = name.indexOf("::");
        if (inFile >= 0)
            name = name.substring(inFile + 2);
        while (name.startsWith("/"))
            name = name.substring(1);
        return entries.get(name.toLowerCase(Locale.ROOT));
    }

    /** A file of the help content, not one of the file's own system or storage entries. */
    private static boolean isContentFile(ChmDirectoryEntry entry)
    {
        String name = entry.getName();
        // Empty entries, directories (names with a trailing slash) and names starting with ::, #
        // or $ are excluded.
        return entry.getSize() > 0 && name.length() > 0 && !name.endsWith("/") && !name.startsWith("::")
                && !name.startsWith("#") && !name.startsWith("$");
    }

    private static boolean isHtml(String name)
    {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".htm") || lower.endsWith(".html");
    }

    /**
     * The bytes of a file: from the data of section 0, or decoded from the compressed section 1.
     */
    private byte[] readFile(ChmDirectoryEntry entry) throws Exception
    {
        // Entries with isFile set are decoded through the block reader of the compressed section.
        // The others are copied straight out of data, with their offset counted from the content
        // end.
        if (entry.isFile())
            return getBlockReader().readRange(entry);

        long start = header.getContentEnd() + entry.getOffset();
        long end = start + entry.getSize();
        // The range is checked before the int casts, so an entry that reaches past the file fails
        // with a message instead of an index error.
        if (start < 0 || end > data.length)
            throw new IllegalStateException("The CHM file entry '" + entry.getName() + "' lies outside its section.");
        return Arrays.copyOfRange(data, (int) start, (int) end);
    }

    /**
     * The reader of the compressed section 1, made on first use from the LZXC control data and the
     * reset table, which gives where each block of the content starts in the file.
     */
    private BlockReader getBlockReader() throws Exception
    {
        if (blockReader != null)
            return blockReader;

        ChmDirectoryEntry contentEntry = entries.get(CONTENT.toLowerCase(Locale.ROOT));
        ChmDirectoryEntry controlEntry = entries.get(CONTROL_DATA.toLowerCase(Locale.ROOT));
        ChmDirectoryEntry resetEntry = entries.get(RESET_TABLE.toLowerCase(Locale.ROOT));
        if (contentEntry == null || controlEntry == null || resetEntry == null)
            throw new IllegalStateException("The CHM file has no compressed content section.");

        ChmLzxcControlData control = ChmLzxcControlData.parse(readFile(controlEntry));
        // The offsets of the reset table are placed in the file using the content end and the
        // offset of the compressed content entry.
        SectionOffsets offsets = SectionOffsets.parse(readFile(resetEntry), header.getContentEnd(), contentEntry.getOffset());
        blockReader = new BlockReader(control, offsets, new BinaryReader(new ByteBuffer2(data)));
        return blockReader;
    }

    private final InputSource storage;
    private final Document document;
    private byte[] data;
    private ChmHeader header;
    private BlockReader blockReader;
    /**
     * Holds all directory entries, keyed by lower-case name, in the order the listing chunks give
     * them; the topic order falls back to this order.
     */
    private final LinkedHashMap<String, ChmDirectoryEntry> entries = new LinkedHashMap<String, ChmDirectoryEntry>();

    private static final String CONTENT = "::DataSpace/Storage/MSCompressed/Content";
    private static final String CONTROL_DATA = "::DataSpace/Storage/MSCompressed/ControlData";
    private static final String RESET_TABLE =
            "::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";
    /** The target of a topic in the table of contents: param name="Local" value="...". */
    private static final Pattern LOCAL_PARAM = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"local\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
}
