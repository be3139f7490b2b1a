package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Allows you to specify additional options when saving a document into the Flow XAML format.
 */
public class XamlFlowSaveOptions extends SaveOptions {
    /*
    Initializes a new instance of the XamlFlowSaveOptions class.
    */
    public XamlFlowSaveOptions() {
        // 71 is the default format; 72 is the only other accepted value.
        this(71);
    }

    /*
    Initializes a new instance of the XamlFlowSaveOptions class with the specified <see cref="SaveFormat"/> value.
    @param saveFormat The <see cref="SaveFormat"/> value to use.
    */
    public XamlFlowSaveOptions(int saveFormat) {
        // Image settings are set before validation, but an invalid format throws from the
        // constructor, so no instance is returned.
        imageSaveSettings.width = 0;
        imageSaveSettings.isCompressed = false;
        imageSaveSettings.quality = 96;
        imageSaveSettings.isSaveAll = false;
        imageSaveSettings.scale = 1.0F;
        validateAndSetSaveFormat(saveFormat);
    }

    /*
     Gets the file format to use when saving the document.
    */
    @Override
    public int getSaveFormat() {
        return saveFormat;
    }

    /*
     Sets the file format to use when saving the document.
     Allows setting only SaveFormat.XamlFlow or SaveFormat.FlowDocument.
     Throws IllegalArgumentException if the value other than SaveFormat.XamlFlow or SaveFormat.FlowDocument is set.
    */
    @Override
    public void setSaveFormat(int value) {
        validateAndSetSaveFormat(value);
    }

    private void validateAndSetSaveFormat(int value) {
        // One check shared by the constructor and the setter, so saveFormat only ever holds 71 or
        // 72.
        switch (value) {
            case 71:
            case 72:
                saveFormat = value;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    private int saveFormat;

    /*
    Gets the folder where images from the document will be saved.
    Returns an empty string if this property has not been set.
    */
    public String getImagesFolder() {
        return imagesFolder;
    }

    /*
    Sets the folder where images from the document will be saved.
    The default value is String.Empty.
    */
    public void setImagesFolder(String value) {
        // Null is rejected so the getter never returns null; an empty string is allowed.
        NodeUtils.checkArgumentNotNull(value, "ImagesFolder");
        imagesFolder = value;
    }

    private String imagesFolder = "";

    /*
    Gets the value that shall be used to construct image names and locations.
    Default value is String.Empty.
    */
    public String getImagesFolderAlias() {
        return imagesFolderAlias;
    }

    /*
    Sets the value that shall be used to construct image names and locations.
    Default value is String.Empty.
    */
    public void setImagesFolderAlias(String value) {
        // Same rule as ImagesFolder: null throws and empty is kept.
        NodeUtils.checkArgumentNotNull(value, "ImagesFolderAlias");
        imagesFolderAlias = value;
    }

    private String imagesFolderAlias = "";

    /*
    Callback that allows to control how images are saved.
    */
    public IImageSavingCallback getImageSavingCallback() {
        return imageSaveSettings.imageSavingCallback;
    }

    public void setImageSavingCallback(IImageSavingCallback value) {
        // Stored inside imageSaveSettings, so it travels with the object returned by
        // getImageSaveSettings.
        imageSaveSettings.imageSavingCallback = value;
    }

    final ImageSaveSettings getImageSaveSettings() {
        // Returns the live settings object, not a copy, so changes made through it affect these
        // options.
        return imageSaveSettings;
    }

    private ImageSaveSettings imageSaveSettings = new ImageSaveSettings();
}
