package tika.words;

import java.nio.charset.Charset;
import tika.words.internal.TextEncoding;

/**
 * Represents all load options.
 */
public class LoadOptions
{
	/**
	 * Leaves every field at its declared default: format AUTO, fallback enabled, level 0 and
	 * mswVersion 7.
	 */
	public LoadOptions()
	{
	}

	/**
	 * Creates an instance of LoadOptions with the specified password.
	 */
	public LoadOptions(String password)
	{
		this.password = password;
	}

	/**
	 * Creates an instance of LoadOptions with the specified LoadFormat, password and baseUri.
	 */
	public LoadOptions(int loadFormat, String password, String baseUri)
	{
		// loadFormat is stored as given, with no check that it is one of the LoadFormat constants.
		this.loadFormat = loadFormat;
		this.password = password;
		this.baseUri = baseUri;
	}

	/**
	 * A null source leaves every field at its default. Fields are assigned by reference, so
	 * callbacks, font settings and settings objects are shared with the source.
	 */
	LoadOptions(LoadOptions loadOptions)
	{
		if (loadOptions != null)
		{
			this.loadFormat = loadOptions.loadFormat;
			this.password = loadOptions.password;
			this.baseUri = loadOptions.baseUri;
			this.encodingHolder = loadOptions.encodingHolder;
			this.resourceLoadingCallback = loadOptions.resourceLoadingCallback;
			this.warningCallback = loadOptions.warningCallback;
			this.preserveIncludePictureField = loadOptions.preserveIncludePictureField;
			this.fallbackEnabled = loadOptions.fallbackEnabled;
			this.fontSettings = loadOptions.fontSettings;
			this.level = loadOptions.level;
			this.settings = loadOptions.settings;
			this.updateDirtyFields = loadOptions.updateDirtyFields;
			this.tempFolder = loadOptions.tempFolder;
			this.convertShapeToOfficeMath = loadOptions.convertShapeToOfficeMath;
			this.mswVersion = loadOptions.mswVersion;
			this.convertMetafilesToPng = loadOptions.convertMetafilesToPng;
		}
	}

	/**
	 * Reassigning a field on the result leaves this instance unchanged, but objects reachable from
	 * both are shared.
	 */
	LoadOptions copy()
	{
		return new LoadOptions(this);
	}
	
	/**
	 * Returns a value specifying the file format of the document to be loaded.
	 */
	public int getLoadFormat()
	{
		return loadFormat;
	}

	/**
	 * Sets a value specifying the file format of the document to be loaded.
	 */
	public void setLoadFormat(int value)
	{
		loadFormat = value;
	}

	/**
	 * Password for opening an encrypted document.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Password for opening an encrypted document.
	 */
	public void setPassword(String value)
	{
		password = value;
	}

	/**
	 * Gets the base URI of the document to be loaded.
	 */
	public String getBaseUri()
	{
		return baseUri;
	}

	/**
	 * Sets the base URI of the document to be loaded.
	 */
	public void setBaseUri(String value)
	{
		baseUri = value;
	}

	final TextEncoding getEncodingHolder() { return encodingHolder; }

	/**
	 * Gets encoding of plain text document, specified when loading document.
	 */
	public Charset getEncoding()
	{
		LoadOptions options = this;

		return TextEncoding.toCharset(options.getEncodingHolder());
	}

	final void setEncodingHolder(TextEncoding value) { encodingHolder = value; }

	/**
	 * Sets encoding of plain text document.
	 */
	public void setEncoding(Charset value)
	{
		// Only the converted TextEncoding is stored, and getEncoding rebuilds its result from it
		// through TextEncoding.toCharset.
		TextEncoding encoding = TextEncoding.fromCharset(value);

		LoadOptions options = this;
		options.setEncodingHolder(encoding);
	}

	/**
	 * Gets loading resource, such as an external image,  callback.
	 */
	public IResourceLoadingCallback getResourceLoadingCallback()
	{
		return resourceLoadingCallback;
	}

	/**
	 * Sets loading resource, such as an external image,  callback.
	 */
	public void setResourceLoadingCallback(IResourceLoadingCallback value)
	{
		resourceLoadingCallback = value;
	}

	/// <summary>
	/// Gets warning callback for format conversions on loading.
	/// </summary>
	public IWarningCallback getWarningCallback()
	{
		return warningCallback;
	}

