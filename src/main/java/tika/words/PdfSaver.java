/*
 * Saves a document as PDF through a ContentRenderer, using the same begin, per-page and finish
 * hooks as other savers. The structure listener picked in createRenderState is kept, and its root
 * part is handed to the renderer just before finishing, so createRenderState must run before
 * createOutputParameters.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.ContentRenderer;
import tika.words.internal.PageContext;
import tika.words.internal.PdfOptionsBuilder;
import tika.words.internal.StringUtil;

final class PdfSaver
	extends DocumentSaver2
{
	@Override
	protected final PageRenderer createRenderState(ShapeSaver _saver)
	{
		// A StoryWriter is used only when the options require document structure; otherwise a
		// no-op listener is used.
		_renderer = isPdfA(_saver) ? new StoryWriter() : new NoOpListener2();
		return new PageRenderer(_renderer);
	}

	private static boolean isPdfA(ShapeSaver _saver)
	{
		return ((PdfSaveOptions)_saver.saveOptions).isDocumentStructureRequired();
	}

	@Override
	protected final void beginSave(ShapeSaver _saver, ByteCopies _deps)
		throws Exception
	{
		PdfSaveOptions _saveOptions = (PdfSaveOptions)_saver.saveOptions;
		PdfOptionsBuilder _pdfOptions = _saveOptions.toInternalOptions(_saver.document);
		_writer = new ContentRenderer(_saver.writer, _pdfOptions);
		_writer.getContext().export(_deps);

		_writer.getContext().setLocale(ByteParser.parse(_saver.document.getStyles().getDefaultStyle().getLocaleId(), true));
		// If the default style's locale id yields no name, the locale falls back to en-US.
		if (StringUtil.isNullOrEmpty(_writer.getContext().getLocaleName()))
			_writer.getContext().setLocale("en-US");
	}

	@Override
	protected final boolean shouldRenderPages(SaveOptions _saveOptions)
	{
		return ((PdfSaveOptions)_saveOptions).getCustomPropertiesExport() != 0;
	}

	@Override
	protected final void writePage(PageContext _page)
		throws Exception
	{
		_page.export(_writer);
	}

	@Override
	protected final SaveOutputParameters createOutputParameters()
		throws Exception
	{
		_writer.getContext().setRootPart(_renderer.getRootPart());
		_writer.finish();
		return new SaveOutputParameters("application/pdf");
	}

	private ContentRenderer _writer;
	private ContentRegistry _renderer;
}
