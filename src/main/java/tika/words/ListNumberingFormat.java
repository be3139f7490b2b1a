/*
 * Abstract base for one rule that recognises a list label at the start of a line. Subclasses
 * supply matching, validation, normalisation and number formatting, and the base stores whether
 * the rule is bulleted or numbered, whether numbering continues, and the number style. The flag
 * for detecting numbering with whitespace starts true and can be changed after construction.
 */
package tika.words;

/// <summary>
/// Represents a rule for matching list numbering.
/// </summary>
abstract class ListNumberingFormat
{
  protected ListNumberingFormat(boolean isBulleted, boolean isContinuous,
    int numberStyle)
  {
    this.bulleted = isBulleted;
    this.continuous = isContinuous;
    this.numberStyle = numberStyle;
  }
  

  abstract boolean isValidLabel(String label);

  abstract String normalizeLabel(String text);

  /**
   * Returns null when the text does not start with a label of this form, and NumberingDetector
   * then tries the next rule.
   */
  abstract NumberingMatch matchLabel(String text);

  /**
   * The result is used as the number format of a list level, for the given level number.
   */
  abstract String formatNumber(int levelNumber);

  // Properties:

  final boolean isBulleted()
  {
    return bulleted;
  }

  final boolean isNumbered()
  {
    return !bulleted;
  }

  final boolean isContinuous()
  {
    return continuous;
  }

  final int getNumberStyle()
  {
    return numberStyle;
  }

  final boolean getDetectNumberingWithWhitespaces()
  {
    return detectNumberingWithWhitespaces;
  }

  final void setDetectNumberingWithWhitespaces(boolean value)
  {
    this.detectNumberingWithWhitespaces = value;
  }


  private boolean bulleted;
  private boolean continuous;
  private int numberStyle;
  private boolean detectNumberingWithWhitespaces = true;
}
