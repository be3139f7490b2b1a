/*
 * Reads text lines and turns each into a TxtParagraph. readNextLine trims spaces according to the
 * load options and returns a token whose length field holds a line type: 0 for plain text, 1 for a
 * list item, 3 for a blank line, 4 for a divider, and 2 at the end of the input. For a line that
 * starts with a list label, the label is stripped and a ListNumbering is attached. That numbering
 * is linked to the latest earlier list paragraph it is a sublevel of (nextItem) and to an anchor
 * found by searching backwards (parentItem). parse collects one paragraph per token until the end
 * token.
 */
package tika.words;

import tika.words.internal.HtmlContentWriter;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;

/// <summary>
/// Provides support for reading TXT files line-by-line.
/// </summary>
final class TxtLineParser
{
  /// <summary>
  /// Initializes a new instance of <c>TxtLineParser</c>.
  /// </summary>
  TxtLineParser(HtmlContentWriter reader, TxtLoadOptions
    loadOptions)
  {
    this.reader = reader;
    this.loadOptions = loadOptions;
  }


  final TxtParagraph[] parse() throws Exception
  {
    paragraphs = new ArrayList<TxtParagraph>();

    for (TextToken3 token = readNextLine(); token.getLength() != 2; token =
      readNextLine())
    {
      switch (token.getLength())
      {
        case 0:
        case 1:
        case 3:
        case 4:
          addParagraph(token);
          break;

        default:
          // Any token type other than the four line types and the end marker is rejected.
          throw new IllegalArgumentException();
      }
    }

    TxtParagraph[] result = new TxtParagraph[paragraphs.size()];
    for (int i = 0; i < paragraphs.size(); ++i)
    {
      result[i] = paragraphs.get(i);
    }

    return result;
  }


  private TextToken3 readNextLine() throws Exception
  {
    int trailingSpaceOptions = loadOptions.getTrailingSpacesOptions();
    int leadingSpaceOptions = loadOptions.getLeadingSpacesOptions();

    String line = reader.readLine();
    if (line == null)
    {
      return new TextToken3(2);
    }

    // Option 0 strips trailing spaces and option 1 strips leading spaces; the checks below depend
    // on these two trims.
    if (trailingSpaceOptions == 0)
    {
      line = MessageFormatter.trimEnd(line, ' ');
    }

    if (leadingSpaceOptions == 1)
    {
      line = MessageFormatter.trimStart(line, ' ');
    }

    String trimmedLine = MessageFormatter.trim(line, ' ');
    ListNumbering owner = null;

    // A line that is empty after trimming becomes a blank token, but it can still carry a
    // form-feed page break.
    if ("".equals(trimmedLine))
    {
      TextToken3 token = new TextToken3(3);
      markPageBreak(line, token);
      return token;
    }
    else
    {
      int lineType = 0;

      if (isDividerLine(trimmedLine))
      {
        lineType = 4;
      }

      int lineIndent = countLeadingSpaces(line);
      // With option 2, an indented line is kept exactly as read with an indent of 0, and list
      // detection is skipped for it.
      if (leadingSpaceOptions == 2 &&
        lineIndent > 0)
      {
        trimmedLine = line;
        lineIndent = 0;
      }
      else
      {
        trimmedLine = MessageFormatter.trimStart(line, ' ');

        // Dividers are never treated as list items.
        if (lineType != 4 && (owner = detectListItem(trimmedLine,
          lineIndent)) != null)
        {
          lineType = 1;
          int length = owner.getText().length();

          // The label and the spaces after it are removed, and their length is added to the
          // indent. For example, "  1. Item" with a label text of "1." gives an indent of 2 + 3 =
          // 5 and the text "Item".
          while (length < trimmedLine.length() && trimmedLine.charAt(length) ==
            ' ')
          {
            ++length;
          }

          trimmedLine = MessageFormatter.remove(trimmedLine, 0, length);
          lineIndent += length;
        }
      }

      TextToken3 lineToken = new TextToken3(trimmedLine, lineIndent,
        lineType);

      markPageBreak(line, lineToken);

      lineToken.setOwner(owner);
      return lineToken;
    }
  }


  private static void markPageBreak(String line, TextToken3 token)
  {
    // Only a form feed as the very last character counts.
    if (line.length() != 0 && line.charAt(line.length() - 1) == '\f')
    {
      token.setFlagged(true);
    }
  }


  // A tab counts as four spaces.
  private static int countLeadingSpaces(String line)
  {
    // Counting stops at the first character that is neither a space nor a tab, so " \t x" gives 1
    // + 4 = 5.
    int count = 0;

    boolean isBeginning = true;
    for (int i = 0; isBeginning && i < line.length(); i++)
    {
      if (line.charAt(i) == ' ')
      {
        count++;
      }
      else if (line.charAt(i) == '\t')
      {
        count += 4;
      }
      else
      {
        isBeginning = false;
      }
    }

    return count;
  }


