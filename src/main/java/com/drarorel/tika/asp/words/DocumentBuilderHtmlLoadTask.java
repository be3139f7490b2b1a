/*
 * Inserts an HTML fragment read from a path into the builder's document when decrypt runs. The
 * Encryptable contract is otherwise met trivially: it always reports not encrypted and returns no
 * data stream.
 */
package com.drarorel.tika.asp.words;

final class DocumentBuilderHtmlLoadTask implements Encryptable {
	DocumentBuilderHtmlLoadTask(String inputPath, FlagState pageOptions, DocumentBuilder builder) {
		// Null page options fall back to a fresh FlagState, so the converter never receives null.
		this.pageOptions = pageOptions != null ? pageOptions : new FlagState();
		this.inputPath = inputPath;
		this.builder = builder;
	}

	private FlagState pageOptions;
	private String inputPath;
	private DocumentBuilder builder;

	@Override
	public final void decrypt() throws Exception {
		Document doc = builder.getDocument();
		// Resource loading and warnings go through the callbacks of the builder's document.
		ResourceLoader resourceLoader = new ResourceLoader(doc.getResourceLoadingCallback(),
				doc.getWarningCallback());
		HtmlFlowConverter newConverter = new HtmlFlowConverter(new HtmlLoadOptions(), 50, resourceLoader);
		newConverter.insertHtmlFragment(inputPath, builder, pageOptions);
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}

	@Override
	public final com.drarorel.tika.asp.words.internal.InputSource getDataStream() {
		return null;
	}
}
