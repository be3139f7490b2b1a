/*
 * Loads a MIME web archive into a Document. The raw input is read as text, parsed into a tree of
 * MimePart nodes, and walked twice. The first pass, collectResources, caches image payloads in a
 * ResourceResolver under every key the HTML may use for them. The second pass, dispatchNode,
 * recurses through the multiparts: it converts HTML roots with HtmlImporter2 and writes text and
 * images through one shared DocumentBuilder. Parts that are candidates for the root of a signed or
 * alternative multipart wait in rootCandidates until their enclosing block is finished, and then a
 * single one is rendered.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FileNameUtils;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.UniqueSet;

import java.util.ArrayList;
import java.util.HashMap;

final class HtmlImporter
{

    HtmlImporter ( HtmlLoadOptions options )
    {
        this.options = options;
    }

    /**
     * HtmlImporter2 gets the same resourceStore, so collectResources must run before dispatchNode;
     * otherwise the cached payloads would not be there when an HTML root is converted.
     */
    final void load ( OutputSink input, Document document )
        throws Exception
        {
            // Bytes map one-to-one onto chars, so MimeParser sees the raw bytes, and charset
            // decoding is left to each part.
            String html = readAllText(input);
            resourceStore = new ResourceResolver(options.getResourceLoadingCallback(), document.getWarningCallback());
            resourceStore.setWebRequestTimeout(options.getWebRequestTimeout());
            htmlVisitor = new HtmlImporter2(options, 51, resourceStore);
            MimePart root = MimeParser.parse(html);
            builder = new DocumentBuilder(document);
            collectResources(root);
            dispatchNode(root);
        }

    /**
     * Checks run in this order: multipart, HTML, plain text under signed, any part under signed or
     * alternative, then any part under mixed. For example, a text/plain part inside
     * multipart/alternative is not HTML and its parent is not signed, so it is only cached. A part
     * whose parent is some other kind of multipart gets nothing here.
     */
    private void dispatchNode(MimePart node) throws Exception {
        if (node.getHeader().getMultipartKind() != 0)
        {
            processMultipart(node);
            return;
        }

        if (node.getHeader().isHtml())
        {
            processHtmlNode(node);
            return;
        }

        if (node.getHeader().isPlainText() &&
                node.getParent().getHeader().isMultipartSigned())
        {
            processAttachment(node);
            return;
        }

        if (node.getParent().getHeader().isMultipartSigned() ||
                node.getParent().getHeader().isMultipartAlternative())
        {
            registerResource(node, null);
            return;
        }

        if (node.getParent().getHeader().isMultipartMixed())
        {
            processNode(node);
        }
    }

    /**
     * Children whose headers are invalid are skipped.
     */
    private void processMultipart(MimePart part)
        throws Exception
        {
            for (MimePart child : part.getChildren()) {
                if (child.getHeader().isValid()) {
                    dispatchNode(child);
                }
            }

            // A non-mixed block that sits directly in a mixed multipart resolves its root here,
            // after all its children have added their candidates.
            if (part.getParent().getHeader().isMultipartMixed() && !part.getHeader().isMultipartMixed()) {
                if (rootCandidates.size() == 0) {
                    throw new IllegalStateException("Root resource is not found in a multipart structure.");
                } else {
                    MimePart root = findRootNode(part.getHeader().getRelatedStart());
                    // Clearing the list lets the next sibling block start collecting with no
                    // leftover candidates.
                    rootCandidates.clear();
                    if (part.getHeader().getName().length() != 0) {
                        // When this block carries a name, the enclosing mixed part is renamed
                        // after the chosen root.
                        part.getParent().setName(root.getHeader().getName());
                    }

                    if (root.getHeader().isHtml()) {
                        processRoot(root);
                    } else if (root.getHeader().isPlainText()) {
                        insertEmbedded(root);
                    }

                }
            }
        }

    /**
     * Candidates are tried in order of preference: a content ID matching the start parameter, then
     * the first HTML candidate, then the first candidate of any kind. For example, with
     * [text/plain, text/html] and no start ID, the HTML part is returned. The caller only calls
     * this on a non-empty list, so get(0) is always valid.
     */
    private MimePart findRootNode(String startId) {
        rootCandidates.size();
        if (StringUtil.isNotNullOrEmpty(startId)) {
            for (MimePart candidate : rootCandidates) {
                if (MessageFormatter.areEqual(candidate.getHeader().getContentId(), startId)) {
                    return candidate;
                }
            }
        }

        for (MimePart candidate : rootCandidates) {
            if (candidate.getHeader().isHtml()) {
                return candidate;
            }
        }

        return (MimePart) rootCandidates.get(0);
    }

    /**
     * An HTML part that is an attachment is neither cached nor rendered. Under a mixed parent the
     * part is rendered at once. Under a signed or alternative parent it is deferred as a root
     * candidate.
     */
    private void processHtmlNode(MimePart part) throws Exception {
        if ("attachment".equals(part.getHeader().getDisposition()))
        {
            return;
        }

        registerResource(part, null);
        MimePart parent = part.getParent();
        // The parent takes this part's name when the parent is mixed or when no candidate has been
        // collected yet.
        if ((parent.getHeader().isMultipartMixed() || rootCandidates.size() == 0) &&
                part.getHeader().getName().length() != 0)
        {
            part.getParent().setName(part.getHeader().getName());
        }

        if (parent.getHeader().isMultipartSigned() ||
                parent.getHeader().isMultipartAlternative())
        {
            CollectionUtil.add(rootCandidates, part);
        }

        if (parent.getHeader().isMultipartMixed())
        {
            processRoot(part);
        }
    }

    /**
     * A plain-text part in a signed multipart becomes a candidate root unless it is an attachment.
     */
    private void processAttachment ( MimePart part )
        {
            if ("attachment".equals(part.getHeader().getDisposition()))
            {
                return;
            }

            CollectionUtil.add(rootCandidates, part);
        }

    /**
     * Only parts that have a content ID or a name are looked at. For each parent boundary, the
     * first named text/html part is recorded. A later image under the same boundary is given that
     * name through setName, so the HTML part must come earlier in descendant order.
     */
    private void collectResources ( MimePart node )
        throws Exception
        {
            HashMap namesByBoundary;
            namesByBoundary = new HashMap();
            MimePart[] parts;

            int count = (parts = node.getDescendants()).length;
            for (int i = 0; i < count; ++i) {
                MimePart part;
                if ((part = parts[i]).getHeader().hasContentIdOrName()) {
                    MimeHeading header = part.getHeader();
                    String boundary = part.getParent().getHeader().getBoundary();
                    if ("text/html".equals(header.getContentType()) &&
                            !MessageFormatter.isNullOrEmpty(header.getName())) {
                        if (!namesByBoundary.containsKey(boundary)) {
                            CollectionUtil.put(namesByBoundary, boundary, header.getName());
                        }
                    } else {
                        if (header.isImage()) {
                            if (namesByBoundary.containsKey(boundary)) {
                                String name = (String) namesByBoundary.get(boundary);
                                part.setName(name);
                            }

                            registerResource(part, null);
                            imageNodes.add(part);
                        }

                        ByteBuffer2 data;
                        // An octet-stream whose decoded data is a supported image is cached with
                        // the bytes already decoded. It is also added to imageNodes so that
                        // processNode treats it as an image.
                        if (header.isOctetStream() && header.hasNameOrLocation() &&
                                NodeUtils.isSupportedImage(data = part.toDocument())) {
                            registerResource(part, data);
                            imageNodes.add(part);
                        }
                    }
                }
            }
        }

    /**
     * One payload is cached under several keys: "cid:" plus the content ID, the name, the raw name
     * if it differs, the name minus the effective-name prefix and any slashes after it, the path
     * relative to the effective name, and the location if it differs from the name. A part with
     * neither a name nor a location, or with no decoded data, is skipped.
     */
    private void registerResource ( MimePart part, ByteBuffer2 data )
        throws Exception
        {
            if (!part.getHeader().hasNameOrLocation())
            {
                return;
            }

            ByteBuffer2 buffer;
            if ((buffer = data != null ? data : part.toDocument()) == null)
            {
                return;
            }

            // The buffer is rewound before its contents are read.
            buffer.setPosition(0L);
            byte[] bytes;

            // When the backing array's length differs from the data length, toArray is used, so
            // the cached bytes match the payload length exactly.
            if ((bytes = buffer.getBuffer()).length != buffer.getLength())
            {
                bytes = buffer.toArray();
            }

            String subPath;
            String relative;
            if (part.getHeader().getContentId().length() != 0)
            {
                resourceStore.cacheData("cid:" + part.getHeader().getContentId(), bytes);
            }

            if (part.getHeader().getName().length() != 0)
            {
                resourceStore.cacheData(part.getHeader().getName(), bytes);
                if (!part.getHeader().getName().equals(part.getHeader().getRawName()))
                {
                    resourceStore.cacheData(part.getHeader().getRawName(), bytes);
                }

                if (part.getEffectiveName().length() != 0 &&
                        part.getHeader().getName().startsWith(part.getEffectiveName()))
                {
                    // Example: effective name "a.htm" and name "a.htm//img.png" give index 5; the
                    // two slashes are skipped, and the key becomes "img.png".
                    int index = part.getEffectiveName().length();
                    int nameLength = part.getHeader().getName().length();
                    while (index < nameLength && part.getHeader().getName().charAt(index) == '/')
                    {
                        ++index;
                    }

                    if (index < nameLength)
                    {
                        subPath = part.getHeader().getName().substring(index);
                        resourceStore.cacheData(subPath, bytes);
                    }
                }

                if (StringUtil.isNotNullOrEmpty(relative = relativePath(part.getEffectiveName(), part.getHeader().getName())))
                {
                    resourceStore.cacheData(relative, bytes);
                }
            }

            if (part.getHeader().getLocation().length() != 0 &&
                    !MessageFormatter.areEqual(part.getHeader().getLocation(), part.getHeader().getName()))
            {
                resourceStore.cacheData(part.getHeader().getLocation(), bytes);
            }
        }

    /**
     * Handles parts directly under a mixed multipart. A part counts as an image if its type is an
     * image or if collectResources put it in imageNodes. An attachment is dropped unless it is an
     * image whose data is recognized.
     */
    private void processNode(MimePart node) throws Exception {
        if (!node.getParent().getHeader().isMultipartMixed())
        {
            node.getParent().getHeader().isMultipartSigned();
        }

        boolean isImage = node.getHeader().isImage() ||
                node.getHeader().isOctetStream() && imageNodes.contains(node);
        if ("attachment".equals(node.getHeader().getDisposition()) && (!isImage || !NodeUtils.isRecognizedImage(node.toDocument())))
        {
            return;
        }

        // A non-image part with an empty content type is still written as text; one with any other
        // non-text type is dropped.
        if (!isImage && node.getHeader().getContentType().length() != 0 && !node.getHeader().isText())
        {
            return;
        }

        if (isImage)
        {
            insertImage(node);
        }
        else
        {
            insertEmbedded(node);
        }
    }

    // separates consecutive parts with a horizontal rule
    private void startBlock() throws Exception {
        // No rule comes before the first block, because hasContent becomes true only after
        // something has been written.
        if (hasContent)
        {
            if (builder.getCurrentParagraph().hasChildNodes())
            {
                builder.zzc(0, false);
            }

            builder.insertHorizontalRule();
            // Paragraph formatting is cleared after the rule, so the next block starts from
            // default formatting.
            builder.getParagraphFormat().clearFormatting();
        }
    }

    /**
     * The root's effective name becomes the document's base URI, and a file URI is turned into a
     * local path first. If the part decodes to no data, nothing is written and hasContent stays
     * unchanged.
     */
    private void processRoot(MimePart root) throws Exception {
        String baseUri;
        if ((baseUri = root.getEffectiveName()).length() != 0)
        {
            builder.getDocument().setBaseUri(
                    FileNameUtils.isFileUri(baseUri)
                            ? FileNameUtils.toLocalPath(baseUri)
                            : baseUri);
        }

        TextEncoding encoding = root.getCharset();
        ByteBuffer2 content;
        if ((content = root.toDocument()) != null)
        {
            startBlock();
            htmlVisitor.convertInto(content, encoding, builder);
            hasContent = true;
        }
    }

    /**
     * The part is written as plain text. The header charset is used when TextEncoding recognizes
     * it; otherwise HtmlContentWriter's own default applies. parseEncoding returns null for an
     * empty or unknown name.
     */
    private void insertEmbedded(MimePart mimePart) throws Exception {
        ByteBuffer2 content;
        if ((content = mimePart.toDocument()) != null) {
            startBlock();
            TextEncoding enc;
            HtmlContentWriter contentWriter;
            if ((enc = TransferDecoder.parseEncoding(mimePart.getHeader().getCharset())) != null)

                contentWriter = new HtmlContentWriter(content, enc);

            else
                contentWriter = new HtmlContentWriter(content);

            builder.write(contentWriter.readToEnd());
            hasContent = true;
        }
    }

    /**
     * A supported image is inserted from its bytes. Any other image raises a warning and inserts a
     * placeholder instead. Both kinds get the same paragraph alignment.
     */
    private void insertImage(MimePart mimePart) throws Exception {
        ByteBuffer2 content;
        if ((content = mimePart.toDocument()) != null) {
            Shape image;
            if (NodeUtils.isSupportedImage(content))
            {
                startBlock();
                image = builder.zzZJ(content);
            }
            else {
                NodeUtils.warn(getWarningCallback(), 16777216, 16, "Unsupported image format.");
                startBlock();
                image = builder.insertImage(EndRecordLocator.getPlaceholderImage());
            }

            image.getParentParagraph();
            image.getParentParagraph().zz6J().setAlignment(1);
            hasContent = true;
        }
    }

    // each byte is taken as one character
    private static String readAllText ( OutputSink input )
        throws Exception
        {
            StringBuilder sb;
            sb = new StringBuilder();
            byte[] buffer;
            int count;
            int bufferSize = count = (buffer = new byte[4096]).length;

            // Input is read in 4096-byte chunks until read returns zero or less.
            for (count = input.read(buffer, 0, count); count > 0; count = input.read(buffer, 0, bufferSize)) {
                for (int i = 0; i < count; ++i) {
                    char c = (char) (buffer[i] & 255);
                    sb.append(c);
                }
            }

            return sb.toString();
        }

    private static String relativePath ( String basePath, String path )
    {
        if (FileNameUtils.isUri(basePath) &&
                FileNameUtils.isUri(path))
        {
            String[] baseParts = MessageFormatter.split(basePath, '/');
            String[] pathParts = MessageFormatter.split(path, '/');

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < baseParts.length && i < pathParts.length &&
                    MessageFormatter.areEqual(baseParts[i], pathParts[i]); ++i) {
                CollectionUtil.append(builder, baseParts[i]);
                builder.append('/');
            }

            String prefix;
            if (!StringUtil.isNotNullOrEmpty(prefix = builder.toString()))
            {
                return null;
            }
            else
            {
                if (prefix.length() < path.length())
                {
                    return path.substring(prefix.length());
                }
                else
                {
                    return path;
                }

            }
        } else {
            return null;
        }
    }

    private IWarningCallback getWarningCallback()
    {
        return builder.getDocument().getWarningCallback();
    }

    private HtmlLoadOptions options;
    private DocumentBuilder builder;
    private boolean hasContent;
    private HtmlImporter2 htmlVisitor;
    private ResourceResolver resourceStore;

    /**
     * These are the parts that processNode treats as images, including octet-streams recognized by
     * their data.
     */
    private UniqueSet<MimePart> imageNodes = new UniqueSet<>();
    /**
     * Emptied each time processMultipart picks a root.
     */
    private ArrayList<MimePart> rootCandidates = new ArrayList<>();
}
