/*
 * Exposes a NodeImporter through the NodeMapper interface. The constructors build an ImportContext
 * from both documents, one with a given mode and no code map, the other with mode 0 and a code
 * map. mapNode forwards the source node, idtGen flag and listener, and the target argument is not
 * used.
 */
package com.drarorel.tika.asp.words;

final class NodeImportAdapter implements NodeMapper {
    private NodeImporter importer;

    NodeImportAdapter(DocumentBase document, DocumentBase importTarget, int mode) {
        this(document, importTarget, mode, null);
    }

    NodeImportAdapter(DocumentBase document, DocumentBase importTarget, com.drarorel.tika.asp.words.internal.CodeMap codeMap) {
        this(document, importTarget, 0, codeMap);
    }

    private NodeImportAdapter(DocumentBase document, DocumentBase importTarget, int mode, com.drarorel.tika.asp.words.internal.CodeMap codeMap) {
        ImportContext merger = new ImportContext(document, importTarget, mode, null, codeMap);
        this.importer = new NodeImporter(document, importTarget, merger);
    }

    @Override
    public final Node mapNode(Node target, Node source, boolean idtGen, NodePairListener options) {
        return this.importer.importNodeInternal(source, idtGen, options);
    }
}
