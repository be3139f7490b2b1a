/*
 * Holds the settings used when a document is loaded: format, password, base URI, text encoding,
 * callbacks, font settings and several boolean and numeric flags. Public setters store values
 * without any checks. The copy constructor and copy() build a new object field by field;
 * referenced objects such as callbacks, font settings and the load context are shared with the
 * source, while language preferences are not carried over.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import java.nio.charset.Charset;

/**
 *  Base class for load options for different document formats.
 */
public class LoadOptions {
    public LoadOptions() {
    }

    public LoadOptions(String password) {
        this.password = password;
    }

    public LoadOptions(int loadFormat, String password, String baseUri) {
        this.loadFormat = loadFormat;
        this.password = password;
        this.baseUri = baseUri;
    }

    /**
     * Field initializers run before this body, so a null argument leaves the defaults in place:
     * AUTO format, enabledByDefault true, mswVersion 7, documentMode 0. Every field except
     * languagePreferences is copied, so the new object starts with a fresh LanguagePreferences
     * instance.
     */
    LoadOptions(LoadOptions loadOptions) {
        if (loadOptions != null) {
            this.loadFormat = loadOptions.loadFormat;
            this.password = loadOptions.password;
            this.baseUri = loadOptions.baseUri;
            this.encoding = loadOptions.encoding;
            this.resourceLoadingCallback = loadOptions.resourceLoadingCallback;
            this.warningCallback = loadOptions.warningCallback;
            this.preserveIncludePictureField = loadOptions.preserveIncludePictureField;
            this.enabledByDefault = loadOptions.enabledByDefault;
            this.fontSettings = loadOptions.fontSettings;
            this.documentMode = loadOptions.documentMode;
            this.loadContext = loadOptions.loadContext;
            this.updateDirtyFields = loadOptions.updateDirtyFields;
            this.convertShapeToOfficeMath = loadOptions.convertShapeToOfficeMath;
            this.mswVersion = loadOptions.mswVersion;
            this.convertMetafilesToPng = loadOptions.convertMetafilesToPng;
            this.tempFolder = loadOptions.tempFolder;
        }
    }

    /**
     * Reassigning a field on the copy leaves the source untouched, but mutating a shared
     * referenced object, such as the FontSettings, is seen through both.
     */
    LoadOptions copy() {
        return new LoadOptions(this);
    }

    public int getLoadFormat() {
        return loadFormat;
    }

    public void setLoadFormat(int value) {
        this.loadFormat = value;
    }

    /**
     * Starts as LoadFormat.AUTO (0); setLoadFormat accepts any int, even one not returned by
     * LoadFormat.getValues.
     */
    private int loadFormat = LoadFormat.AUTO;

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    private String password;

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String value) {
        this.baseUri = value;
    }

    private String baseUri;

    /**
     * Package callers read and write the stored Encodings value directly, while the public Charset
     * accessors convert through Encodings.toCharset and Encodings.fromCharset on every call.
     */
    final Encodings getEncodingHolder() {
        return encoding;
    }

    public Charset getEncoding() {
        return Encodings.toCharset(encoding);
    }

    final void setEncodingHolder(Encodings encoding) {
        this.encoding = encoding;
    }

    public void setEncoding(Charset value) {
        this.encoding = Encodings.fromCharset(value);
    }

    /**
     * Kept as an Encodings value rather than a Charset; getEncoding and setEncoding translate to
     * and from Charset.
     */
    private Encodings encoding;

    public IResourceLoadingCallback getResourceLoadingCallback() {
        return resourceLoadingCallback;
    }

    public void setResourceLoadingCallback(IResourceLoadingCallback value) {
        this.resourceLoadingCallback = value;
    }

    private IResourceLoadingCallback resourceLoadingCallback;

    public IWarningCallback getWarningCallback() {
        return warningCallback;
    }

    public void setWarningCallback(IWarningCallback value) {
        this.warningCallback = value;
    }

    private IWarningCallback warningCallback;

    public boolean getPreserveIncludePictureField() {
        return preserveIncludePictureField;
    }

    public void setPreserveIncludePictureField(boolean value) {
        this.preserveIncludePictureField = value;
    }

    private boolean preserveIncludePictureField;
    private boolean enabledByDefault = true;

    public boolean getConvertShapeToOfficeMath() {
        return convertShapeToOfficeMath;
    }

    public void setConvertShapeToOfficeMath(boolean value) {
        this.convertShapeToOfficeMath = value;
    }

    private boolean convertShapeToOfficeMath;

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings value) {
        this.fontSettings = value;
    }

    private FontSettings fontSettings;

    public String getTempFolder() {
        return tempFolder;
    }

    public void setTempFolder(String value) {
        this.tempFolder = value;
    }

    private String tempFolder;

    public boolean getConvertMetafilesToPng() {
        return convertMetafilesToPng;
    }

    public void setConvertMetafilesToPng(boolean value) {
        this.convertMetafilesToPng = value;
    }

    private boolean convertMetafilesToPng = false;

    final int getDocumentMode() {
        return documentMode;
    }

    // The argument is ignored; the mode is always set to 2.
    final void setDocumentMode(int value) {
        this.documentMode = 2;
    }

    /**
     * Because the field starts at 0 and setDocumentMode always writes 2, this is true only after
     * setDocumentMode has been called at least once.
     */
    final boolean hasDocumentMode() {
        return (documentMode > 0);
    }

    private int documentMode = 0;

    final Placeholder getLoadContext() {
        return loadContext;
    }

    final void setLoadContext(Placeholder loadContext) {
        this.loadContext = loadContext;
    }

    private Placeholder loadContext;

    public int getMswVersion() {
        return mswVersion;
    }

    public void setMswVersion(int value) {
        this.mswVersion = value;
    }

    /**
     * Defaults to 7; setMswVersion stores any value without a range check.
     */
    private int mswVersion = 7;

    public boolean getUpdateDirtyFields() {
        return updateDirtyFields;
    }

    public void setUpdateDirtyFields(boolean value) {
        this.updateDirtyFields = value;
    }

    private boolean updateDirtyFields;

    public LanguagePreferences getLanguagePreferences() {
        return languagePreferences;
    }

    /**
     * Has no setter: each instance creates its own object, and callers change preferences through
     * the object returned by getLanguagePreferences.
     */
    private LanguagePreferences languagePreferences = new LanguagePreferences();

    /**
     * Text a loaded chart title shows when it has no text of its own (ChartTitle.getText): the
     * same "Chart Title" text DmlChart.generateAutoTitle gives a title without content.
     */
    static String getTitle() {
        return "Chart Title";
    }
}
