package tika.words;

/**
 * Allows to configure <b>SaveRoutingSlip, AlwaysCompressMetafiles, SavePictureBullet</b> properties for converting a <b>Document</b> to the DOC format.
 * 
 */
public class  DocSaveOptions extends SaveOptions
{
	public DocSaveOptions()
	{
		// Uses format code 10 when no format is given.
		this(10);
	}
	
	/**
	 * Specifies the save format.
	 */
	public DocSaveOptions(int saveFormat)
	{
		// Validated here, so a constructed instance only ever holds code 10 or 11. Any other code
		// throws before the object can be used.
		setValidSaveFormat(saveFormat);
	}
	
	/**
	 * Gets a value specifying the format in which the document will be saved
	 * if no format is explicitly specified.
	 */
	@Override
	public int getSaveFormat()
	{
		return saveFormat;
	}
	
	/**
	 * Sets a value specifying the format in which the document will be saved
	 * if no format is explicitly specified.
	 */
	@Override
	public void setSaveFormat(int value)
	{
		setValidSaveFormat(value);
	}
	
	/**
	 * Represents the password for the new document.
	 */
	public String getPassword()
	{
		return password;
	}
	
	/**
	 * Represents the password for the new document.
	 */
	public void setPassword(String value)
	{
		password = value;
	}
	
	/**
	 * Indicates whether to save the routing slip in the saved document.
	 * Determines whether to save the mail routing slip in the document
	 * when saving to the DOC format from a mail-enabled application.
	 */
	public boolean getSaveRoutingSlip()
	{
		return saveRoutingSlip;
	}
	
	/**
	 * Indicates whether to save the routing slip in the saved document.
	 * Determines whether to save the mail routing slip in the document
	 * when saving to the DOC format from a mail-enabled application.
	 */
	public void setSaveRoutingSlip(boolean value)
	{
		saveRoutingSlip = value;
	}
	
	/**
	 * Determines whether EMF and WMF images are still compressed when they are saved in the document.
	 * 
	 * Default value is true.
	 */
	public boolean getAlwaysCompressMetafiles()
	{
		return alwaysCompressMetafiles;
	}
	
	/**
	 * Determines whether EMF and WMF images are still compressed when they are saved in the document.
	 * 
	 * Default value is true.
	 */
	public void setAlwaysCompressMetafiles(boolean value)
	{
		alwaysCompressMetafiles = value;
	}
	
	/**
	 * Determines whether a list bullet image is saved into the document. The default value is true.
	 * Determines whether a list bullet image is saved into the document. The default value is true.
	 */
	public boolean getSavePictureBullet()
	{
		return savePictureBullet;
	}
	
	/**
	 * Determines whether a list bullet image is saved into the document. The default value is true.
	 * Determines whether a list bullet image is saved into the document. The default value is true.
	 */
	public void setSavePictureBullet(boolean value)
	{
		savePictureBullet = value;
	}
	
	// Only the save format codes 10 and 11 are accepted by these options.
	private void setValidSaveFormat(int value)
	{
		// Any code other than 10 or 11 throws, and the previously stored format stays unchanged.
		switch (value)
		{
			case 10:
			case 11:
				saveFormat = value;
				break;
			default: throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
		}
	}
	
	/**
	 * The routing slip, picture bullet and metafile compression flags all default to true.
	 */
	private boolean saveRoutingSlip = true;
	
	private boolean savePictureBullet = true;
	private int saveFormat;
	/**
	 * Null until set. The value is stored as given, with no check.
	 */
	private String password;
	
	private boolean alwaysCompressMetafiles = true;
}
