/*
 * Saves a document as fixed pages through a template that subclasses fill in. save builds a render
 * state and passes beginSave a property set copied from the document. It then renders either
 * booklet sheets or the pages in the page set, sending each page through emitPage to the
 * subclass's writePage. Finally it asks the subclass for the output parameters. beginSave runs
 * before any writePage call, and createOutputParameters runs after the last one.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.Cloner;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PageContext;
import tika.words.internal.PathUtils;
import tika.words.internal.ResourcesConfig;
import tika.words.internal.StringUtil;

abstract class DocumentSaver2 implements Saver {
    @Override
    public final SaveOutputParameters save(final ShapeSaver saver) throws Exception {
        final Document document = saver.document;

        // The one render state returned here is passed to every page fetch, so all pages of a
        // single save share it.
        final underline renderer = createRenderState(saver);

        beginSave(saver, copyDocumentProperties(document.getBuiltInDocumentProperties(), document.getCustomDocumentProperties(), saver.saveOptions.isUpdateBookmarks(), shouldRenderPages(saver.saveOptions)));

        // Booklet output needs both the document's booklet setting and book-fold printing in the
        // options; any other option type yields false, so those saves go through the page set.
        final boolean bookletPrinting = document.getThemeHolder().isBookletEnabled() && usesBookFoldPrinting(saver.saveOptions);
        if (bookletPrinting) {
            renderBooklet(saver, renderer);
        } else {
            renderPageSet(saver, renderer);
        }

        final SaveOutputParameters m = createOutputParameters();
        return m;

    }

    /**
     * Only PdfSaveOptions and XpsSaveOptions carry the book-fold flag; any other options, null
     * included, give false.
     */
    private static boolean usesBookFoldPrinting(SaveOptions options) {
        boolean result = false;

        if (options instanceof PdfSaveOptions) {
            final PdfSaveOptions o = (PdfSaveOptions) options;

            result = o.getUseBookFoldPrintingSettings();
        } else if (options instanceof XpsSaveOptions) {
            final XpsSaveOptions o = (XpsSaveOptions) options;

            result = o.getUseBookFoldPrintingSettings();
        }

        return result;
    }

    private static boolean isOptimized(SaveOptions options) {
        final FixedPageSaveOptions cla = CollectionUtil.castTo(options, FixedPageSaveOptions.class);

        // A null cast result counts as not optimized.
        if (cla != null && cla.getOptimizeOutput()) {
            return true;
        }

        return false;
    }

    private void renderBooklet(final ShapeSaver saver, final underline renderer) throws Exception {
        final Document document = saver.document;

        final PageSetup docPageSetup = document.getFirstSection().getPageSetup();
        // Only the first section's page setup is consulted; each sheet from the split becomes one
        // page context, fetched with the document's page offset and that section's other-pages
        // tray.
        final DocumentVariables[] bookletSheets = NodeUtils.splitBooklets(document.getPageCount(), docPageSetup.getSheetsPerBooklet(), docPageSetup.getMultiplePages());
        final long minGutter = NodeUtils.getPageOffset(document);
        final int otherPagesTray = document.getFirstSection().getPageSetup().getOtherPagesTray();

        for (final DocumentVariables sheetIndices : bookletSheets) {
            final PageContext page = document.getPage(sheetIndices, minGutter, otherPagesTray, renderer);
            emitPage(page, isOptimized(saver.saveOptions), document.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth());
        }
    }

    private void renderPageSet(final ShapeSaver saver, final underline renderer) throws Exception {

        // This requires the options to be FixedPageSaveOptions; any other type throws
        // ClassCastException here.
        final FixedPageSaveOptions o = (FixedPageSaveOptions) saver.saveOptions;

        final PageSet pages = o.getPageSet();

        final Document document = saver.document;

        // The page set spec turns the total page count into the numbers to render, and pages are
        // emitted in the order it returns them.
        for (final Integer pageIndex : pages.getPageSetSpec().getPageNumbers(document.getPageCount())) {
            final PageContext page = document.getPage(pageIndex, renderer);
            emitPage(page, isOptimized(saver.saveOptions), document.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth());
        }
    }

    private void emitPage(PageContext page, boolean optimized, boolean balanceSingleByteDoubleByteWidth) throws Exception {
        if (optimized) {
            // The copy from Cloner.clone, made with the balance flag, is what goes to writePage,
            // not the original page.
            page = (PageContext) Cloner.clone(page, balanceSingleByteDoubleByteWidth);
        }

        writePage(page);
    }

    /**
     * Returning false keeps custom properties out of the set passed to beginSave unless a subclass
     * overrides this.
     */
    protected boolean shouldRenderPages(SaveOptions saveOptions) throws Exception {
        return false;
    }
    protected underline createRenderState(final ShapeSaver saver) {
        return new underline();
    }
    protected abstract void beginSave(ShapeSaver saver, ByteCopies p) throws Exception;

    protected abstract void writePage(PageContext page) throws Exception;

    protected abstract SaveOutputParameters createOutputParameters() throws Exception;
    /**
     * The built-in fields are always copied, with the revision number stored as a decimal string;
     * custom properties are added only when renderPages is true, and a fixed producer string is
     * set only when updateBookmarks is true.
     */
    private static ByteCopies copyDocumentProperties(final BuiltInDocumentProperties builtInProperties, final CustomDocumentProperties customProperties, final boolean updateBookmarks, final boolean renderPages) {
        final ByteCopies result = new ByteCopies();

        result.setTitle(builtInProperties.getTitle());
        result.setSubject(builtInProperties.getSubject());
        result.setAuthor(builtInProperties.getAuthor());
        result.setKeywords(builtInProperties.getKeywords());
        result.setDescription(builtInProperties.getComments());
        result.setLastSavedBy(builtInProperties.getLastSavedBy());
        result.setRevision(Integer.toString(builtInProperties.getRevisionNumber()));
        result.setCategory(builtInProperties.getCategory());
        result.setLastPrinted(builtInProperties.getRawPrinted());
        result.setCreatedTime(builtInProperties.getRawCreatedTime());
        result.setLastSavedTime(builtInProperties.getRawLastSavedTime());
        result.setApplicationName(builtInProperties.getNameOfApplication());

        if (renderPages) {
            for (final DocumentProperty entry : customProperties) {
                result.getCustomProperties().add(entry.getName(), entry.getValue());
            }
        }

        if (updateBookmarks) {
            result.setProducer("Aspose.Words for Java 21.1.0");
        }

        return result;
    }

    /**
     * Writes both values back into config. The alias fallback reads the configured folder, not the
     * derived path, so with neither a folder nor an alias set, the alias becomes outFile's base
     * name and the folder becomes that base name combined under outFile's directory. If neither
     * has text, a null alias stays null.
     */
    protected static void resolveResourcesFolder(final ResourcesConfig config, final String outFile) throws Exception {
        String resourcePath = config.getResourcesFolder();
        String resourceAlias = config.getResourcesFolderAlias();

        // Without an explicit alias, fall back to the resources folder or the output file's base name
        if (config.getResourcesFolderAlias() == null) {
            if (StringUtil.hasText(config.getResourcesFolder())) {
                resourceAlias = config.getResourcesFolder();
            } else if (StringUtil.hasText(outFile)) {
                resourceAlias = PathUtils.getBaseName(outFile);
            }
        }

        // A folder with text is kept; an empty one is replaced only when outFile has text.
        if (!StringUtil.hasText(config.getResourcesFolder()) && StringUtil.hasText(outFile)) {
            resourcePath = PathUtils.combine(PathUtils.getDirectoryName(outFile), PathUtils.getBaseName(outFile));
        }

        config.setResourcesFolder(resourcePath);
        config.setResourcesFolderAlias(resourceAlias);
    }
}
