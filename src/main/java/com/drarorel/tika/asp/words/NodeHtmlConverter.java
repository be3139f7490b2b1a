/*
 * Renders one node of a Document as an HTML string, rejecting glossary documents and their
 * descendants. It first runs a save pre-pass over the whole document, then exports the node's
 * mapped counterpart into an in-memory buffer. That counterpart is the pre-pass replacement, or
 * the shape mapped from an OfficeMath node. Finally it decodes the buffer with the save options'
 * encoding.
 */
package com.drarorel.tika.asp.words;

final class NodeHtmlConverter implements NodeTextConverter {

	private HtmlSaveOptions saveOptions;

	NodeHtmlConverter() {
		saveOptions = HtmlSaveOptions.createWebExportOptions();
	}

	NodeHtmlConverter(HtmlSaveOptions saveOptions) {
		this.saveOptions = saveOptions;
	}

	@Override
	public final String extractText(Node target) throws Exception {
		target.getDocument();
		if (target.getNodeType() == NodeType.GLOSSARY_DOCUMENT) {
			throw new IllegalStateException("GlossaryDocument isn't supported!");
		}

		if (target.getDocument().getNodeType() == NodeType.GLOSSARY_DOCUMENT) {
			throw new IllegalStateException("Children nodes of GlossaryDocument aren't supported!");
		}

		com.drarorel.tika.asp.words.internal.InputSource stream = new com.drarorel.tika.asp.words.internal.ByteBuffer2();

		String resultedString;
		try {
			Node nodeForSave = target;
			Document document = ((Document) target.getDocument());
			IWarningCallback warningCallback = document.getWarningCallback();
			DocumentShapeState documentShapeState = new DocumentShapeState(document, stream,
					null, saveOptions);
			DocumentSaveVisitor documentSaveVisitor = new DocumentSaveVisitor();
			documentSaveVisitor.processDocument(documentShapeState);

			// If the pre-pass mapped target to another node, that node is exported; otherwise an
			// OfficeMath target may map to a shape, and anything else is exported as is.
			if (documentSaveVisitor.getNodeMap().containsKey(target)) {
				nodeForSave = documentSaveVisitor.getNodeMap().get(target);
			} else {
				OfficeMath mathNode = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(target, OfficeMath.class);
				if (mathNode != null && documentSaveVisitor.getOfficeMathToShapes().containsKey(mathNode)) {
					nodeForSave = (Node) documentSaveVisitor.getOfficeMathToShapes().get(mathNode);
				}
			}

			HtmlExportVisitor exportVisitor = new HtmlExportVisitor(document, stream, null,
					saveOptions, documentShapeState, null, null);
			exportVisitor.exportNode(nodeForSave);

			// finishProcessing runs only after export; then the warning callback captured before
			// the pre-pass is put back on the document.
			documentSaveVisitor.finishProcessing();
			document.setWarningCallback(warningCallback);
			// Rewinds the buffer so the reader starts at the first exported byte.
			stream.setPosition(0L);

			// With null save options the default encoding decodes the buffer.
			com.drarorel.tika.asp.words.internal.Encodings encoding = saveOptions != null
					? saveOptions.getEncodingHolder()
					: com.drarorel.tika.asp.words.internal.Encodings.getDefault();
			com.drarorel.tika.asp.words.internal.InputSourceReader reader = new com.drarorel.tika.asp.words.internal.InputSourceReader(stream, encoding);
			try {
				resultedString = reader.readToEnd();
			} finally {
				reader.close();
			}
		} finally {
			stream.close();
		}

		return resultedString;
	}
}
