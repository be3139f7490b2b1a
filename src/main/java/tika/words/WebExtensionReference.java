package tika.words;

/**
 * An object which represents the values that are necessary for the
 * service to uniquely identify and activate the specified WebExtension.
 */
public class WebExtensionReference
{
	/**
	 Default constructor.
	 */
	public WebExtensionReference()
	{
	}

	/**
	 A string representing the WebExtension identifier.
	 */
	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	/**
	 A string representing the WebExtension version number.
	 */
	public String getVersion()
	{
		return mVersion;
	}

	public void setVersion(String value)
	{
		mVersion = value;
	}

	/**
	 A string representing the WebExtension store.
	 */
	public String getStore()
	{
		return mStore;
	}

	public void setStore(String value)
	{
		mStore = value;
	}

	/**
	 The store type of this object, one of the WebExtensionStoreType values.
	 */
	public int getStoreType()
	{
		return mStoreType;
	}

	/**
	 * Any int is accepted with no check. Until set, the value is 0, which is SP_CATALOG and
	 * DEFAULT.
	 */
	public void setStoreType(int value)
	{
		mStoreType = value;
	}

	/**
	 * The three strings stay null until their setters are called.
	 */
	private String mId;
	private String mVersion;
	private String mStore;
	private int mStoreType;
}
