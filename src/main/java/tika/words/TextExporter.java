/*
 * Extracts plain text from a node through a fresh PlainTextVisitor, using the held save options or
 * new default ones.
 */
package tika.words;

final class TextExporter implements TextExtractor2
{
	@Override
	public final String extractText(Node node) throws Exception
	{
		PlainTextVisitor extractor = new PlainTextVisitor();
		return extractor.toText(node, this.options);
	}
	
	TextExporter()
	{
		this.options = new TxtSaveOptions();
	}
	
	TextExporter(TxtSaveOptions options)
	{
		this.options = options;
	}
	
	private TxtSaveOptions options;
}
