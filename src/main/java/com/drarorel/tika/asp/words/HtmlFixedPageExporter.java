/*
 * Fixed-layout HTML saver. applyProperties builds the HTML saver settings from the options, copies
 * the metadata and title, resolves the resources folder, and starts a FixedHtmlWriter. processPage
 * writes each page through that writer. buildOutput ends the document and reports text/html.
 * applyProperties has to run first, because the other two use the writer it creates.
 */
package com.drarorel.tika.asp.words;

final class HtmlFixedPageExporter extends FixedPageSaverBase {
	@Override
	protected final void applyProperties(DocumentShapeState state, com.drarorel.tika.asp.words.internal.ArrayCopies info)
			throws Exception {
		final var saveOptions = (HtmlFixedSaveOptions) state.saveOptions;
		final var settings = saveOptions.buildHtmlSaver(state.document);
		settings.setMetadata(info.getMetadata());
		settings.setTitle(info.getTitle());
		resolveResourcesFolder(settings, state.fileName);
		fixedWriter = new com.drarorel.tika.asp.words.internal.FixedHtmlWriter(state.context, settings);
		fixedWriter.beginDocument();
	}

	@Override
	protected final void processPage(com.drarorel.tika.asp.words.internal.PageCanvas page) throws Exception {
		// Before each page, the writer is given the output node that the sink holds for the
		// current page.
		fixedWriter.setPageOutput(pageSink != null ? pageSink.getOutput() : null);
		fixedWriter.writePage(page);
	}

	@Override
	protected final SaveOutputParameters buildOutput() throws Exception {
		fixedWriter.endDocument();
		return new SaveOutputParameters("text/html");
	}

	@Override
	protected final underline createPageContext(DocumentShapeState state) {
		return new underline(pageSink, true);
	}

	private HtmlFixedPageSink pageSink = new HtmlFixedPageSink();

	private com.drarorel.tika.asp.words.internal.FixedHtmlWriter fixedWriter;
}
