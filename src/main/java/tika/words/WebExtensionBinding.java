package tika.words;

/**
 * An object which represents the binding details of WebExtension.
 */
public class WebExtensionBinding
{
	/**
	 Internal constructor.
	 */
	WebExtensionBinding()
	{
	}

	/**
	 Creates a binding with the given identifier, binding type and app reference.
	 */
	public WebExtensionBinding(String id, int bindingType, String appRef)
	{
		// The binding type is stored as given, with no check against WebExtensionBindingType.
		setId(id);
		setAppRef(appRef);
		setBindingType(bindingType);
	}

	/**
	 The identifier of this binding.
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
	 The WebExtension binding type, one of the WebExtensionBindingType values.
	 */
	public int getBindingType()
	{
		return mBindingType;
	}

	/**
	 * Any int is accepted. An instance from the no-argument constructor holds 0, which is MATRIX
	 * and DEFAULT.
	 */
	public void setBindingType(int value)
	{
		mBindingType = value;
	}

	/**
	 Holds data for a particular type of binding.
	 */
	public String getAppRef()
	{
		return mAppRef;
	}

	public void setAppRef(String value)
	{
		mAppRef = value;
	}

	/**
	 * The id and app reference stay null until set.
	 */
	private String mId;
	private int mBindingType;
	private String mAppRef;
}
