package tika.words;

import tika.words.internal.CollectionUtil;

/** 
 Determines how a document is saved as Xaml Flow.
 */
public class XamlFlowSaveOptions extends SaveOptions
{
    /** 
    Initializes a new instance of the XamlFlowSaveOptions class with default options.
    */
    public XamlFlowSaveOptions()
    {
        // 71 is the default format; 72 is the only other one accepted.
        this(71);
    }

    /** 
     Initializes a new instance of the XamlFlowSaveOptions class with the given save format.
    */
    public XamlFlowSaveOptions(int saveFormat)
    {
        // Image state is set before the format is checked, so an invalid format still throws from
        // the constructor.
        options.pageWidth = 0;
        options.flagW = false;
        options.pageHeight = 96;
        options.flagU = false;
        options.scale = 1.0f;
        setSaveFormatChecked(saveFormat);
    }

    /** 
     Returns the Xaml Flow or Xaml Flow Pack save format, depending on the format that was set.
     */
    @Override
    public int getSaveFormat()
    {
        return saveFormat;
    }

    @Override
    public void setSaveFormat(int value)
    {
        setSaveFormatChecked(value);
    }

    /**
     * Shared by the constructor and the setter, so both accept only 71 or 72.
     */
    private void setSaveFormatChecked(int value)
    {
        switch (value)
        {
            case 71:
            case 72:
                saveFormat = value; break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /** 
     Gets or sets the folder, where images are saved. Default is an empty string.
     */
    public String getImagesFolder()
    {
        return imagesFolder;
    }

    public void setImagesFolder(String value)
    {
        // Null throws; the empty string is allowed and is the default.
        CollectionUtil.checkNotNull((Object) value, "ImagesFolder");

        imagesFolder = value;
    }

    /** 
     Gets or sets the alias of images folder. Default is an empty string.
     */
    public String getImagesFolderAlias()
    {
        return imagesFolderAlias;
    }

    public void setImagesFolderAlias(String value)
    {
        // Null throws; the empty string is allowed and is the default.
        CollectionUtil.checkNotNull((Object) value, "ImagesFolderAlias");
        imagesFolderAlias = value;
    }


    /** 
     Allows to control how images are saved during conversion.
     */
    public IImageSavingCallback getImageSavingCallback()
    {
        return options.imageCallback;
    }

    public void setImageSavingCallback(IImageSavingCallback value)
    {
        // Stored in the shared ImageSaveState, so the object from getOptions sees it too.
        options.imageCallback = value;
    }

    /** 
     Type of save format.
     */
    private int saveFormat;
    /** 
     The folder, where images are saved. Default is an empty string.
     */
    private String imagesFolder = "";
    /** 
     The alias of images folder. Default is an empty string.
     */
    private String imagesFolderAlias = "";
    /** 
     Options that are used while saving to XamlFlow.
     */
    private ImageSaveState options = new ImageSaveState();

    /** 
     Returns the image saving options.
     */
    final ImageSaveState getOptions()
    {
        // Returns the live state, not a copy.
        return options;
    }
}
