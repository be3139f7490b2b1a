package tika.words;

/// Pairs a string value with its run properties
final class NamedValue
{
	/**
	 * Both values are stored as passed, with no null check.
	 */
	public NamedValue(String value, RunProperties2 type)
	{
		this.value = value;
		this.type = type;
	}

	final String getValue()
	{
		return this.value;
	}

	final RunProperties2 getType()
	{
		return this.type;
	}

	private String value;
	private RunProperties2 type;
}
