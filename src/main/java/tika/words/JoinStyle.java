package tika.words;

/**
 Specifies line join style used during drawing.
 <p>
 Specifies the type of joint formed when two shapes are joined with a line.
 */
public final class JoinStyle
{
  private JoinStyle()
  {
  }

  /**
   Displays a rounded joint.
   */
  public static final int ROUND = 2;

  /**
   Joins the lines with a straight, flat edge.
   */
  public static final int BEVEL = 0;

  /**
   Sharply points the joint between the two lines.
   */
  public static final int MITER = 1;

  /**
   * Number of constants. The values run 0 to 2, matching getValues.
   */
  static public final int length = 3;

  public static String getName(int joinStyle)
  {
    // Returns the upper-case constant names that fromName accepts. An unknown value yields a
    // message instead of an exception.
    switch (joinStyle)
    {
      case BEVEL:
        return "BEVEL";
      case MITER:
        return "MITER";
      case ROUND:
        return "ROUND";
    }
    return "Unknown JoinStyle value.";
  }

  public static String toString(int joinStyle)
  {
    switch (joinStyle)
    {
      case BEVEL:
        return "Bevel";
      case MITER:
        return "Miter";
      case ROUND:
        return "Round";
    }
    return "Unknown JoinStyle value.";
  }

  /**
   * Возвращает значение перечислимой константы по символьному имени.
   *
   * @param joinStyleName  символьное имя значения.
   */
  public static int fromName(String joinStyleName)
  {
    // Matching is case-sensitive. Null or any other text throws IllegalArgumentException.
    if ("BEVEL".equals(joinStyleName)) return BEVEL;
    if ("MITER".equals(joinStyleName)) return MITER;
    if ("ROUND".equals(joinStyleName)) return ROUND;
    throw new IllegalArgumentException("Unknown JoinStyle name.");
  }

  /**
   * Возвращает значения данного перечислимого типа.
   */
  public static int[] getValues()
  {
    // Ordered by value, not by declaration order.
    return new int[]{BEVEL, MITER, ROUND};
  }

  ;
}
