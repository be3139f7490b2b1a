/*
 * Finds the first list-label rule that matches the start of a line. Rules are tried in the fixed
 * order of a static table, and the first match with at most 8 parts is wrapped in a ListNumbering
 * together with its rule, parts and matched text. Null means no rule matched.
 */
package tika.words;

/// <summary>
/// Detects the presence of list numbering at the beginning of lines of text.
/// </summary>
final class NumberingDetector
{
  static ListNumbering detect(String line,
    boolean detectNumberingWithWhitespaces)
  {
    line.startsWith(" ");

    // The table is static and shared, so this flag on its first rule stays set for later calls
    // until it is set again.
    formats[0].setDetectNumberingWithWhitespaces(detectNumberingWithWhitespaces);

    for (ListNumberingFormat format : formats)
    {
      NumberingMatch match = format.matchLabel(line);

      // A match with more than 8 parts is skipped, and the later rules still get a chance.
      if (match != null && match.getParts().length <= 8)
      {
        return new ListNumbering(format, match.getParts(), match.getText());
      }
    }

    return null;
  }

  /**
   * Order sets precedence: when several rules could match a line, the earliest one in this table
   * wins.
   */
  private static ListNumberingFormat[] formats = new ListNumberingFormat[] {
          new NumberingFormatParser(),
          new NumberedParenFormat(),
          new PeriodRun(),
          new DotChar(),
          new CloseParenRun(),
          new RightParenChar(),
          new DottedOutlineFormat(),
          new DashCharacterClass(),
          new CharDelimitedProperty(),
          new BulletSymbol()
  };
}
