package tika.words;

import tika.words.internal.JsonParseOptions;

/**
 * Specifies options used for parsing JSON data.
 */
public class JsonDataLoadOptions
{
  final JsonParseOptions toInternalOptions()
  {
    // Values are copied at this point, so later setter calls do not affect options already
    // converted.
    return new JsonParseOptions(checkParseMode(simpleValueParseMode), exactDateTimeParseFormat);
  }

  private static int checkParseMode(int value)
  {
    // Validated again on conversion. Only LOOSE and STRICT pass.
    switch (value)
    {
      case JsonSimpleValueParseMode.LOOSE:
        break;
      case JsonSimpleValueParseMode.STRICT:
        break;
      default:
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: simpleValueParseMode");
    }
    return value;
  }

  /**
   * Specifies the mode of parsing simple values.
   * The default value is {@code JsonSimpleValueParseMode.LOOSE}.
   */
  public int getSimpleValueParseMode()
  {
    return simpleValueParseMode;
  }

  /**
   * Specifies the mode of parsing simple values.
   * The default value is {@code JsonSimpleValueParseMode.LOOSE}.
   */
  public void setSimpleValueParseMode(int value)
  {
    // Anything other than LOOSE or STRICT throws and leaves the previous mode in place.
    switch (value)
    {
      case JsonSimpleValueParseMode.LOOSE:
      case JsonSimpleValueParseMode.STRICT:
        break;
      default:
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
    }
    this.simpleValueParseMode = value;
  }

  /**
   * Gets the exact date time format that is used to parse all DateTime values.
   */
  public String getExactDateTimeParseFormat()
  {
    return exactDateTimeParseFormat;
  }

  /**
   * Sets the exact date time format that is used to parse all DateTime values.
   */
  public void setExactDateTimeParseFormat(String value)
  {
    exactDateTimeParseFormat = value;
  }

  /**
   * The field default 0 equals JsonSimpleValueParseMode.LOOSE, which gives the documented default.
   */
  private int simpleValueParseMode;
  /**
   * Null by default and passed on unchanged.
   */
  private String exactDateTimeParseFormat;


}
