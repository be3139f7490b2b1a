package tika.words;

import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens a CHM document.
 */
final class ChmDocumentLoader implements IResourceLoadingCallback
{
    private tika.words.internal.StreamReader reader;
    private DocumentBuilder builder;

    private LzxDecoder2 lzxDecoder;
    private long contentOffset;
    private HashMap<String, ChmDirectoryEntry> entriesByPath;
    private HashMap<String, byte[]> resourceCache;
    private tika.words.internal.UniqueSet<String> visitedTopics;
    private String currentTopicPath;
    private tika.words.internal.UniqueSet<BookmarkStart> emittedBookmarks;

    /**
     * Creates a new chm document loader.
     */
      ChmDocumentLoader(tika.words.internal.OutputSink output, Document doc) throws Exception
    {
        reader = new tika.words.internal.StreamReader(output);

        builder = new DocumentBuilder(doc);

        visitedTopics = new tika.words.internal.UniqueSet<String>();
        emittedBookmarks = new tika.words.internal.UniqueSet<BookmarkStart>();
    }

    /**
     * Loads the CHM document.
     */
      final void load(LoadOptions options) throws Exception
    {
        // Everything below depends on this header: the directory offset to seek to, and the end of
        // the directory, which is the base that every non-local entry offset is added to.
        InitialHeader chmHeader = InitialHeader.read(reader);

        reader.getPosition().seek(chmHeader.getDirectoryOffset());
        // Set before any entry data is read, because readEntryData and readResetTable both add
        // entry offsets to this value.
        contentOffset = chmHeader.getDirectoryEnd();

        // Read the catalog of files in the CHM file.
        entriesByPath = readEntries(DirectoryHeader.read(reader));

        // Prepare the LZX decoder for reading compressed files.
        initDecoder();

        // Find all HTML topics in this document.
        ArrayList<String> topicPaths = findTopics(chmHeader.getEncoding());

        // Clear the base Uri of the document while the topics are imported.
        String baseUri = builder.getDocument().getBaseUri();
        builder.getDocument().setBaseUri("");

        try
        {
            // Now load these topic files into the document using the HTML importer.
            loadTopics(topicPaths, options.getEncodingHolder());
        }
        finally
        {
            // Reset the base uri
            builder.getDocument().setBaseUri(baseUri);
        }
    }


    /**
     * Callback for resource loading.
     */
    @Override
    public final int resourceLoading(ResourceLoadingArgs args) throws Exception
    {
        // Resolve the path of the resource.
        String uri = tika.words.internal.MessageFormatter.unescapeUri(NodeUtils.resolveUri(currentTopicPath, args.getUri()));

        // Find the directory entry for the resource.
        ChmDirectoryEntry entry;
        // An empty uri is never looked up and gives no warning; a missing one warns in findEntry.
        if ((entry = findEntry(uri)) == null)
            return 1;

        // Cache loaded resources.
        if (resourceCache == null)
            resourceCache = new HashMap<String, byte[]>();

        Ref<byte[]> rawData = new Ref<byte[]>(null);
        // Keyed by the resolved, unescaped uri, so an image shared by many topics is read or
        // decompressed only once.
        boolean cacheMiss = !tika.words.internal.CollectionUtil.tryGetValue(resourceCache, uri, rawData);
        byte[] data = rawData.get();

        if (cacheMiss)
        {
            data = readEntryData(entry);
            tika.words.internal.CollectionUtil.put(resourceCache, uri, data);
        }

        args.setData(data);
        return 2;
    }


    /**
     * Prepares the CHM document loader for reading the compressed files.
     */
    private void initDecoder() throws Exception
    {
        // If any prerequisite is absent, lzxDecoder stays null and a later read of a local entry
        // throws instead of returning data.
        OffsetTable resetTable = readResetTable();
        if (resetTable == null)
            return;

        LzxControlData controlData = readLzxControl();
        if (controlData == null)
            return;

        lzxDecoder = new LzxDecoder2(controlData, resetTable, reader);
    }