	/// <summary>
	/// Sets warning callback for format conversions on loading.
	/// </summary>
	public void setWarningCallback(IWarningCallback value)
	{
		warningCallback = value;
	}

	/// <summary>
	/// Specifies whether fields of type INCLUDEPICTURE should be retained during load operation in Microsoft Word document. The default value is false.
	/// </summary>
	public boolean getPreserveIncludePictureField()
	{
		return preserveIncludePictureField;
	}

	/// <summary>
	/// Specifies whether fields of type INCLUDEPICTURE should be retained during load operation in Microsoft Word document. The default value is false.
	/// </summary>
	public void setPreserveIncludePictureField(boolean value)
	{
		preserveIncludePictureField = value;
	}

	/// <summary>
	/// Gets option to convert shape equations to oMath objects. Default value is false.
	/// </summary>
	public boolean getConvertShapeToOfficeMath()
	{
		return convertShapeToOfficeMath;
	}

	/// <summary>
	/// Sets option to convert shape equations to oMath objects. Default value is false.
	/// </summary>
	public void setConvertShapeToOfficeMath(boolean value)
	{
		convertShapeToOfficeMath = value;
	}

	/// <summary>
	/// Gets font setting that will be in-use while loading the document.
	/// </summary>
	public FontSettings getFontSettings()
	{
		return fontSettings;
	}

	/// <summary>
	/// Sets font setting that will be in-use while loading the document.
	/// </summary>
	public void setFontSettings(FontSettings value)
	{
		fontSettings = value;
	}

	/// <summary>
	/// Gets the location for the temporary folder.
	/// </summary>
	public String getTempFolder()
	{
		return tempFolder;
	}

	/// <summary>
	/// Sets the location for the temporary folder.
	/// </summary>
	public void setTempFolder(String value)
	{
		tempFolder = value;
	}

	/// <summary>
	/// Gets option to convert metafile to PNG format.
	/// </summary>
	public boolean getConvertMetafilesToPng()
	{
		return convertMetafilesToPng;
	}

	/// <summary>
	/// Sets option to convert metafile to PNG format.
	/// </summary>
	public void setConvertMetafilesToPng(boolean value)
	{
		convertMetafilesToPng = value;
	}

	final int getLevel()
	{
		return level;
	}

	// The argument is ignored; the level is always set to 2.
	final void setLevel(int value)
	{
		level = 2;
	}

	/**
	 * level starts at 0 and setLevel only ever stores 2. This is false until setLevel is first
	 * called and true afterwards, including on copies.
	 */
	final boolean isLevelSet()
	{
		return level > 0;
	}

	final LoadSettings getSettings()
	{
		return settings;
	}

	final void setSettings(LoadSettings value)
	{
		settings = value;
	}

	/**
	 * Gets the Microsoft Word version value.
	 */
	public int getMswVersion()
	{
		return mswVersion;
	}

	/**
	 * Sets the Microsoft Word version value.
	 */
	public void setMswVersion(int value)
	{
		mswVersion = value;
	}

	/**
	 * Gets a value indicating whether dirty fields should be updated.
	 * Default is false.
	 */
	public boolean getUpdateDirtyFields()
	{
		return updateDirtyFields;
	}

	/**
	 * Sets a value indicating whether dirty fields should be updated.
	 * Default is false.
	 */
	public void setUpdateDirtyFields(boolean value)
	{
		updateDirtyFields = value;
	}

	/**
	 * There is no setter. Each instance creates its own LanguagePreferences, and callers change it
	 * in place through this getter.
	 */
	public LanguagePreferences getLanguagePreferences()
	{
		return languagePreferences;
	}

	private int loadFormat = LoadFormat.AUTO;
	private String password;
	private String baseUri;
	private TextEncoding encodingHolder;
	private IResourceLoadingCallback resourceLoadingCallback;
	private IWarningCallback warningCallback;
	private boolean preserveIncludePictureField;
	/**
	 * Defaults to true and is carried over by the copy constructor. It has no public accessor in
	 * this class.
	 */
	private boolean fallbackEnabled = true;
	private FontSettings fontSettings;
	/**
	 * 0 means "not set"; see isLevelSet.
	 */
	private int level = 0;
	private LoadSettings settings;
	private boolean updateDirtyFields;
	private String tempFolder;
	private boolean convertShapeToOfficeMath;
	private int mswVersion = 7;
	private LanguagePreferences languagePreferences = new LanguagePreferences();
	private boolean convertMetafilesToPng = false;
}
