/*
 * An attribute whose value is the string given at construction, returned unchanged.
 */
package tika.words;

final class TextAttribute extends BaseAttribute
{
	TextAttribute(String name, String value)
	{
		super(name);
		this.value = value;
	}

	private String value;

	@Override
	final String getValue()
	{
		return value;
	}
}