    /**
     * Obtains the list of topic files distributed with the CHM document.
     */
    private ArrayList<String> findTopics(tika.words.internal.TextEncoding encoding) throws Exception
    {
        // Both names stay null unless one of the lookups below fills them.
        String defaultTopic = null, contents = null;

        ChmDirectoryEntry systemFileEntry;
        if ((systemFileEntry = findEntry("#system")) != null)
        {
            byte[] nameEntries = readEntryData(systemFileEntry);
            NameEntries nameEntryList = NameEntries.parse(nameEntries, encoding);

            defaultTopic = nameEntryList.getSecondaryName();
            contents = nameEntryList.getPrimaryName();
        }

        // If the names were not found in the #SYSTEM file, read them from the #WINDOWS and #STRINGS files.
        if (!tika.words.internal.StringUtil.isNotNullOrEmpty(defaultTopic) || !isContentsFile(contents))
        {
            ChmDirectoryEntry windowsEntry = findEntry("#windows");
            ChmDirectoryEntry stringsEntry = findEntry("#strings");

            if (windowsEntry != null && stringsEntry != null)
            {
                byte[] windowsData = readEntryData(windowsEntry);
                byte[] stringsData = readEntryData(stringsEntry);

                // Read the filenames from the entry data.
                NamePair namePair = NamePair.parse(windowsData, stringsData, encoding);

                // If we were not able to obtain a name from the #SYSTEM file, use the #WINDOWS file as backup.
                if (!tika.words.internal.StringUtil.isNotNullOrEmpty(defaultTopic))
                    defaultTopic = namePair.getSecondaryName();

                if (!isContentsFile(contents))
                    contents = namePair.getPrimaryName();
            }
        }

        // Postprocess filenames and store it in an array.
        ArrayList<String> topicPaths = new ArrayList<String>();

        // Add the default topic as first to the list of topics.
        if (tika.words.internal.StringUtil.isNotNullOrEmpty(defaultTopic))
            tika.words.internal.CollectionUtil.add(topicPaths, defaultTopic);

        // Now load the contents file. The contents file lists the other topics used in the CHM file.
        if (isContentsFile(contents))
            parseContents(contents, topicPaths, encoding);

        return topicPaths;
    }

