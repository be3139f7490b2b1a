/*
 * Saves a document page by page through a fixed-page writer. beginSave builds the renderer from
 * the save options and opens the document, writePage passes each page on, and
 * createOutputParameters closes the document and reports the SVG MIME type. The writer field is
 * set only by beginSave, so the other two methods must run after it.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FixedPageRenderer;
import tika.words.internal.FixedPageWriter;
import tika.words.internal.PageContext;

final class SvgSaver extends DocumentSaver2
{
    
    @Override
    protected final void beginSave(ShapeSaver saver,
	    ByteCopies resources)
	    throws Exception
    {
	FixedPageRenderer output = createOutput(saver);
	output.setResources(resources.getResources());
	initRenderer(output, saver.outputPath);
	this.svgWriter = new FixedPageWriter(saver.writer,
		output, null);
	this.svgWriter.beginDocument();
    }

    private static FixedPageRenderer createOutput(ShapeSaver saver)
    {   FixedPageRenderer target = null;
    SvgSaveOptions svg;
		// Image options are checked after SVG options, so they win when both casts succeed; if
		// neither matches, the options are rejected.
		if ((svg = CollectionUtil.safeCast(
			saver.saveOptions, SvgSaveOptions.class)) != null)
		{
		    target = svg.createSaver(saver.document);
		}
		ImageSaveOptions imgOpt;
		if ((imgOpt = CollectionUtil.safeCast(
			saver.saveOptions, ImageSaveOptions.class)) != null)
		{
		    target = imgOpt.createRenderer(
			saver.document.getRenderContext(), 
			 saver.document.getWarningCallback());
		}
		if (target == null)
			throw new IllegalArgumentException(
				"Unexpected type of SaveOptions.");
		return target;
    }

    @Override
    protected final void writePage(PageContext page) throws Exception
    {
		this.svgWriter.writePage(page);
    }

    @Override
    protected final SaveOutputParameters createOutputParameters() 
    	throws Exception
    {
		this.svgWriter.endDocument();
		return new SaveOutputParameters("image/svg+xml");
    }

    private FixedPageWriter svgWriter;

}
