/*
 * Saves the pair's document as HTML. It refreshes shape indexes, runs the exporter, and reports
 * text/html as the output type.
 */
package tika.words;

final class HtmlSaveHandler implements Saver
{
	@Override
	public final SaveOutputParameters save(ShapeSaver pair) throws Exception
	{
		pair.reindexShapes();

		// The save options must be HtmlSaveOptions, otherwise this cast throws ClassCastException.
		HtmlDocumentExporter doc = new HtmlDocumentExporter(pair.document, pair.writer, pair.outputPath, (HtmlSaveOptions) pair.saveOptions, pair, null, null);
		doc.exportDocument();

		return new SaveOutputParameters("text/html");
	}

}
