/*
 * Defines the four compression levels as int constants and converts between values and names:
 * getName gives the upper-case names that fromName accepts, toString gives display names, and
 * getValues lists every value.
 */
package tika.words;

public final class CompressionLevel
{
  public static final int NORMAL = 0;
  public static final int MAXIMUM = 1;
  public static final int FAST = 2;
  public static final int SUPER_FAST = 3;


  /**
   * Equals the number of levels, which is also the size of the array from getValues.
   */
  public static final int length = 4;

  private CompressionLevel()
  {
  }

  public static String getName(int compressionLevel)
  {
    switch (compressionLevel) {
      case 0:
        return "NORMAL";
      case 1:
        return "MAXIMUM";
      case 2:
        return "FAST";
      case 3:
        return "SUPER_FAST";
    }
    // Out-of-range values return this message instead of throwing, unlike fromName.
    return "Unknown CompressionLevel value.";
  }

  public static String toString(int compressionLevel)
  {
    switch (compressionLevel) {
      case 0:
        return "Normal";
      case 1:
        return "Maximum";
      case 2:
        return "Fast";
      case 3:
        return "SuperFast";
    }
    return "Unknown CompressionLevel value.";
  }

  public static int fromName(String compressionLevelName) {
    if ("NORMAL".equals(compressionLevelName)) {
      return 0;
    }
    if ("MAXIMUM".equals(compressionLevelName)) {
      return 1;
    }
    if ("FAST".equals(compressionLevelName)) {
      return 2;
    }
    if ("SUPER_FAST".equals(compressionLevelName)) {
      return 3;
    }
    // Matching is exact and case-sensitive, so "Normal" from toString is rejected here.
    throw new IllegalArgumentException("Unknown CompressionLevel name.");
  }

  public static int[] getValues()
  {
    return new int[] { 0, 1, 2, 3 };
  }
}
