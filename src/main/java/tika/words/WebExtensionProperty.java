package tika.words;

/**
 * An object which represents the property details of WebExtension.
 */
public class WebExtensionProperty
{
	/**
	 Internal constructor.
	 */
	WebExtensionProperty()
	{
	}

	/**
	 A constructor which initializes Name and Value.
	 */
	public WebExtensionProperty(String name, String value)
	{
		// Both values are stored as given, with no validation; null is kept as null.
		setName(name);
		setValue(value);
	}

	/**
	 a string representing the WebExtension property name
	 */
	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	/**
	 a string representing the WebExtension property value
	 */
	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		mValue = value;
	}

	/**
	 * Both stay null when the internal constructor is used.
	 */
	private String mName;
	private String mValue;
}
