/*
 * Static helpers between Document and its readers and writers. They pick the load task for a load
 * format and the writer for a save format, drive page-by-page saving through the page saving
 * callback, and compute the page size and thumbnail from the first section. saveWithCallback
 * narrows the page set of the shared options for each page and puts the original back, so the
 * caller's options are unchanged after it returns or throws. evaluateXPath serves fields that read
 * text out of XML documents.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers of Document and the fields that read outside documents.
 */
final class DocumentUtil {
    private DocumentUtil() {
    }

    /**
     * Only fixed-page formats save page by page, so any other options (or none) give null.
     */
    static IPageSavingCallback getPageSavingCallback(SaveOptions options) {
        // instanceof is false for null, so missing options also give null without a separate
        // check.
        if (options instanceof FixedPageSaveOptions) {
            return ((FixedPageSaveOptions) options).getPageSavingCallback();
        }
        return null;
    }

    /**
     * The text an INCLUDETEXT \x switch selects from an XML document. The prefixes of the XPath are
     * bound by namespaceMappings, written as XML declarations, e.g. "xmlns:a='urn:a'". The nodes
     * are searched from the document element; the text of every node found is joined in document
     * order, and an XPath that finds nothing gives an empty string.
     */
    static String evaluateXPath(org.w3c.dom.Document document, String xPath, String namespaceMappings) throws Exception {
        // The declaration text is turned into a prefix-to-URI map first, because selectNodes takes
        // the map rather than the raw declarations.
        Map<String, String> namespaces = XmlMapping.parseNamespaces(namespaceMappings);
        ArrayList<org.w3c.dom.Node> nodes = XmlReaderFactory.selectNodes(document.getDocumentElement(), xPath, namespaces);
        StringBuilder sb = new StringBuilder();
        for (org.w3c.dom.Node node : nodes) {
            // getTextContent gives the text of the node's whole subtree, and nodes are joined with
            // no separator; e.g. two nodes holding "a" and "b" give "ab".
            sb.append(node.getTextContent());
        }
        return sb.toString();
    }

    /**
     * The reader of the given load format. Its decrypt() loads the document; for an encrypted
     * package isEncrypted() is true and getDataStream() gives the decrypted data to load instead.
     */
    static Encryptable createEncryptable(InputSource stream, LoadOptions loadOptions, int loadFormat,
            FileFormatInfo info, Document document) throws Exception {
        // Every case builds its reader from the same stream, options and document. The WordML, CHM
        // and ODF readers get no format info, and WordML goes through ReaderRegistry rather than a
        // constructor.
        switch (loadFormat) {
            case LoadFormat.DOC:
            case LoadFormat.DOT:
                return new DocumentLoadTask(stream, loadOptions, info, document);
            case LoadFormat.DOCX:
            case LoadFormat.DOCM:
            case LoadFormat.DOTX:
            case LoadFormat.DOTM:
            case LoadFormat.FLAT_OPC:
            case LoadFormat.FLAT_OPC_MACRO_ENABLED:
            case LoadFormat.FLAT_OPC_TEMPLATE:
            case LoadFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED:
                return new DocxLoadTask(stream, loadOptions, info, document);
            case LoadFormat.WORD_ML:
                return ReaderRegistry.createReader(stream, loadOptions, document);
            case LoadFormat.HTML:
            case LoadFormat.MHTML:
                return new HtmlLoadTask(stream, loadOptions, info, document);
            case LoadFormat.CHM:
                return new ChmDocumentLoader(stream, loadOptions, document);
            case LoadFormat.ODT:
            case LoadFormat.OTT:
                return new OdfReaderContext(stream, loadOptions, document);
            case LoadFormat.TEXT:
                return new TxtLoader(stream, loadOptions, info, document);
            case LoadFormat.MARKDOWN:
                return new DocumentConverter(stream, loadOptions, info, document);
            // Formats without a case end in UnsupportedFileFormatException, whose message names
            // the format through LoadFormat.getName.
            default:
                throw new UnsupportedFileFormatException(MessageFormatter.format(
                        "Loading {0} documents is not supported.", LoadFormat.getName(loadFormat)));
        }
    }

    /**
     * The writer of the given save format.
     */
    static SaveOptionsWriter createWriter(int saveFormat) throws UnsupportedFileFormatException {
        // Each call builds a new writer, so no writer object is shared between saves.
        switch (saveFormat) {
            case SaveFormat.DOC:
            case SaveFormat.DOT:
                return new DocumentWriter();
            case SaveFormat.DOCX:
            case SaveFormat.DOCM:
            case SaveFormat.DOTX:
            case SaveFormat.DOTM:
            case SaveFormat.FLAT_OPC:
            case SaveFormat.FLAT_OPC_MACRO_ENABLED:
            case SaveFormat.FLAT_OPC_TEMPLATE:
            case SaveFormat.FLAT_OPC_TEMPLATE_MACRO_ENABLED:
                return new DocumentSaver();
            case SaveFormat.RTF:
                return new RtfWriter();
            case SaveFormat.XPS:
            case SaveFormat.OPEN_XPS:
                return new XpsSaver();
            case SaveFormat.XAML_FIXED:
                return new XamlFixedSaver();
            case SaveFormat.SVG:
                return new SvgExporter();
            case SaveFormat.HTML_FIXED:
                return new HtmlFixedPageExporter();
            case SaveFormat.PS:
                return new PostScriptSaveTask();
            case SaveFormat.MHTML:
                return new MhtmlSaver();
            case SaveFormat.EPUB:
                return new EpubSaver();
            case SaveFormat.MARKDOWN:
                return new MarkdownVisitor();
            case SaveFormat.TIFF:
            case SaveFormat.PNG:
            case SaveFormat.BMP:
            case SaveFormat.EMF:
            case SaveFormat.JPEG:
            case SaveFormat.GIF:
                // The raster formats and EMF all share one writer type, and the format itself is
                // not passed to it here.
                return new ImageSaveHandler();
            default:
                throw new UnsupportedFileFormatException(MessageFormatter.format(
                        "Unexpected SaveFormat value {0}.", Integer.valueOf(saveFormat)));
        }
    }

