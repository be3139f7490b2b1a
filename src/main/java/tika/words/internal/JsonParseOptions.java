package tika.words.internal;

/** Options to control behavior of JSON source parsing. */
public final class JsonParseOptions
{
	/**
	 * Initializes options for JSON source.
	 * 
	 * @param simpleValueParseMode Parsing mode for simple values (0 or 1).
	 * @param exactDateTimeFormat Exact format used to parse date-time values, or null.
	 */
	public JsonParseOptions(int simpleValueParseMode, String exactDateTimeFormat)
	{
		// Only modes 0 and 1 are accepted, matching the switch in JsonResult.parse.
		switch (simpleValueParseMode)
		{
			case 0:
			case 1:
				break;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: simpleValueParseMode");
		}
		
		this.parseMode = simpleValueParseMode;
		this.exactDateTimeFormat = exactDateTimeFormat;
	}
	private int parseMode;
	private String exactDateTimeFormat;
	
	/**
	 * Used only for DEFAULT, leaving mode 0 and a null exact format.
	 */
	private JsonParseOptions()
	{
	}
	
	/** Gets parsing mode for simple values. */
	public final int getSimpleValueParseMode()
	{
		return this.parseMode;
	}
	
	/** Gets the exact format used to parse date-time values. */
	public final String getExactDateTimeParseFormat()
	{
		return this.exactDateTimeFormat;
	}
	
	/**
	 * Default options.
	 * 
	 * Parsing mode for simple values is 0 and no exact date-time format is specified.
	 */
	public static JsonParseOptions DEFAULT = new JsonParseOptions();
}
