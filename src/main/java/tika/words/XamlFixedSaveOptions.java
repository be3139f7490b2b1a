package tika.words;

import tika.words.internal.XamlRenderOptions;

/** 
 Determines how paginated XAML is saved.
 */
public class XamlFixedSaveOptions extends FixedPageSaveOptions
{
    /**
     * Values are copied when the method is called, so option changes made later do not reach this
     * renderer.
     */
    final tika.words.internal.XamlRenderOptions createRenderer(Document doc)
    {
        XamlRenderOptions renderOptions = new tika.words.internal.XamlRenderOptions(doc.getDocumentProperties());

        renderOptions.setMetafileOptions(getMetafileRenderingOptions().toRenderOptions(doc, getOptimizeOutput()));
        renderOptions.setResourcesFolder(resourcesFolder);
        renderOptions.setResourcesFolderAlias(resourcesFolderAlias);
        renderOptions.setJpegQuality(getJpegQuality());
        renderOptions.setWarningCallback(new WarningCallbackAdapter(doc.getWarningCallback()));

        // resourceSavingCallback is null by default and is passed to the adapter as is.
        renderOptions.setResourceSavingCallback(new ResourceSavingAdapter(doc, getResourceSavingCallback()));

        return renderOptions;
    }

    /** 
     Returns the paginated XAML save format.
     */
    @Override
    public int getSaveFormat()
    {
        // Fixed; this options type supports only format 42.
        return 42;
    }

    @Override
    public void setSaveFormat(int value)
    {
        // Setting 42 changes nothing, and any other value throws.
        if (value != 42)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /** 
     Determines a folder where resources (images, fonts) referenced by a paginated XAML file are saved.
     */
    public String getResourcesFolder()
    {
        return resourcesFolder;
    }

    public void setResourcesFolder(String value)
    {
        // Unlike XamlFlowSaveOptions, null is accepted here and is the default.
        resourcesFolder = value;
    }

    /** 
     Specifies the folder that is used when creating and linking resources within saved XAML.
     */
    public String getResourcesFolderAlias()
    {
        return resourcesFolderAlias;
    }

    public void setResourcesFolderAlias(String value)
    {
        resourcesFolderAlias = value;
    }

    /** 
    Get or set callback that allows the user to control saving of resources, such as images.

    Default value is null.
    */
    public IResourceSavingCallback getResourceSavingCallback()
    {
        return resourceSavingCallback;
    }

    public void setResourceSavingCallback(IResourceSavingCallback value)
    {
        resourceSavingCallback = value;
    }

    private String resourcesFolder;
    private String resourcesFolderAlias;
    private IResourceSavingCallback resourceSavingCallback;
}
