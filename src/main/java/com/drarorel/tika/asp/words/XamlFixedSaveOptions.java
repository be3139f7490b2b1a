package com.drarorel.tika.asp.words;


/**
 允许指定将文档保存到XAML格式时使用的选项
 */
public class XamlFixedSaveOptions extends FixedPageSaveOptions {
    /*
     Initializes a new instance of the XamlFixedSaveOptions class.
    */
    public XamlFixedSaveOptions() {
    }

    /**
     * Builds a new renderer on each call, reading the current option values. doc must not be null.
     */
    final com.drarorel.tika.asp.words.internal.SaveOptions createXamlWriter(Document doc) {
        com.drarorel.tika.asp.words.internal.SaveOptions renderer = new com.drarorel.tika.asp.words.internal.SaveOptions(doc.getCustomProperties());
        renderer.setRenderOptions(getMetafileRenderingOptions().createRenderingOptions(doc, getOptimizeOutput()));
        renderer.setResourcesFolder(getResourcesFolder());
        renderer.setResourcesFolderAlias(getResourcesFolderAlias());
        renderer.setJpegQuality(getJpegQuality());
        // User callbacks are wrapped in adapters before reaching the renderer; a null callback is
        // still wrapped.
        renderer.setLayout(new WarningCallbackAdapter(doc.getWarningCallback()));
        renderer.setElementVisitor(new ResourceSavingAdapter(doc, getResourceSavingCallback()));

        return renderer;
    }


    /*
     Gets the file format to use when saving the document.
     Always returns SaveFormat.Xaml.
    */
    @Override
    public int getSaveFormat() {
        // Fixed value 42, which setSaveFormat only validates and never changes.
        return SaveFormat.XAML_FIXED;
    }

    /*
     Sets the file format to use when saving the document.
     Allows setting only SaveFormat.Xaml.
     Throws IllegalArgumentException if the value other than SaveFormat.Xaml is set.
    */
    @Override
    public void setSaveFormat(int value) {
        // 42 is accepted and ignored; anything else throws.
        if (value != 42) {
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /*
     Gets the folder where additional document resources, such as images and fonts, can be saved.
    */
    public String getResourcesFolder() {
        return resourcesFolder;
    }
    /*
     Sets the folder where additional document resources, such as images and fonts, can be saved.
    */
    public void setResourcesFolder(String value) {
        resourcesFolder = value;
    }

    /**
     * Has no default and stays null until set, unlike the empty-string defaults in
     * XamlFlowSaveOptions.
     */
    private String resourcesFolder;
    
    /*
     Gets the value that is used to construct names of files for additionally saved document resources.
    */
    public String getResourcesFolderAlias() {
        return resourcesFolderAlias;
    }
    /*
     Sets the value that is used to construct names of files for additionally saved document resources.
    */
    public void setResourcesFolderAlias(String value) {
        resourcesFolderAlias = value;
    }

    private String resourcesFolderAlias;

    /*
     Gets a callback that allows to control how document resources, such as images and fonts, are saved.
     */
    public IResourceSavingCallback getResourceSavingCallback() {
        return resourceSavingCallback;
    }
    /*
     Sets a callback that allows to control how document resources, such as images and fonts, are saved.
     */
    public void setResourceSavingCallback(IResourceSavingCallback value) {
        resourceSavingCallback = value;
    }

    /**
     * May stay null; createXamlWriter passes it to the adapter as is.
     */
    private IResourceSavingCallback resourceSavingCallback;

}
