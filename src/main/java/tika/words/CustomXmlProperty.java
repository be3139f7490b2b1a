/*
 * Holds a name, URI and value triple, none of them null. The name is fixed at construction, while
 * URI and value can be changed through checked setters.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

public class CustomXmlProperty implements Cloneable
{
	public CustomXmlProperty(String name, String uri, String value)
	{
		// Checked directly because there is no setName; the setters below check uri and value.
		CollectionUtil.checkNotNull((Object) name, "name");

		mName = name;
		setUri(uri);
		setValue(value);
	}

	public String getName()
	{
		return mName;
	}

	public String getUri()
	{
		return mUri;
	}

	public void setUri(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "uri");
		mUri = value;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		mValue = value;
	}

	final CustomXmlProperty deepClone()
	{
		// A field copy is enough here because every field is an immutable String.
		return (CustomXmlProperty)memberwiseClone();
	}

	private String mName;
	private String mUri;
	private String mValue;

	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (java.lang.CloneNotSupportedException e)
		{
			// Should not happen as our clone supports cloning.
			throw new IllegalStateException(e);
		}
	}
}