  private TxtParagraph findListAnchor(ListNumbering listInfo,
    TxtParagraph nextItem)
  {
    TxtParagraph parent = null;

    // Searches from the newest paragraph backwards and never goes past nextItem, so the anchor
    // comes after the item being continued.
    for (int i = paragraphs.size() - 1; i >= 0; --i)
    {
      TxtParagraph paragraph = paragraphs.get(i);
      if (nextItem == paragraph)
      {
        break;
      }

      if (paragraph.getListInfo() != null &&
        paragraph.getListInfo().isSameLevel(listInfo))
      {
        if (paragraph.getListInfo().getNumberingStyle().isBulleted() &&
          paragraph.getListInfo().getLevelIndex() == listInfo.getLevelIndex())
        {
          // if we're a bulleted item at the same level, and it's the same
          // numbering, then we're done
          parent = paragraph;
          break;
        }
        else if (paragraph.getListInfo().getNumberingStyle().isNumbered())
        {
          // otherwise, pick the numbered item whose nesting level is
          // the closest
          if (parent == null || Math.abs(paragraph.getListInfo().getLevelIndex() -
            listInfo.getLevelIndex()) < Math.abs(parent.getListInfo().getLevelIndex() -
              listInfo.getLevelIndex()))
          {
            parent = paragraph;
          }
        }
      }

      // Without a nextItem, the search ends at a single-level item that has no nextItem of its
      // own.
      if (nextItem == null && paragraph.getListInfo() != null &&
        paragraph.getListInfo().getNextItem() == null &&
        paragraph.getListInfo().isSingleLevel())
      {
        break;
      }
    }

    return parent;
  }


  private TxtParagraph findLastListItem(ListNumbering listInfo)
  {
    TxtParagraph lastParagraph = null;

    // Only the most recent list paragraph is considered, and it is returned only if the new item
    // is a sublevel of it.
    for (int i = paragraphs.size() - 1; i >= 0; --i)
    {
      TxtParagraph paragraph = paragraphs.get(i);
      if (paragraph.getListInfo() != null)
      {
        lastParagraph = paragraph;
        break;
      }
    }

    if (lastParagraph != null && listInfo.isSubLevelOf(
      lastParagraph.getListInfo()))
    {
      return lastParagraph;
    }

    return null;
  }


  private static boolean isDividerLine(String trimmedLine)
  {
    // A divider is at least 5 characters, all the same one of *, -, = or ~. For example, "====="
    // qualifies but "====" and "==-==" do not.
    if (trimmedLine.length() < 5)
    {
      return false;
    }
    else if ((trimmedLine.charAt(0) == '*' || trimmedLine.charAt(0) == '-' ||
      trimmedLine.charAt(0) == '=' || trimmedLine.charAt(0) == '~'))
    {
      for (int i = 0; i < trimmedLine.length(); ++i)
      {
        char c;

        if ((c = trimmedLine.charAt(i)) != trimmedLine.charAt(0))
        {
          return false;
        }
      }

      return true;
    }
    else
    {
      return false;
    }
  }


  private void addParagraph(TextToken3 token)
  {
    TxtParagraph paragraph = new TxtParagraph();
    // For list items the token's start is the indent plus the stripped label length.
    paragraph.setLeftIndent(token.getStart());
    paragraph.appendText(token.getText());
    paragraph.setListInfo(token.getOwner());
    paragraph.setPageBreakAfter(token.isFlagged());

    tika.words.internal.CollectionUtil.addItem(paragraphs, paragraph);
  }


  private ListNumbering detectListItem(String line, int lineIndent)
  {
    ListNumbering info;
    if ((info = NumberingDetector.detect(line,
      loadOptions.getDetectNumberingWithWhitespaces())) == null)
    {
      return null;
    }

    // The indent in spaces becomes the level index, which is later compared between items and
    // turned into the list indent.
    info.setLevelIndex(lineIndent);
    info.setNextItem(findLastListItem(info));
    info.setParentItem(findListAnchor(info, info.getNextItem()));

    // A label that is not single-level is rejected when it has neither a parent nor a preceding
    // item, and the line is then kept as plain text.
    if (info.getParentItem() == null && !info.isSingleLevel() && info.getNextItem() == null)
    {
      return null;
    }

    return info;
  }


  private HtmlContentWriter reader;
  private ArrayList<TxtParagraph> paragraphs;
  private TxtLoadOptions loadOptions;
}
