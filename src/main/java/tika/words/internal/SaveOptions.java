/*
 * Mutable holder of the save settings read by the fixed-document writers: the resource folder and
 * its alias, JPEG quality, the resource callback and the converter options.
 */
package tika.words.internal;

public final class SaveOptions extends OptionsBase implements ResourcesConfig {
    public SaveOptions(FontFactory fontFactory) {
        converterOptions = new ConverterOptions(fontFactory);
    }

    @Override
    public final String getResourcesFolder() {
        return resourcesFolder;
    }

    @Override
    public final void setResourcesFolder(String value) {
        resourcesFolder = value;
    }

    @Override
    public final String getResourcesFolderAlias() {
        return resourcesFolderAlias;
    }

    @Override
    public final void setResourcesFolderAlias(String value) {
        resourcesFolderAlias = value;
    }

    public final ConverterOptions getConverterOptions() {
        return converterOptions;
    }

    public final void setConverterOptions(ConverterOptions value) {
        converterOptions = value;
    }

    public final int getJpegQuality() {
        return jpegQuality;
    }

    public final void setJpegQuality(int value) {
        // Accepts 0 through 100 inclusive; the default is 95.
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("value");
        }

        jpegQuality = value;
    }

    public final Renderer getRenderer() {
        // A null renderer, including one set explicitly, falls back to the no-op instance, so
        // callers never receive null.
        if (renderer == null) {
            renderer = NoopVisitor.INSTANCE;
        }

        return renderer;
    }

    public final void setRenderer(Renderer value) {
        renderer = value;
    }

    private ConverterOptions converterOptions;
    private Renderer renderer;
    private int jpegQuality = 95;
    /**
     * Left null by default. In that case, writing a resource file without a callback stream throws
     * in ResourceWriter.
     */
    private String resourcesFolder;
    private String resourcesFolderAlias;
}
