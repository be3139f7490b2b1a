/*
 * The save method copies the save options and the document's layout, resources, warning callback
 * and properties into fields, which the private helpers then read, so the helpers only work after
 * save has set them. It then writes either one multi-frame TIFF or a single page, and returns the
 * MIME type of the chosen format. Each page goes through the same path: createPageContext lays the
 * page out, and ImageSaver then draws or saves it.
 */
package tika.words;

import tika.words.internal.Bitmap;
import tika.words.internal.FontFactory;
import tika.words.internal.OutputSink;
import tika.words.internal.PageContext;
import tika.words.internal.TiffWriter;

import java.util.Iterator;

/**
 * Renders laid-out document pages to images (PNG, JPEG, BMP, GIF, TIFF, EMF).
 *
 * <p>Several pages saved as TIFF are written as frames of one image.</p>
 */
final class PageImageSaver implements Saver {

    @Override
    public final SaveOutputParameters save(ShapeSaver saveContext) throws Exception {
        saveOptions = (ImageSaveOptions)saveContext.saveOptions;
        Document document = saveContext.document;
        pageList = document.getPageLayout();
        resources = document.getLayoutCollector();
        warningCallback = document.getWarningCallback();
        renderContext = document.getDocumentProperties();
        int pageTotal = 1;
        // Only format code 100, which toMimeType maps to TIFF, resolves the page count; every
        // other format keeps pageTotal at 1 and so takes the single-page path. For example, TIFF
        // with three selected pages goes to saveMultiPage, while PNG with three selected pages
        // saves one.
        if (saveOptions.getSaveFormat() == 100) {
            PageSet pageSpec = saveOptions.getPageSet();
            pageTotal = pageSpec.getPageSetSpec().resolveCount(pageList.getCount());
        }
        if (saveOptions.getSaveFormat() == 100 && pageTotal > 1) {
            saveMultiPage(saveContext.writer);
        } else {
            saveSinglePage(saveContext.writer);
        }
        return new SaveOutputParameters(PageImageSaver.toMimeType(saveOptions.getSaveFormat()));
    }

    private void saveMultiPage(OutputSink imageDataStream) throws Exception {
        PageSet pageSelect = saveOptions.getPageSet();
        // The page count is checked again here, so a direct call with fewer than two resolved
        // pages throws instead of writing a one-frame file.
        if (pageSelect.getPageSetSpec().resolveCount(pageList.getCount()) < 2) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: PageCount");
        }
        Iterator<Integer> pageIndices = pageSelect.getPageSetSpec().pageIndices(pageList.getCount());
        pageIndices.hasNext();
        // The first frame is rendered before the writer exists and is disposed on both paths: in
        // the catch when anything fails, and after the try when it succeeds.
        Bitmap frames = renderPage(pageIndices.next());
        try {
            TiffWriter tiffWriter = new TiffWriter();
            try {
                // The compression, binarization and dithering threshold from the options are
                // passed only with the first frame. Each later page is rendered, appended and
                // disposed at once, so at most the first frame and one other frame are held at the
                // same time.
                tiffWriter.writeFirst(frames, imageDataStream, saveOptions.getTiffCompressionCode(), saveOptions.getTiffBinarizationCode(), saveOptions.getThresholdForFloydSteinbergDithering(), true);
                while (pageIndices.hasNext()) {
                    Bitmap nextFrame = renderPage(pageIndices.next());
                    try {
                        tiffWriter.writeNext(nextFrame);
                    } finally {
                        if (nextFrame != null) {
                            nextFrame.dispose();
                        }
                    }
                }
                // finish is called only when every frame was written, while close runs in the
                // finally even when rendering or writing fails.
                tiffWriter.finish();
            } finally {
                tiffWriter.close();
            }
        } catch (Throwable throwable) {
            if (frames != null) {
                frames.dispose();
            }
            throw throwable;
        }
        if (frames != null) {
            frames.dispose();
        }
    }

    private void saveSinglePage(OutputSink imageDataStream) throws Exception {
        PageSet pageSelect = saveOptions.getPageSet();
        // Only the first page of the selected set is saved here, however many pages the set
        // contains.
        int pageIndex = pageSelect.getPageSetSpec().firstPage(pageList.getCount());
        PageContext ctx = createPageContext(pageIndex);
        ImageSaver.save(ctx, ctx.getLayout(), imageDataStream, saveOptions, warningCallback, renderContext);
    }

    private Bitmap renderPage(int pageNumber) throws Exception {
        PageContext ctx = createPageContext(pageNumber);
        return ImageSaver.render(ctx, ctx.getLayout(), saveOptions, warningCallback, renderContext);
    }

    /**
     * Each page gets a new PageRenderer, but all pages share the one layout resources object taken
     * from the document.
     */
    private PageContext createPageContext(int pageNumber) throws Exception {
        BalloonPlacer pageBox = pageList.getPage(pageNumber);
        PageRenderer renderer = new PageRenderer();
        return renderer.renderPage(pageBox, resources);
    }

    /**
     * Unknown codes throw IllegalStateException. Because save calls this last, the image has
     * already been written by then.
     */
    private static String toMimeType(int saveFormat) {
        switch (saveFormat) {
            case 101: {
                return "image/png";
            }
            case 104: {
                return "image/jpeg";
            }
            case 102: {
                return "image/bmp";
            }
            case 100: {
                return "image/tiff";
            }
            case 105: {
                return "image/gif";
            }
            case 103: {
                return "image/x-emf";
            }
        }
        throw new IllegalStateException("Unknown save format requested.");
    }

    private ImageSaveOptions saveOptions;
    private PageList pageList;
    private SaveLayoutState resources;
    private IWarningCallback warningCallback;
    private FontFactory renderContext;
}