    /**
     * Loads the Html topics and inserts it into the document.
     */
    private void loadTopics(ArrayList<String> topicPaths, tika.words.internal.TextEncoding encoding) throws Exception
    {
        // Each pass imports the queued topics, then queues any unvisited topic that their links
        // reach. This ends because targets are only queued if unvisited, and a pass that loads
        // nothing returns an empty list.
        while (true)
        {
            // Only the first pass can reach this, because later passes start only with a non-empty
            // list.
            if (topicPaths.size() == 0)
            {
                warn(16777216, "No topic files were found in the CHM document.");
                return;
            }

            // Create resource resolver for Html importer.
            ResourceResolver resourceResolver = new ResourceResolver(this, builder.getDocument().getWarningCallback());

            HtmlLoadOptions loadOptions = new HtmlLoadOptions();
            loadOptions.setTextEncoding(encoding);

            // Remember whether we are appending the first topic.
            boolean firstTopic = visitedTopics.getCount() == 0;

            // These two lists grow together, one item per imported topic, so index i in each
            // refers to the same topic; mapTopicNodes relies on that pairing.
            ArrayList<String> loadedTopicPaths = new ArrayList<String>();
            ArrayList<Node> firstTopicNodes = new ArrayList<Node>();

            // Go through all topic files in the CHM file and import them.
            for (String topicPath : topicPaths)
            {
                topicPath = tika.words.internal.FileNameUtils.resolveTopicPath("", topicPath);

                // Skip files that we've loaded already.
                if (visitedTopics.contains(topicPath))
                    continue;

                ChmDirectoryEntry topicEntry;
                // Get entry from the CHM file. Skip missing entries.
                if ((topicEntry = findEntry(topicPath)) == null)
                    continue;

                if (!(topicPath.endsWith("html") || topicPath.endsWith("htm")))
                {
                    warn(1,
                            tika.words.internal.MessageFormatter.format("The topic file '{0}' was skipped, because it is not a HTML document.", topicPath));
                    continue;
                }

                byte[] topicData = readEntryData(topicEntry);

                // Start a new paragraph for subsequent topics.
                if (!firstTopic)
                    builder.insertParagraph();

                // Remember that we have already imported this topic so we do not do it several times.
                visitedTopics.add(topicPath);
                tika.words.internal.CollectionUtil.add(loadedTopicPaths, topicPath);

                // Remember the paragraph and its previous sibling before importing.
                Paragraph topicParagraph = builder.getCurrentParagraph();
                Node previousSibling = topicParagraph.getPreviousSibling();

                // The first node of this topic.
                CompositeNode topicNode = topicParagraph;

                currentTopicPath = topicPath;
                try
                {
                    // Import the Html content of the topic file into the document (53 is the HTML input format).
                    HtmlImporter2 htmlImporter = new HtmlImporter2(loadOptions, 53, resourceResolver);
                    htmlImporter.importHtml(new tika.words.internal.ByteBuffer2(topicData), loadOptions.getEncodingHolder(), builder);
                }
                finally
                {
                    currentTopicPath = null;
                }
                // Moves to the end of the body, so the next topic is appended after everything
                // this import produced.
                builder.moveTo(builder.getCurrentParagraph().getParentSection().getBody().getLastParagraph());

                // If the remembered paragraph was removed by the import, use the current paragraph.
                if (topicParagraph.getParentNode() == null)
                {
                    topicParagraph = builder.getCurrentParagraph();
                    topicNode = topicParagraph;
                }

                // If a table (node type 5) was inserted before the paragraph, the topic starts with the table.
                if (topicParagraph.getPreviousSibling() != previousSibling &&
                        topicParagraph.getPreviousSibling() != null &&
                        topicParagraph.getPreviousSibling().getNodeType() == 5)
                {
                    Table lastTable = (Table)topicParagraph.getPreviousSibling();
                    topicParagraph = lastTable.getFirstRow().getFirstCell().getFirstParagraph();
                    // The table becomes the topic's first node, so the sibling walk in
                    // mapTopicNodes covers it as well.
                    topicNode = lastTable;
                }

                insertTopicBookmarks(topicParagraph, topicPath);

                // Store this node in a list to rebase links on it to work with the bookmark.
                tika.words.internal.CollectionUtil.add(firstTopicNodes, (Object)topicNode);

                firstTopic = false;
            }

            // Rebase bookmarks and links; topics found in the links are loaded in the next iteration.
            if ((topicPaths = mapTopicNodes(loadedTopicPaths, firstTopicNodes)).size() > 0)
            {
                continue;
            }

            break;
        }
    }

    private void insertTopicBookmarks(Paragraph paragraph, String topicPath) throws Exception
    {
        // Register the name of the anchor to be added.
        String topicName = uniqueTopicName(topicPath);

        // First insert the BookmarkEnd.
        BookmarkEnd bookmarkEnd = new BookmarkEnd(builder.getDocument(), topicName);
        // Both nodes are inserted before the current first child, so inserting the end first gives
        // start, end, then the topic content: an empty bookmark that marks the top of the topic.
        paragraph.insertBefore(bookmarkEnd, paragraph.getFirstChild());

        // Then insert the BookmarkStart.
        BookmarkStart bookmarkStart = new BookmarkStart(builder.getDocument(), topicName, 0);
        paragraph.insertBefore(bookmarkStart, paragraph.getFirstChild());

        // Store this bookmark so we don't emit it again in the rebase method.
        emittedBookmarks.add(bookmarkStart);
    }

    private ArrayList<String> mapTopicNodes(ArrayList<String> loadedTopicPaths, ArrayList<Node> firstTopicNodes) throws Exception
    {
        ArrayList<String> extraTopicPaths = new ArrayList<String>();

        // Go through all topics loaded in this iteration and do required fixups.
        for (int i = 0; i < loadedTopicPaths.size(); i++)
        {
            String topicPath = loadedTopicPaths.get(i);
            Node node = firstTopicNodes.get(i);
            // A topic's nodes run from its first node up to the first node of the next topic; the
            // last topic runs to the end of its sibling chain.
            Node endNode = (i + 1) < firstTopicNodes.size() ? (Node)firstTopicNodes.get(i + 1) : null;

            while (node != null && node != endNode)
            {
                if (node.isComposite())
                {
                    BookmarkCollection bookmarks = new BookmarkCollection(node);
                    if (bookmarks.getCount() > 0)
                        rebaseBookmarks(bookmarks, topicPath);

                    FieldCollection fields = new FieldCollection(node);
                    if (fields.getCount() > 0)
                        rebaseLinks(fields, topicPath, extraTopicPaths);
                }

                // Iterate all nodes in the document that got inserted with this topic. When we reach the root node of the
                // next topic we pretend we reached the NULL at the end of the tree.
                node = node.getNextSibling();
            }
        }

        return extraTopicPaths;
    }

