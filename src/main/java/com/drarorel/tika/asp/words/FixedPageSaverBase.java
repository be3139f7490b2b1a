/*
 * Drives a fixed-page save as a template: it builds one page renderer, copies the document's
 * built-in properties (and optionally custom ones) into an ArrayCopies handed to applyProperties,
 * lays out either booklet ranges or the selected pages, passes each canvas, optimized when
 * requested, to processPage, and finally returns buildOutput. Subclasses supply those three
 * abstract steps and may override needsPostProcess and createPageContext. applyProperties always
 * runs before the first processPage and buildOutput after the last, so a subclass can set up its
 * output in the first and finish it in the last. resolveResourcesFolder is a separate helper for
 * subclasses.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayCopies;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.PageOptimizer;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.ResourceConfig;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
/// Abstract class that provides basic document saving functionality.
/// </summary>
abstract class FixedPageSaverBase implements SaveOptionsWriter {
    /// <summary>
    /// Performs saving of the document.
    /// </summary>
    @Override
    public final SaveOutputParameters save(DocumentShapeState saveContext) throws Exception {
      // Prepare input data
      Document document = saveContext.document;
      // One renderer is created per save and shared by every page or booklet range laid out below.
      underline pageRenderer = createPageContext(saveContext);
  
      // Prepare output document properties
      BuiltInDocumentProperties propertiesSource = document.getBuiltInDocumentProperties();
      CustomDocumentProperties customProperties = document.getCustomDocumentProperties();
      // Whether the producer property is written; the flag is passed unchanged to
      // buildDocumentProperties.
      boolean addApplicationNameProperty = saveContext.saveOptions.getExportGeneratorName();
      // Custom properties are copied only when a subclass overrides needsPostProcess; the base
      // version returns false.
      boolean copyCustomProperties = needsPostProcess(saveContext.saveOptions);
  
      // Apply document properties
      applyProperties(saveContext, buildDocumentProperties(propertiesSource, customProperties, addApplicationNameProperty, copyCustomProperties));
  
      // Save the document
      boolean saveBooklet = (saveContext.document.getDisplaySettings().isBookFoldEnabled() && isBookFoldPrinting(saveContext.saveOptions));
      // Booklets need both the document's book-fold display setting and the options' book-fold
      // flag. Otherwise the options' page set decides which pages are saved.
      if (saveBooklet) {
        // Each booklet range becomes one canvas, so processPage is called once per range rather
        // than once per page.
        saveBooklets(saveContext, pageRenderer);
      } else {
        // Here processPage is called once per selected page, in the order the page set yields
        // them.
        savePageSet(saveContext, pageRenderer);
      }
  
      // Build the output
      return buildOutput();
    }
  
    /**
     * Only PDF and XPS options carry a book-fold flag; any other options type yields false.
     */
    private static boolean isBookFoldPrinting(SaveOptions saveOptions) {
      boolean isBookFold = false;
      if (saveOptions instanceof PdfSaveOptions) {
        isBookFold = ((PdfSaveOptions) saveOptions).getUseBookFoldPrintingSettings();
      } else if (saveOptions instanceof XpsSaveOptions) {
        isBookFold = ((XpsSaveOptions) saveOptions).getUseBookFoldPrintingSettings();
      }
      return isBookFold;
    }
  
    /**
     * Options that are not fixed-page options never request optimization.
     */
    private static boolean isOptimizeOutput(SaveOptions saveOptions) {
      // safeCast gives null for options of another type, and the null check turns that into false.
      FixedPageSaveOptions fixedPageSaveOptions = NodeUtils.safeCast(saveOptions, FixedPageSaveOptions.class);
      if (fixedPageSaveOptions != null) {
        if (fixedPageSaveOptions.getOptimizeOutput()) {
          return true;
        }
      }
      return false;
    }
  
    private void saveBooklets(DocumentShapeState saveContext, underline pageRenderer) throws Exception {
      Document doc = saveContext.document;
      PageSetup ps = doc.getFirstSection().getPageSetup();
      // Page ranges come from the total page count and the first section's sheets-per-booklet and
      // multiple-pages settings. Each range is laid out as a single canvas.
      PageRange[] paPageRanges = com.drarorel.tika.asp.words.NodeUtils.splitBooklets(doc.getPageCount(), ps.getSheetsPerBooklet(), ps.getMultiplePages());
      // One layout cookie is taken before the loop and reused for every range.
      long cookie = BookletHelper.getLayoutCookie(doc);
      // The other-pages tray of the first section is used for every range, whatever section a
      // range starts in.
      int otherPageSourceType = doc.getFirstSection().getPageSetup().getOtherPagesTray();
      for (PageRange pr : paPageRanges) {
        PageCanvas page = doc.buildPageRangeLayout(pr, cookie, otherPageSourceType, pageRenderer);
        // The optimize setting and the width-balancing compatibility flag are read again for each
        // range and passed through to renderPage.
        renderPage(page, isOptimizeOutput(saveContext.saveOptions), doc.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth());
      }
    }
  
    private void savePageSet(DocumentShapeState saveContext, underline pageRenderer) throws Exception {
      // Precondition: the options must be FixedPageSaveOptions, or this cast throws
      // ClassCastException.
      FixedPageSaveOptions fixedPageSaveOptions = (FixedPageSaveOptions) saveContext.saveOptions;
      PageSet pageSet = fixedPageSaveOptions.getPageSet();
      Document document = saveContext.document;
      // The page set is resolved against the current page count, so only indexes of existing pages
      // are laid out.
      for (Integer pageIndex : pageSet.getPageSelection().pageIterator(document.getPageCount())) {
        // Each index from the page selection is unboxed and laid out on its own with the shared
        // renderer.
        PageCanvas page = document.buildPageLayout(pageIndex.intValue(), pageRenderer);
        renderPage(page, isOptimizeOutput(saveContext.saveOptions), document.getCompatibilityOptions().getBalanceSingleByteDoubleByteWidth());
      }
    }
  
    /**
     * The balance flag matters only when optimizing, since only PageOptimizer receives it.
     */
    private void renderPage(PageCanvas p, boolean optimize, boolean balanceSingleDoubleByteWidth) throws Exception {
      // When optimizing, processPage receives the optimized canvas instead of the original.
      PageCanvas pageToRender = (optimize) ? PageOptimizer.optimize(p, balanceSingleDoubleByteWidth) : p;
      processPage(pageToRender);
    }
  
    /// <summary>
    /// Tells whether custom document properties are copied to the output.
    /// </summary>
    protected boolean needsPostProcess(SaveOptions saveOptions) throws Exception {
      // Subclasses override this to make buildDocumentProperties copy every custom property by
      // name and value.
      return false;
    }
  
    protected underline createPageContext(DocumentShapeState saveContext) {
      // A fresh renderer per call; save calls this once, so one renderer serves the whole save.
      return new underline();
    }
  
    /// <summary>
    /// Applies document properties to the document that is currently in-progress of saving.
    /// </summary>
    protected abstract void applyProperties(DocumentShapeState saveContext, ArrayCopies documentProperties) throws Exception;
  
    /// <summary>
    /// Interface through which the document page is introduced to the saver.
    /// </summary>
    protected abstract void processPage(PageCanvas page) throws Exception;
  
    /// <summary>
    /// Builds the save output at the end of the saving operation.
    /// </summary>
    protected abstract SaveOutputParameters buildOutput() throws Exception;
  
    // Helpers
    private static ArrayCopies buildDocumentProperties(BuiltInDocumentProperties source, CustomDocumentProperties customProperties,
        boolean addApplicationNameProperty, boolean copyCustomProperties) {
      // Fills a new property set field by field; the description takes the document's Comments
      // property and the three time fields use the raw Value getters.
      ArrayCopies documentProperties = new ArrayCopies();
  
      documentProperties.setTitle(source.getTitle());
      documentProperties.setSubject(source.getSubject());
      documentProperties.setAuthor(source.getAuthor());
      documentProperties.setKeywords(source.getKeywords());
      documentProperties.setDescription(source.getComments());
      documentProperties.setLastSavedBy(source.getLastSavedBy());
      // The revision number is stored as decimal text, for example 3 becomes "3".
      documentProperties.setRevision(Integer.toString(source.getRevisionNumber()));
      documentProperties.setCategory(source.getCategory());
      documentProperties.setLastPrinted(source.getLastPrintedValue());
      documentProperties.setCreatedTime(source.getCreateTimeValue());
      documentProperties.setLastSavedTime(source.getLastSavedTimeValue());
      documentProperties.setNameOfApplication(source.getNameOfApplication());
  
      // Copy custom properties to the output document.
      if (copyCustomProperties) {
        for (DocumentProperty it : customProperties) {
          // Each custom property is added with its name and value, in the order the collection
          // yields them.
          documentProperties.getCustomProperties().add(it.getName(), it.getValue());
        }
      }
  
      // Add the generator name when requested.
      if (addApplicationNameProperty) {
        // The producer is set only when exporting the application name is requested; otherwise it
        // stays unset.
        documentProperties.setProducer("Aspose.Words for Java 21.1.0");
      }
  
      return documentProperties;
    }
  
    /**
     * Fills in a missing resources folder and alias from the output file name, then writes both
     * back into the options.
     */
    protected static void resolveResourcesFolder(ResourceConfig saveOptions, String outputFileName) throws Exception {
      // These start as the current settings, so a value the rules below leave alone is written
      // back as it was.
      String actualResourcesFolder = saveOptions.getResourcesFolder();
      String actualResourcesFolderAlias = saveOptions.getResourcesFolderAlias();
  
      // The alias is derived only when it is null, so an empty alias is kept. An explicit folder
      // takes priority over a name derived from the output file. With neither available, the alias
      // stays null.
      if (saveOptions.getResourcesFolderAlias() == null) {
        // With a folder set, the alias is the whole folder string; otherwise it is only the bare
        // name derived from the output file, while the folder below becomes that name combined
        // with the output file's directory.
        if (StringUtil2.isNotEmpty(saveOptions.getResourcesFolder()))
          actualResourcesFolderAlias = saveOptions.getResourcesFolder();
        else if (StringUtil2.isNotEmpty(outputFileName))
          actualResourcesFolderAlias = PathUtil.getResourceFolderName(outputFileName);
      }
  
      // With no folder given, the folder is placed beside the output file, in its directory, under
      // the derived resource folder name.
      if (!StringUtil2.isNotEmpty(saveOptions.getResourcesFolder()) && StringUtil2.isNotEmpty(outputFileName))
        actualResourcesFolder = PathUtil.combine(PathUtil.getDirectoryName(outputFileName),
            PathUtil.getResourceFolderName(outputFileName));
  
      // Both values are always written back, even when they are unchanged.
      saveOptions.setResourcesFolder(actualResourcesFolder);
      saveOptions.setResourcesFolderAlias(actualResourcesFolderAlias);
    }
  }
