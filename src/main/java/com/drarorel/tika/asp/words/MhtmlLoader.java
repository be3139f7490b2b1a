/*
 * Turns an MHTML stream into document content. The raw bytes are read as text, parsed into a tree
 * of MIME parts, and every part that has a location has its bytes cached in a shared
 * ResourceLoader under several lookup keys. The tree is then walked and content is written through
 * one DocumentBuilder. HTML and plain-text parts inside related or alternative groups are
 * collected, and one root per group is inserted once the group ends inside a mixed parent. Parts
 * directly under a mixed parent are inserted in order, and a horizontal rule separates each
 * inserted part from the content before it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;

final class MhtmlLoader
{
    /**
     * Only the options are stored here; the builder, resource loader and converter are created per
     * call to load.
     */
    MhtmlLoader(final HtmlLoadOptions htmlLoadOptions) {
        this.imageParts = new ObjectSet<MimePart>();
        this.parts = new ArrayList<MimePart>();
        this.htmlLoadOptions = htmlLoadOptions;
    }
    
    /**
     * Every step below depends on earlier state. The resource loader must exist before the
     * converter that uses it. Images are cached by registerImages before loadPart runs, so the
     * cached bytes are already in the shared loader when HTML is converted.
     */
    final void load(final InputSource stream, final Document document) throws Exception {
        final String text = readAllText(stream);
        this.resourceLoader = new ResourceLoader(this.htmlLoadOptions.getResourceLoadingCallback(), document.getWarningCallback());
        this.resourceLoader.setWebRequestTimeout(this.htmlLoadOptions.getWebRequestTimeout());
        this.htmlConverter = new HtmlFlowConverter(this.htmlLoadOptions, 51, this.resourceLoader);
        final MimePart root = MimeParser.parse(text);
        this.builder = new DocumentBuilder(document);
        this.registerImages(root);
        this.loadPart(root);
    }
    
    /**
     * The first matching branch wins, so an HTML part is never collected as plain text or cached
     * twice as a generic resource. The last three branches read the parent's header, so they
     * expect a parent to exist. A part that matches no branch is ignored.
     */
    private void loadPart(final MimePart part) throws Exception {
        if (part.getHeader().getMultipartType() != 0) {
            this.loadMultipart(part);
        }
        else if (part.getHeader().isHtml()) {
            this.loadLinkedPart(part);
        }
        else if (part.getHeader().isPlainText() && part.getParent().getHeader().isMultipartRelated()) {
            this.collectPart(part);
        }
        else if (part.getParent().getHeader().isMultipartRelated() || part.getParent().getHeader().isMultipartAlternative()) {
            this.registerResource(part, null);
        }
        else if (part.getParent().getHeader().isMultipartMixed()) {
            this.insertPart(part);
        }
    }
    
    /**
     * Children whose headers are not valid are skipped without error.
     */
    private void loadMultipart(final MimePart part) throws Exception {
        for (final MimePart child : part.getChildren()) {
            if (child.getHeader().isValid()) {
                this.loadPart(child);
            }
        }
        // A root is chosen only when a related or alternative group ends directly under a mixed
        // parent, so nested groups add their candidates to the same pending list. Clearing the
        // list afterwards lets the next sibling group start empty.
        if (part.getParent().getHeader().isMultipartMixed() && !part.getHeader().isMultipartMixed()) {
            if (this.parts.size() == 0) {
                throw new IllegalStateException("Root resource is not found in a multipart structure.");
            }
            final MimePart rootPart = this.findRootPart(part.getHeader().getStart());
            this.parts.clear();
            // When this group has its own content location, the parent is renamed with the chosen
            // root's location, not the group's.
            if (part.getHeader().getContentLocation().length() != 0) {
                part.getParent().setName(rootPart.getHeader().getContentLocation());
            }
            if (rootPart.getHeader().isHtml()) {
                this.insertHtml(rootPart);
            }
            else if (rootPart.getHeader().isPlainText()) {
                this.insertText(rootPart);
            }
        }
    }
    
    /**
     * A match on the start parameter against Content-ID is preferred, then the first HTML
     * candidate, then the first candidate in any form. The caller has already ensured that the
     * list is not empty, so the final get cannot fail.
     */
    private MimePart findRootPart(final String startId) {
        this.parts.size();
        if (StringUtil2.isNotEmpty(startId)) {
            for (final MimePart mimePart : this.parts) {
                if (MessageFormatter.areEqual(mimePart.getHeader().getContentId(), startId)) {
                    return mimePart;
                }
            }
        }
        for (final MimePart mimePart : this.parts) {
            if (mimePart.getHeader().isHtml()) {
                return mimePart;
            }
        }
        return this.parts.get(0);
    }
    
    /**
     * Attachments are neither cached nor inserted. Any other HTML part is cached first. Under a
     * mixed parent it is inserted immediately, and under a related or alternative parent it
     * becomes a root candidate.
     */
    private void loadLinkedPart(final MimePart part) throws Exception {
        if ("attachment".equals(part.getHeader().getDisposition())) {
            return;
        }
        this.registerResource(part, null);
        final MimePart parent = part.getParent();
        // The parent takes the part's content location when the parent is mixed, or when this is
        // the first candidate of its group. This gives later relative-path keys a base.
        if ((parent.getHeader().isMultipartMixed() || this.parts.size() == 0) && part.getHeader().getContentLocation().length() != 0) {
            part.getParent().setName(part.getHeader().getContentLocation());
        }
        if (parent.getHeader().isMultipartRelated() || parent.getHeader().isMultipartAlternative()) {
            NodeUtils.addItem(this.parts, part);
        }
        if (parent.getHeader().isMultipartMixed()) {
            this.insertHtml(part);
        }
    }
    
    /**
     * Only plain text under a related parent gets here, and it is collected as a root candidate
     * unless it is an attachment.
     */
    private void collectPart(final MimePart part) {
        if ("attachment".equals(part.getHeader().getDisposition())) {
            return;
        }
        NodeUtils.addItem(this.parts, part);
    }
    
    /**
     * Runs in one pass over descendants that carry a content identifier. The map is keyed by the
     * parent's boundary, so it groups sibling parts. It holds the content location of the first
     * HTML part seen in each group. An image that comes later in the same group takes that
     * location as its name, and registerResource derives relative keys from that name.
     */
    private void registerImages(final MimePart root) throws Exception {
        final HashMap<String, String> images = new HashMap<String, String>();
        for (final MimePart mimePart : root.getDescendants()) {
            if (mimePart.getHeader().hasContentIdentifier()) {
                final MimeHeading header = mimePart.getHeader();
                final String boundary = mimePart.getParent().getHeader().getBoundary();
                if ("text/html".equals(header.getContentType()) && !MessageFormatter.isNullOrEmpty(header.getContentLocation())) {
                    if (!images.containsKey(boundary)) {
                        NodeUtils.putEntry(images, boundary, header.getContentLocation());
                    }
                }
                else {
                    if (header.isImage()) {
                        if (images.containsKey(boundary)) {
                            mimePart.setName(images.get(boundary));
                        }
                        this.registerResource(mimePart, null);
                        this.imageParts.add(mimePart);
                    }
                    // Octet-stream parts are cached only if they have a location and their bytes
                    // are recognized as an image. The buffer already read is passed on so it is
                    // not fetched again.
                    if (!header.isOctetStream() || !header.hasLocation()) {
                        continue;
                    }
                    final ByteBuffer2 buf = mimePart.getStream();
                    if (!ImageUtils.isImage(buf.toByteArray())) {
                        continue;
                    }
                    this.registerResource(mimePart, buf);
                    this.imageParts.add(mimePart);
                }
            }
        }
    }
    
    /**
     * Nothing is cached without a location or without a body. The buffer is rewound, and its
     * backing array is used directly only when its size equals the data length; otherwise a
     * trimmed copy is made. The same bytes are stored under every key HTML might use: "cid:" plus
     * the Content-ID, the content location, the location if it differs, relative forms of the
     * content location, and the file name.
     */
    private void registerResource(final MimePart part, ByteBuffer2 buf) throws Exception {
        if (!part.getHeader().hasLocation()) {
            return;
        }
        if (buf == null) {
            buf = part.getStream();
        }
        if (buf == null) {
            return;
        }
        buf.setPosition(0L);
        byte[] bytes = buf.getBuffer();
        if (bytes.length != buf.length()) {
            bytes = buf.toByteArray();
        }
        if (part.getHeader().getContentId().length() != 0) {
            this.resourceLoader.cacheResource("cid:" + part.getHeader().getContentId(), bytes);
        }
        if (part.getHeader().getContentLocation().length() != 0) {
            this.resourceLoader.cacheResource(part.getHeader().getContentLocation(), bytes);
            if (!part.getHeader().getContentLocation().equals(part.getHeader().getLocation())) {
                this.resourceLoader.cacheResource(part.getHeader().getLocation(), bytes);
            }
            if (part.getEffectiveName().length() != 0 && part.getHeader().getContentLocation().startsWith(part.getEffectiveName())) {
                int index = part.getEffectiveName().length();
                final int length = part.getHeader().getContentLocation().length();
                while (index < length && part.getHeader().getContentLocation().charAt(index) == '/') {
                    ++index;
                }
                if (index < length) {
                    final String relativePath = part.getHeader().getContentLocation().substring(index);
                    this.resourceLoader.cacheResource(relativePath, bytes);
                }
            }
            final String relativePath = getRelativePath(part.getEffectiveName(), part.getHeader().getContentLocation());
            if (StringUtil2.isNotEmpty(relativePath)) {
                this.resourceLoader.cacheResource(relativePath, bytes);
            }
        }
        if (part.getHeader().getFileName().length() != 0 && !MessageFormatter.areEqual(part.getHeader().getFileName(), part.getHeader().getContentLocation())) {
            this.resourceLoader.cacheResource(part.getHeader().getFileName(), bytes);
        }
    }
    
    private void insertPart(final MimePart part) throws Exception {
        if (!part.getParent().getHeader().isMultipartMixed()) {
            part.getParent().getHeader().isMultipartRelated();
        }
        // An octet-stream part counts as an image only if registerImages recognized its bytes
        // earlier.
        final boolean isImage = part.getHeader().isImage() || (part.getHeader().isOctetStream() && this.imageParts.contains(part));
        // An attachment is inserted only if it is an image whose bytes are recognized. Other
        // attachments are dropped.
        if ("attachment".equals(part.getHeader().getDisposition()) && (!isImage || !ImageUtils.isImage(part.getStream().toByteArray()))) {
            return;
        }
        // A non-image with an empty content type is treated as text. A non-image with any other
        // non-text type is skipped.
        if (!isImage && part.getHeader().getContentType().length() != 0 && !part.getHeader().isText()) {
            return;
        }
        if (isImage) {
            this.insertImagePart(part);
        }
        else {
            this.insertText(part);
        }
    }
    
    /**
     * Before the first inserted part nothing happens. After that, a non-empty current paragraph is
     * ended first, so the rule sits on its own line. Paragraph formatting is then cleared so the
     * next part starts unformatted.
     */
    private void insertParagraphBreak() throws Exception {
        if (this.hasContent) {
            if (this.builder.getCurrentParagraph().hasChildNodes()) {
                this.builder.insertBreakOfType(BreakType.PARAGRAPH_BREAK, false);
            }
            this.builder.insertHorizontalRule();
            this.builder.getParagraphFormat().clearFormatting();
        }
    }
    
    /**
     * A file URI base name is converted to a path before it becomes the document's base URI. If
     * the part has no body, no separator is written and hasContent is left as it was.
     */
    private void insertHtml(final MimePart part) throws Exception {
        final String baseName = part.getEffectiveName();
        if (baseName.length() != 0) {
            this.builder.getDocument().setBaseUri(StringUtil.isFileUri(baseName) ? StringUtil.toFilePath(baseName) : baseName);
        }
        final Encodings encoding = part.detectCharset();
        final ByteBuffer2 buf = part.getStream();
        if (buf != null) {
            this.insertParagraphBreak();
            this.htmlConverter.loadIntoBuilder(buf, encoding, this.builder);
            this.hasContent = true;
        }
    }
    
    /**
     * If the header charset is empty or unknown, tryGetEncoding returns null and the reader falls
     * back to its own default.
     */
    private void insertText(final MimePart part) throws Exception {
        final ByteBuffer2 buf = part.getStream();
        if (buf != null) {
            this.insertParagraphBreak();
            final Encodings encoding = TransferEncodingWriter.tryGetEncoding(part.getHeader().getCharset());
            InputSourceReader textReader;
            if (encoding != null) {
                textReader = new InputSourceReader(buf, encoding);
            }
            else {
                textReader = new InputSourceReader(buf);
            }
            this.builder.write(textReader.readToEnd());
            this.hasContent = true;
        }
    }
    
    /**
     * Bytes that are not recognized as an image produce a warning and a placeholder image instead
     * of an error. In either case the shape's paragraph alignment is set, and the part counts as
     * content.
     */
    private void insertImagePart(final MimePart part) throws Exception {
        final ByteBuffer2 buf = part.getStream();
        Shape shape;
        if (buf != null) {
            if (ImageUtils.isImage(buf.toByteArray())) {
                this.insertParagraphBreak();
                shape = this.builder.insertImageFromSource(buf);
            }
            else {
                com.drarorel.tika.asp.words.NodeUtils.warn(this.getWarningCallback(), WarningType.UNEXPECTED_CONTENT, WarningSource.HTML, "Unsupported image format.");
                this.insertParagraphBreak();
                shape = this.builder.insertImage(ImageUtils.getNoImageBytes());
            }
            shape.getParentParagraph();
            shape.getParentParagraph().getParagraphProperties().setAlignment(1);
            this.hasContent = true;
        }
    }
    
    /**
     * Reading ends as soon as read returns zero or a negative count. Because each byte becomes
     * exactly one character, no byte value is lost. The parser and the transfer decoders can later
     * turn the text back into the original bytes, and each part's charset is applied only then.
     */
    private static String readAllText(final InputSource stream) throws Exception {
        final StringBuilder sb = new StringBuilder();
        final byte[] buffer = new byte[4096];
        for (int read = stream.read(buffer, 0, 4096); read > 0; read = stream.read(buffer, 0, 4096)) {
            // each byte is mapped to one Latin-1 character
            for (int i = 0; i < read; ++i) {
                sb.append((char)(buffer[i] & 0xFF));
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns null unless both arguments are URLs and they share at least one leading segment. The
     * prefix is rebuilt from matching segments, each followed by '/', and that many characters are
     * cut from the front of location. If the prefix is not shorter than location, location is
     * returned unchanged.
     */
    private static String getRelativePath(final String baseUri, final String location) {
        if (!StringUtil.isUrl(baseUri) || !StringUtil.isUrl(location)) {
            return null;
        }
        final String[] baseParts = MessageFormatter.split(baseUri, '/');
        final String[] relParts = MessageFormatter.split(location, '/');
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < baseParts.length && i < relParts.length; ++i) {
            final String baseSegment = baseParts[i];
            final String relativeName = relParts[i];
            if (!MessageFormatter.areEqual(baseSegment, relativeName)) {
                break;
            }
            NodeUtils.appendText(sb, baseSegment);
            sb.append('/');
        }
        final String restrictedUri = sb.toString();
        if (!StringUtil2.isNotEmpty(restrictedUri)) {
            return null;
        }
        if (restrictedUri.length() < location.length()) {
            return location.substring(restrictedUri.length());
        }
        return location;
    }
    
    private IWarningCallback getWarningCallback() {
        return this.builder.getDocument().getWarningCallback();
    }
    
    /**
     * The load options are kept for the life of the loader; the builder, converter and resource
     * loader are replaced on each call to load.
     */
    private HtmlLoadOptions htmlLoadOptions;
    private DocumentBuilder builder;
    /**
     * Becomes true after the first part is inserted, and from then on insertParagraphBreak adds
     * separators.
     */
    private boolean hasContent;
    /**
     * Parts that registerImages accepted as images, consulted by insertPart for octet-stream
     * parts.
     */
    private ObjectSet<MimePart> imageParts;
    /**
     * Root candidates of the current related or alternative group, emptied once a root has been
     * inserted.
     */
    private ArrayList<MimePart> parts;
    private HtmlFlowConverter htmlConverter;
    private ResourceLoader resourceLoader;
}
