/*
 * Renders a single document node as an HTML string. It first runs a full DocumentSaver pass over
 * the node's document into an in-memory buffer. It then maps the node to the counterpart that pass
 * produced and exports just that node with HtmlDocumentExporter into the same buffer. Finally it
 * rewinds the buffer and decodes it with the save options' encoding.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;

/**
 * Implements core logic for to convert single document node to HTML string.
 */
final class NodeHtmlExporter implements TextExtractor2{

    /**
     * Defaults to save options created by HtmlSaveOptions.createWebOptions.
     */
    NodeHtmlExporter() {
        mSaveOptions = HtmlSaveOptions.createWebOptions();
    }
    /**
     * If the options are null, extractText decodes with TextEncoding.getDefault().
     */
    NodeHtmlExporter(HtmlSaveOptions htmlSaveOptions) {
        mSaveOptions = htmlSaveOptions;
    }

    /**
     * Extracts HTML representation of the specified document node.
     *
     * @param node The node that is used to generate HTML representation.
     * @return HTML of the node.
     */
    @Override
    public final String extractText(Node node) throws Exception {
        node.getDocument();
        // 31 is the glossary document node type.
        if (node.getNodeType() == 31)
            throw new IllegalStateException("GlossaryDocument isn't supported!");

        // Also rejects any node whose owning document is a glossary document, not only the
        // glossary document itself.
        if (node.getDocument().getNodeType() == 31)
            throw new IllegalStateException("Children nodes of GlossaryDocument aren't supported!");

        OutputSink ms = new ByteBuffer2();
        try {
            node.getDocument();
            Document doc = (Document) node.getDocument();
            IWarningCallback warningCallback = doc.getWarningCallback();
            ShapeSaver shapeSaver = new ShapeSaver(doc, ms, null, mSaveOptions);
            DocumentSaver docSaver = new DocumentSaver();
            docSaver.save(shapeSaver);
            // The lookup prefers the saver's node map, then the math-shape map for OfficeMath
            // nodes, and otherwise keeps the node as given, so export targets whatever node the
            // save pass registered for it.
            node = docSaver.getNodeMap().containsKey(node) ? (Node) docSaver.getNodeMap().get(node) : ((CollectionUtil
                    .safeCast(node, OfficeMath.class) != null && docSaver.getMathShapes().containsKey(node)) ? (Node) docSaver.getMathShapes()
                    .get(node) : node);

            HtmlDocumentExporter htmlExporter = new HtmlDocumentExporter(doc, ms, null, mSaveOptions, shapeSaver, null, null);
            htmlExporter.exportNode(node);
            docSaver.finishSave();
            doc.setWarningCallback(warningCallback);
            // Rewinds to position 0 so that everything written into the buffer is read back.
            ms.setPosition(0L);
            TextEncoding encoding = this.mSaveOptions != null ? this.mSaveOptions.getEncodingHolder() : TextEncoding.getDefault();
            HtmlContentWriter content = new HtmlContentWriter(ms, encoding);
            try {
                // Both the reader and the buffer are closed in finally blocks, even when reading
                // throws.
                return content.readToEnd();
            } finally {
                content.close();
            }
        } finally {
            ms.close();
        }
    }

    private HtmlSaveOptions mSaveOptions;
}
