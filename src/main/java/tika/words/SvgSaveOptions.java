package tika.words;

/**
 Specifies options that control how a document is rendered into the SVG format.
 */
public class SvgSaveOptions extends FixedPageSaveOptions {
    /**
     * Builds a new renderer from the option values at call time. Later changes to primitive or
     * string options do not reach a renderer already made.
     */
    final tika.words.internal.FixedPageRenderer createSaver(Document document) {
        tika.words.internal.FixedPageRenderer saver = new tika.words.internal.FixedPageRenderer(document.getDocumentProperties());
        saver.setPrettyFormat(super.getPrettyFormat());
        saver.setExportEmbeddedImages(exportEmbeddedImages);
        saver.setJpegQuality(getJpegQuality());
        saver.setShowPageBorder(showPageBorder);
        // Metafile options are created per document and take the optimize-output flag into
        // account.
        saver.setMetafileRenderingOptions(getMetafileRenderingOptions().createMetafileRenderingOptions(document, getOptimizeOutput()));
        saver.setResourcesFolder(resourcesFolder);
        saver.setResourcesFolderAlias(resourcesFolderAlias);
        // Warnings go to the document's callback through an adapter.
        saver.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));
        saver.setResourceSavingCallback(new ResourceSavingAdapter(document, getResourceSavingCallback()));
        // The public mode is translated to the renderer's own code, not passed straight through.
        saver.setTextOutputMode(toTextOutputMode(textOutputMode));
        saver.setFitToViewPort(fitToViewPort);

        return saver;
    }

    /**
     * All three modes currently map to equal numbers. Any other value, for example 5, falls back
     * to 1, the same as USE_TARGET_MACHINE_FONTS and the default.
     */
    private static int toTextOutputMode(int textOutputMode) {
        switch (textOutputMode) {
            case SvgTextOutputMode.USE_SVG_FONTS:
                return 0;
            case SvgTextOutputMode.USE_TARGET_MACHINE_FONTS:
                return 1;
            case SvgTextOutputMode.USE_PLACED_GLYPHS:
                return 2;
            default:
                return 1;
        }
    }

    /**
     Specifies the file format of an output document.

     @return The constant of SaveFormat class.
     */
    @Override
    public int getSaveFormat() {
        // 44 is the only save format for this options type.
        return 44;
    }

    @Override
    public void setSaveFormat(int value) {
        // Setting 44 does nothing. Any other value throws, so the format can never change.
        if (value != 44)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /**
     If true the border around page will be shown.
     <p>Default value is true.</p>
     */
    public boolean getShowPageBorder() {
        return showPageBorder;
    }

    public void setShowPageBorder(boolean value) {
        showPageBorder = value;
    }

    /**
     Specifies how text is to be rendered in the SVG output.
     <p>Default value is SvgTextOutputMode.USE_TARGET_MACHINE_FONTS.</p>
     */
    public int getTextOutputMode() {
        return textOutputMode;
    }

    /**
     * Any int is stored unchecked. Values outside the known modes become 1 when the renderer is
     * built.
     */
    public void setTextOutputMode(int value) {
        textOutputMode = value;
    }

    /**
     Gets or sets the folder where resource files will be saved at the time of saving the document.
     */
    public String getResourcesFolder() {
        return resourcesFolder;
    }

    public void setResourcesFolder(String value) {
        resourcesFolder = value;
    }

    /**
     Gets or sets the value to use for the alias of the resource folder. The default value is null.
     */
    public String getResourcesFolderAlias() {
        return resourcesFolderAlias;
    }

    public void setResourcesFolderAlias(String value) {
        resourcesFolderAlias = value;
    }

    /**
     Specifies whether images should be exported embedded.
     Default value is false.
     */
    public boolean getExportEmbeddedImages() {
        return exportEmbeddedImages;
    }

    public void setExportEmbeddedImages(boolean value) {
        exportEmbeddedImages = value;
    }

    /**
     Gets the viewport fit to image size.
     <p>Default value is false.</p>
     */
    public boolean getFitToViewPort() {
        return fitToViewPort;
    }

    public void setFitToViewPort(boolean value) {
        fitToViewPort = value;
    }

    /**
     Gets or sets the resource saving callback.
     */
    public IResourceSavingCallback getResourceSavingCallback() {
        return resourceSavingCallback;
    }

    public void setResourceSavingCallback(IResourceSavingCallback value) {
        resourceSavingCallback = value;
    }

    /**
     * These initial values are the defaults listed in the getters' descriptions: border shown,
     * target machine fonts, images not embedded.
     */
    private boolean showPageBorder = true;
    private int textOutputMode = SvgTextOutputMode.USE_TARGET_MACHINE_FONTS;
    private String resourcesFolder;
    private String resourcesFolderAlias;
    private boolean exportEmbeddedImages;
    private boolean fitToViewPort;
    private IResourceSavingCallback resourceSavingCallback;
}
