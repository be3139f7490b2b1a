package tika.words;

/**
 * Specifies the mode of parsing simple values.
 */
public final class JsonSimpleValueParseMode
{
  private JsonSimpleValueParseMode()
  {
  }

  /**
   * Loose parsing of simple values.
   */
  public static final int LOOSE = 0;

  /**
   * Strict parsing of simple values.
   */
  public static final int STRICT = 1;

  /**
   * Number of constants. A new value must also be accepted by both checks in JsonDataLoadOptions.
   */
  static public final int length = 2;

  public static String getName(int jsonSimpleValueParseMode)
  {
    switch (jsonSimpleValueParseMode)
    {
      case LOOSE:
        return "LOOSE";
      case STRICT:
        return "STRICT";
    }
    // An unknown value yields a message string rather than an exception.
    return "Unknown JsonSimpleValueParseMode value.";
  }

  public static String toString(int jsonSimpleValueParseMode)
  {
    switch (jsonSimpleValueParseMode)
    {
      case LOOSE:
        return "Loose";
      case STRICT:
        return "Strict";
    }
    return "Unknown JsonSimpleValueParseMode value.";
  }

  /**
   * Возвращает значение перечислимой константы по символьному имени.
   *
   * @param jsonSimpleValueParseModeName  символьное имя значения.
   */
  public static int fromName(String jsonSimpleValueParseModeName)
  {
    // Matching is case-sensitive. Null or any other text throws IllegalArgumentException.
    if ("LOOSE".equals(jsonSimpleValueParseModeName)) return LOOSE;
    if ("STRICT".equals(jsonSimpleValueParseModeName)) return STRICT;
    throw new IllegalArgumentException("Unknown JsonSimpleValueParseMode name.");
  }

  /**
   * Возвращает значения данного перечислимого типа.
   */
  public static int[] getValues()
  {
    return new int[]{LOOSE, STRICT};
  }

  ;
}
