package tika.words;

/// <summary>
/// Represents the prefix part of a string that matches a list number format.
/// </summary>
final class NumberingMatch
{
  /// <summary>
  /// Initializes a new instance of <c>NumberingMatch</c>.
  /// </summary>
  NumberingMatch(String[] parts, String text)
  {
    // Only text is checked here; parts may be null.
    tika.words.internal.StringUtil.checkNotNull(text);

    this.parts = parts;
    this.text = text;
  }


  NumberingMatch(String part, String text)
  {
    tika.words.internal.StringUtil.checkNotNull(part);
    tika.words.internal.StringUtil.checkNotNull(text);

    // A single part is wrapped in a one-element array, so getParts always returns an array.
    this.parts = new String[1];
    this.parts[0] = part;
    this.text = text;
  }


  /// <summary>
  /// Gets the individual parts of the matched label, such as the label body.
  /// </summary>
  final String[] getParts()
  {
    return parts;
  }


  /// <summary>
  /// Gets the portion of the string matched as a label.
  /// </summary>
  final String getText()
  {
    return text;
  }


  private String[] parts;
  private String text;
}