    /**
     * Renames the bookmarks of a topic to unique names.
     */
    private void rebaseBookmarks(BookmarkCollection bookmarks, String topicPath) throws Exception
    {
        if (builder.getDocument().getBaseUri() == null)
            return;

        // Paths of zero or one character are left alone, and so are their bookmarks.
        if (topicPath.length() <= 1)
            return;

        for (Bookmark bookmark : bookmarks)
        {
            if (emittedBookmarks.contains(bookmark.getBookmarkStart()))
                continue;

            // Rebase bookmark names.
            bookmark.setName(uniqueBookmarkName(topicPath, bookmark.getBookmarkStart().getName()));
            emittedBookmarks.add(bookmark.getBookmarkStart());
        }
    }

    /**
     * Rebase links.
     */
    private void rebaseLinks(FieldCollection fields, String topicPath, ArrayList<String> extraTopicPaths) throws Exception
    {
        for (Field field : fields)
        {
            // 88 is the hyperlink field type.
            if (field.getType() != 88)
                continue;

            // Only field codes held in a run (node type 21) are handled.
            FieldStart fieldStart = field.getStart();
            // Only a field code held in a run right after the FieldStart is rewritten; other field
            // layouts are left unchanged.
            if (fieldStart.getRawNextSibling().getNodeType() != 21)
                continue;

            Run fieldValue = (Run)fieldStart.getRawNextSibling();
            HyperlinkField hlinkField = HyperlinkField.parse(fieldValue.getText());

            // Links without an address point to a bookmark within this topic.
            if (!tika.words.internal.StringUtil.isNotNullOrEmpty(hlinkField.getAddress()))
            {
                hlinkField.setSubAddress(uniqueBookmarkName(topicPath, hlinkField.getSubAddress()));
            }
            else
            {
                // Otherwise, this is probably a link between topics.
                String address = StyleUtils.normalizeAddress(tika.words.internal.MessageFormatter.unescapeUri(hlinkField.getAddress()));

                String target = tika.words.internal.FileNameUtils.getPath(address);
                // External and empty targets keep their address; only the text is rewritten below.
                if (tika.words.internal.StringUtil.isNotNullOrEmpty(target) && !tika.words.internal.FileNameUtils.isExternal(target))
                {
                    // Compute the full path to the topic.
                    String targetPath = NodeUtils.combinePaths(topicPath, target);
                    // Not yet visited and present in the directory; duplicates can be queued, but
                    // loadTopics skips them through visitedTopics.
                    if (entriesByPath.containsKey(targetPath) && !visitedTopics.contains(targetPath))
                    {
                        // If we have not visited the target topic already, we will do so during the next iteration.
                        if (!(targetPath.length() <= 1))
                            tika.words.internal.CollectionUtil.add(extraTopicPaths, targetPath);
                    }

                    // Linking into a specific bookmark within a page.
                    if (tika.words.internal.StringUtil.isNotNullOrEmpty(hlinkField.getSubAddress()))
                        hlinkField.setSubAddress(uniqueBookmarkName(targetPath, hlinkField.getSubAddress()));
                    else
                        hlinkField.setSubAddress(uniqueTopicName(targetPath));

                    // Page Anchor is now specified using a subAddress so we can clear the address property.
                    hlinkField.setAddress("");
                }
            }

            fieldValue.setText(hlinkField.toString());
        }
    }