    /**
     * Saves each page of the options' page set on its own: the callback gives the stream or the
     * file name of the page, and the page is saved there with the page set limited to it.
     * Returns what the last page's save returned.
     */
    static SaveOutputParameters saveWithCallback(IPageSavingCallback callback, DocumentShapeState state,
            SaveOptionsWriter writer) throws Exception {
        // The cast assumes fixed-page options; getPageSavingCallback only returns a callback for
        // those, so the two calls agree when used together.
        FixedPageSaveOptions options = (FixedPageSaveOptions) state.saveOptions;
        // The caller's page set is kept so the finally block can restore it after the loop narrows
        // it to one page per save.
        PageSet pageSet = options.getPageSet();
        SaveOutputParameters result = null;
        try {
            // The selection is iterated with the document's page count passed in, so it is bounded
            // by the pages the document has.
            for (int page : pageSet.getPageSelection().pageIterator(state.document.getPageCount())) {
                PageSavingArgs args = new PageSavingArgs();
                args.setPageIndex(page);
                // The callback sees only the page index and answers by filling in either a page
                // stream or a page file name on args.
                callback.pageSaving(args);
                // One options object serves every per-page save, so it is narrowed before each
                // save; e.g. a selection of pages 0 and 2 gives two saves, with PageSet(0) and
                // then PageSet(2).
                options.setPageSet(new PageSet(page));
                if (args.hasPageStream()) {
                    // Stream path: the writer saves into the holder's store, and flushToStream
                    // runs only after save has returned.
                    OutputHolder holder = args.toPageSaveOptions();
                    result = writer.save(new DocumentShapeState(state.document, holder.getOrCreateStore(), null, options));
                    holder.flushToStream();
                } else {
                    // File path: a file is created from the callback's name and closed in finally,
                    // even when save throws.
                    FileDictionarySource file = com.drarorel.tika.asp.words.internal.NodeUtils.createFile(args.getPageFileName());
                    try {
                        result = writer.save(new DocumentShapeState(state.document, file, args.getPageFileName(), options));
                    } finally {
                        file.close();
                    }
                }
            }
        } finally {
            // This runs on success and on failure alike, so the options always end with the
            // caller's page set.
            options.setPageSet(pageSet);
        }
        // The result is null when the selection yields no pages; otherwise only the last page's
        // parameters are returned.
        return result;
    }

    /**
     * The page size of the first section in points, packed as PageInfo reads it (width in the low
     * 32 bits).
     */
    static long computeDocumentSize(Document document) {
        // Only the first section counts, so later sections with other page sizes do not change the
        // result.
        PageSetup pageSetup = document.getFirstSection().getPageSetup();
        return PackedPoint.pack((float) pageSetup.getPageWidth(), (float) pageSetup.getPageHeight());
    }

    /**
     * Sets the Thumbnail built-in property: the first page rendered as PNG and scaled to fit the
     * thumbnail size, or, when not generated from the first page, the first image of the
     * document. A document with no image keeps its thumbnail.
     */
    static void generateThumbnail(Document document, ThumbnailGeneratingOptions options) throws Exception {
        byte[] thumbnail = null;
        if (options.getGenerateFromFirstPage()) {
            ImageSaveOptions saveOptions = new ImageSaveOptions(SaveFormat.PNG);
            saveOptions.setPageSet(new PageSet(0));
            // The page renders at 96 dpi before scaling.
            PageSetup pageSetup = document.getFirstSection().getPageSetup();
            Dimension size = options.getThumbnailSize();
            // Page points become 96-dpi pixels (×96/72), and the smaller of the two ratios keeps
            // the whole page inside the thumbnail. For example, a 612×792 pt page is 816×1056 px,
            // and a 200×200 size gives min(0.245, 0.189), so the scale is 0.189.
            float scale = (float) Math.min(size.width / (pageSetup.getPageWidth() * 96 / 72),
                    size.height / (pageSetup.getPageHeight() * 96 / 72));
            saveOptions.setScale(scale);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            document.save(stream, saveOptions);
            thumbnail = stream.toByteArray();
        } else {
            // The search is deep and in document order; the first shape with an image is taken and
            // later shapes are not examined.
            for (Object node : document.getChildNodes(NodeType.SHAPE, true)) {
                Shape shape = (Shape) node;
                if (shape.hasImage()) {
                    thumbnail = shape.getImageData().getImageBytes();
                    break;
                }
            }
        }
        if (thumbnail != null)
            document.getBuiltInDocumentProperties().setThumbnail(thumbnail);
    }
}
