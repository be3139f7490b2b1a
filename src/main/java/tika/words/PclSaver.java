/*
 * Saves a document as PCL. beginSave builds a PclWriter from the PCL save options, writePage
 * passes each page to it, and createOutputParameters finishes it and reports the PCL MIME type.
 * beginSave has to run first, since the other two use the writer it creates.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.DocumentSettings;
import tika.words.internal.PageContext;
import tika.words.internal.PclWriter;

final class PclSaver
	extends DocumentSaver2
{
	@Override
	protected final void beginSave(ShapeSaver _saver, ByteCopies _resources)
		throws Exception
	{
		PclSaveOptions _saveOptions = (PclSaveOptions)_saver.saveOptions;
		DocumentSettings _settings = _saveOptions.createMetafileRenderer(_saver.document);
		_pclWriter = new PclWriter(_saver.writer, _settings);
	}

	@Override
	protected final void writePage(PageContext _page)
		throws Exception
	{
		_pclWriter.write(_page);
	}

	@Override
	protected final SaveOutputParameters createOutputParameters()
		throws Exception
	{
		_pclWriter.finish();
		return new SaveOutputParameters("application/vnd.hp-pcl");
	}

	private PclWriter _pclWriter;
}