    /**
     * Reads the directory entries of the CHM file.
     */
    private HashMap<String, ChmDirectoryEntry> readEntries(DirectoryHeader dirHeader) throws Exception
    {
        HashMap<String, ChmDirectoryEntry> entryList = new HashMap<String, ChmDirectoryEntry>();

        // getIndexRoot holds the ITSP field at offset 0x20, the number of the first listing chunk;
        // -1 means the directory has no listing chunks, so there is nothing to read.
        boolean readFinished = dirHeader.getIndexRoot() == -1;
        while (!readFinished)
        {
            long startPos = reader.getPosition().tell();

            String chunkType = new String(reader.readBytes(4));
            if ("PMGI".equals(chunkType))
            {
                // The 4-byte tag has already been read, so the skip is the block length minus 4.
                // The length is read as unsigned.
                reader.getPosition().seek(reader.getPosition().tell() +
                        (((long)dirHeader.getBlockLength() & 0xFFFFFFFFL) - 4L));
                continue;
            }

            if (!"PMGL".equals(chunkType))
                throw new IllegalStateException("Unknown chunk type.");

            ListingHeader listHeader = ListingHeader.read(reader);

            // Read listing entries.
            long endPos = startPos + ((long)dirHeader.getBlockLength() & 0xFFFFFFFFL) - listHeader.getFreeSpace();
            while (reader.getPosition().tell() < endPos)
            {
                ChmDirectoryEntry entry = ChmDirectoryEntry.read(reader);
                // Entries with empty names are dropped; when a name repeats, the later entry is
                // stored under it.
                if (tika.words.internal.StringUtil.isNotNullOrEmpty(entry.getName()))
                    tika.words.internal.CollectionUtil.put(entryList, entry.getName(), entry);
            }

            // A negative next-chunk number marks the last listing chunk.
            readFinished = listHeader.getNextChunk() < 0;

            // Skip free space.
            if (listHeader.getFreeSpace() > 0)
                reader.getPosition().seek(reader.getPosition().tell() + listHeader.getFreeSpace());
        }

        return entryList;
    }

    /**
     * Obtains the offset table.
     */
    private OffsetTable readResetTable() throws Exception
    {
        ChmDirectoryEntry resetTableEntry = findEntry("::dataspace/storage/mscompressed/transform/{7fc28940-9d31-11d0-9b27-00a0c91e9c7c}/instancedata/resettable");
        ChmDirectoryEntry contentEntry = findEntry("::dataspace/storage/mscompressed/content");
        ChmDirectoryEntry controlDataEntry = findEntry("::dataspace/storage/mscompressed/controldata");

        // All three entries are required, and all must be non-local, because readEntryData reads
        // non-local entries straight from the file without the decoder.
        if (resetTableEntry == null || resetTableEntry.isLocal()
                || contentEntry == null || contentEntry.isLocal()
                || controlDataEntry == null || controlDataEntry.isLocal())
        {
            return null;
        }

        byte[] rawResetTableData = readEntryData(resetTableEntry);
        if (rawResetTableData == null)
            return null;

        // Parse the reset table.
        return OffsetTable.parse(rawResetTableData, contentOffset, contentEntry.getOffset());
    }

    /**
     * Reads the lzx control data from the CHM document.
     */
    private LzxControlData readLzxControl() throws Exception
    {
        ChmDirectoryEntry controlDataEntry = findEntry("::dataspace/storage/mscompressed/controldata");
        if (controlDataEntry == null)
            return null;

        byte[] rawControlData = readEntryData(controlDataEntry);
        if (rawControlData == null)
            return null;

        // Parse the control data.
        return LzxControlData.parse(rawControlData);
    }


    /// <summary>
    /// Gets a directory entry for a given path.
    /// </summary>
    private ChmDirectoryEntry findEntry(String path)
    {
        Ref<ChmDirectoryEntry> entry = new Ref<ChmDirectoryEntry>(null);
        // An empty or null path counts as found: it returns null without a warning.
        boolean notFound = tika.words.internal.StringUtil.isNotNullOrEmpty(path) && !tika.words.internal.CollectionUtil.tryGetValue(entriesByPath, path, entry);

        ChmDirectoryEntry result = entry.get();
        if (notFound)
            warn(1, tika.words.internal.MessageFormatter.format("The file '{0}' wasn't found in the CHM document.", path));

        return result;
    }


