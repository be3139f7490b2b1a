/*
 * Writes a document's pages as an image. save copies the options, page layout, layout settings,
 * warning callback and custom properties into fields that the helper methods read, so it must run
 * first. A TIFF with more than one selected page goes to saveMultiPage, which writes every
 * selected page into one stream. Any other case goes to saveSinglePage, which exports only the
 * first selected page through ImageExporter. The result carries the MIME type for the save format.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.TiffStreamWriter;
import com.drarorel.tika.asp.words.internal.PageCanvas;

import java.util.Iterator;

final class ImageSaveHandler implements SaveOptionsWriter
{
	
	@Override
	public final SaveOutputParameters save(DocumentShapeState shapeState) throws Exception
	{
		saveOptions = (ImageSaveOptions)shapeState.saveOptions;
		Document doc = shapeState.document;
		pageSource = doc.getPageLayoutOrBuild();
		resourceProvider = doc.getLayoutCollector();
		warningCallback = doc.getWarningCallback();
		renderState = doc.getCustomProperties();

		// For formats other than TIFF the count stays 1, so only TIFF can take the multi-page
		// path; for example, a TIFF with pages 2 to 4 selected counts 3.
		int pageCount = 1;
		if (saveOptions.getSaveFormat() == SaveFormat.TIFF)
			pageCount = saveOptions.getPageSet().getPageSelection().countPages(pageSource.getCount());

		boolean multiPageTiff = saveOptions.getSaveFormat() == SaveFormat.TIFF && pageCount > 1;

		if (multiPageTiff)
			saveMultiPage(shapeState.context);
		else
			saveSinglePage(shapeState.context);

		return new SaveOutputParameters(getMimeType(saveOptions.getSaveFormat()));
	}
	
	private void saveMultiPage(InputSource dstStream) throws Exception
	{
		PageSet pageSet = saveOptions.getPageSet();
		// Fewer than two selected pages is rejected here, whoever calls this.
		if (pageSet.getPageSelection().countPages(pageSource.getCount()) < 2)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: PageCount");

		Iterator<Integer> pageEnumerator = pageSet.getPageSelection().pageIterator(pageSource.getCount());

		pageEnumerator.hasNext();
		// The check above ensures at least two pages, so this next() always has a page to return.
		int pageIndex = pageEnumerator.next();

		Bitmap firstBitmap = renderPage(pageIndex);
		try
		{
			TiffStreamWriter tiffMerger = new TiffStreamWriter();
			try
			{
				// The first page opens the TIFF with the compression, binarization and dithering
				// threshold settings, and the loop appends each later page.
				tiffMerger.write(
					firstBitmap,
					dstStream,
					saveOptions.getTiffCompressionCode(),
					saveOptions.getTiffBinarizationMethodCode(),
					saveOptions.getThresholdForFloydSteinbergDithering(),
					true);

				while (pageEnumerator.hasNext())
				{
					pageIndex = pageEnumerator.next();

					Bitmap nextBitmap = renderPage(pageIndex);
					try
					{
						tiffMerger.writeHeader(nextBitmap);
					}
					finally
					{
						// Each later bitmap is disposed once it is written, so at most two page
						// bitmaps are held at a time.
						if (nextBitmap != null)
							nextBitmap.dispose();
					}
				}

				// The TIFF is finished before the finally block closes the writer.
				tiffMerger.finish();
			}
			finally
			{
				tiffMerger.close();
			}
		}
		finally
		{
			if (firstBitmap != null)
				firstBitmap.dispose();
		}
	}
	
	private void saveSinglePage(InputSource dstStream) throws Exception
	{
		int pageIndex = saveOptions.getPageSet().getPageSelection().firstPage(pageSource.getCount());
		PageCanvas renderer = createPageRenderer(pageIndex);

		ImageExporter.save(renderer, renderer.getSize(), dstStream, saveOptions, warningCallback, renderState);
	}
	
	private Bitmap renderPage(int pageIndex) throws Exception
	{
		PageCanvas renderer = createPageRenderer(pageIndex);
		return ImageExporter.render(renderer, renderer.getSize(), saveOptions, warningCallback, renderState);
	}
	
	private PageCanvas createPageRenderer(int pageIndex) throws Exception
	{
		CommentBalloonLayout pageLayout = pageSource.getPage(pageIndex);

		// Each page gets a new renderer.
		underline renderer = new underline();
		return renderer.beginPage(pageLayout, resourceProvider);
	}
	
	private static String getMimeType(int saveFormat)
	{
		// Codes 100 to 105 have MIME types, and any other code throws.
		switch (saveFormat)
		{
			case 100: return "image/tiff";
			case 101: return "image/png";
			case 102: return "image/bmp";
			case 103: return "image/x-emf";
			case 104: return "image/jpeg";
			case 105: return "image/gif";
			default: throw new IllegalStateException("Unknown save format requested.");
		}
	}
	
	private ImageSaveOptions saveOptions;
	private DocumentPageLayout pageSource;
	private DocumentLayoutSettings resourceProvider;
	private IWarningCallback warningCallback;
	private FontFactory renderState;
	
}
