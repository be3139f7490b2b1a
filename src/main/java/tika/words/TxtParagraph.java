/*
 * Holds one paragraph read from a text file: its text, its left indent in characters, any list
 * numbering detected on it, and whether a page break follows. Text passed to appendText is joined
 * with single spaces.
 */
package tika.words;

/// <summary>
/// Represents a document paragraph parsed from the TXT file.
/// </summary>
final class TxtParagraph
{
  final int getLeftIndent()
  {
    return leftIndent;
  }

  final void setLeftIndent(int value)
  {
    leftIndent = value;
  }

  final ListNumbering getListInfo()
  {
    return listInfo;
  }
  
  final void setListInfo(ListNumbering value)
  {
    listInfo = value;
  }

  final boolean isPageBreakAfter()
  {
    return pageBreakAfter;
  }

  final void setPageBreakAfter(boolean value)
  {
    pageBreakAfter = value;
  }

  final String getText()
  {
    return text.toString();
  }
  
  final void appendText(String value)
  {
    if (text.length() != 0)
    {
      // A single space separates each appended piece from the text before it, and none comes
      // before the first piece.
      tika.words.internal.CollectionUtil.append(text, " ");
    }

    tika.words.internal.CollectionUtil.append(text, value);
    // Counts calls to appendText, not whitespace-separated words within the text.
    ++wordCount;
  }


  private StringBuilder text = new StringBuilder();
  private int wordCount = 0;
  private int leftIndent;
  private ListNumbering listInfo;
  private boolean pageBreakAfter;
}