    /// <summary>
    /// Reads the raw data for a given directory entry.
    /// </summary>
    private byte[] readEntryData(ChmDirectoryEntry entry) throws Exception
    {
        // Non-local entries sit at contentOffset plus their offset and are read as-is; local
        // entries need the decoder.
        if (!entry.isLocal())
        {
            // This is not in the compressed section. Just read the data directly.
            return readRaw(contentOffset + entry.getOffset(), entry.getLength());
        }
        else if (lzxDecoder != null)
        {
            // Use the LZX decompressor to read the file data.
            return lzxDecoder.decode(entry);
        }
        else
            throw new IllegalStateException("Found a compressed entry in an uncompressed CHM file.");
    }

    /// <summary>
    /// Reads the raw data for a given chunk.
    /// </summary>
    private byte[] readRaw(long pos, long length) throws Exception
    {
        // Blocks are read into one array, so the length must be non-negative and fit in an int.
        if (length < 0 || length > 0x7FFFFFFF)
            throw new IllegalStateException("Directory entry has invalid length.");

        reader.getPosition().seek(pos);
        return reader.readBlock((int)length);
    }

    /// <summary>
    /// Loads contents of the CHM file.
    /// </summary>
    private void parseContents(String contentsPath, ArrayList<String> topicPaths, tika.words.internal.TextEncoding textEncoding) throws Exception
    {
        if (!isContentsFile(contentsPath))
            return;

        String path = tika.words.internal.FileNameUtils.resolveFilePath("", contentsPath);
        ChmDirectoryEntry contentsEntry;
        if ((contentsEntry = findEntry(path)) == null)
            return;

        // Read the raw data for the table of contents.
        byte[] rawContents = readEntryData(contentsEntry);
        if (rawContents == null)
            return;

        // Scan the contents file for references to topic Html files.
        NodeUtils.readTopicPaths(rawContents, topicPaths, textEncoding);
    }

    /// <summary>
    /// Issued a warning using the standard warning callback.
    /// </summary>
    private void warn(int warningType, String description)
    {
        // Warnings are dropped when no callback is set.
        if (builder.getDocument().getWarningCallback() != null)
            builder.getDocument().getWarningCallback().warning(new WarningInfo(warningType, 24, description));
    }

    /// <summary>
    /// Checks whether the given path points to the contents file.
    /// </summary>
    private static boolean isContentsFile(String path)
    {
        // The match is case-sensitive: "toc.HHC" is not treated as a contents file.
        return tika.words.internal.StringUtil.isNotNullOrEmpty(path) && path.endsWith(".hhc");
    }

    /**
     * Returns the unique topic name, which is used in bookmark name.
     */
    private String uniqueTopicName(String topicPath)
    {
        Ref<String> topicName = new Ref<String>(null);
        boolean notFound = !tika.words.internal.CollectionUtil.tryGetValue(topicNames, topicPath, topicName);
        String result = topicName.get();
        if (notFound)
        {
            // Numbers follow first-request order, starting at chmtopic1; a repeated path always
            // returns its first name.
            result = "chmtopic" + tika.words.internal.NumberParser.formatNumber(topicNames.size() + 1);
            tika.words.internal.CollectionUtil.put(topicNames, topicPath, result);
        }

        return result;
    }

    private String uniqueBookmarkName(String topicPath, String bookmarkName)
    {
        String uniqueName = topicPath + "#" + bookmarkName;
        Ref<String> bookmarkRenamed = new Ref<String>(null);
        boolean notFound = !tika.words.internal.CollectionUtil.tryGetValue(bookmarkNames, uniqueName, bookmarkRenamed);
        String result = bookmarkRenamed.get();
        if (notFound)
        {
            // Numbers are shared across all topics, starting at chmbookmark1.
            result = "chmbookmark" + tika.words.internal.NumberParser.formatNumber(bookmarkNames.size() + 1);
            tika.words.internal.CollectionUtil.put(bookmarkNames, uniqueName, result);
        }

        return result;
    }

    private HashMap<String, String> topicNames = new HashMap<String, String>();
    private HashMap<String, String> bookmarkNames = new HashMap<String, String>();
}
