package tika.words;

import tika.words.internal.StringUtil;

abstract class BaseAttribute
{
	protected BaseAttribute(String name)
	{
		//Check it is string argument.
		if (!StringUtil.isNotEmpty(name))
		{
		}

		this.name = name;
	}

	/**
	 * Overridable; StyleAttribute overrides it to leave out empty styles.
	 */
	void write(PrettyHtmlWriter writer)
	{
		writer.writeAttribute(name, getValue());
	}

	private String name;

	final String getName()
	{
		return name;
	}

	abstract String getValue();
}
