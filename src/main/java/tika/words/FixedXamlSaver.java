/*
 * Saves a document as fixed-layout XAML: beginSave builds a renderer from the save options and
 * wraps the output stream in a FixedDocumentWriter, writePage hands each page to that writer, and
 * createOutputParameters flushes it. beginSave must run before the other two, because they use the
 * writer it creates.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.FixedDocumentWriter;
import tika.words.internal.FixedRenderer;
import tika.words.internal.PageContext;

final class FixedXamlSaver extends DocumentSaver2
{
	@Override
	protected final void beginSave(ShapeSaver context, ByteCopies outputCopies) throws Exception
	{
		XamlFixedSaveOptions fixedSaveOptions = (XamlFixedSaveOptions)context.saveOptions;

		FixedRenderer renderer = fixedSaveOptions.createRenderer(context.document);
		this.resolveResourcesFolder(renderer, context.outputPath);
		this.fixedWriter = new FixedDocumentWriter(context.outputStream, renderer);
	}
	
	@Override
	protected final void writePage(PageContext pageContext) throws Exception
	{
		this.fixedWriter.write(pageContext);
	}

	@Override
	protected final SaveOutputParameters createOutputParameters() throws Exception
	{
		// Flush before returning so that every written page reaches the output stream.
		this.fixedWriter.flush();
		return new SaveOutputParameters("application/xml");
	}
	
	// Private members.
	private FixedDocumentWriter fixedWriter;
}
