/*
 * Lays out table cells as plain text columns in a shared buffer of lines. Each writer handles one
 * table and keeps a horizontal cell offset (cellIndent) and a buffer index (savedWidth). A nested
 * table's writer shares its parent's buffer and adds the parent's cumulative indent to its own.
 * For each cell, the caller runs tryBeginCell, then startParagraph and appendText, then
 * finishCell; commitCell closes a row. Paragraph text builds up in lineText and is flushed line by
 * line, wrapped to the cell's width in characters and aligned. commitCell passes the furthest
 * index reached up to the parent as pendingIndent.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

/// <summary>
/// Generates a text representation of cells.
/// </summary>
final class CellTextWriter
{
  /// <summary>
  /// Creates a new instance of the cell writer for the specified table.
  /// </summary>
  CellTextWriter(Table table, CellTextWriter parentWriter, TxtSaveOptionsBase
    saveOptions)
  {
    // The left indent is clamped at zero and divided by 8, then truncated. For example, an indent
    // of 20.0 gives level 2, and a negative indent gives 0.
    indentLevel = (int)(Math.max(table.getLeftIndent(), 0.0) / 8.0);

    this.parentWriter = parentWriter;
    this.saveOptions = saveOptions;

    if (parentWriter != null)
    {
      // A nested writer starts both marks at the shared buffer's current index, so its rows begin
      // below whatever the parent has already written.
      this.savedWidth = getTextBuffer().getIndex();
      this.maxWidth = getTextBuffer().getIndex();
    }

    pendingIndent = 0;
  }


  /// <summary>
  /// Resets the text width before starting to write a cell.
  /// </summary>
  final void startCell()
  {
    cell = null;
    // Every cell in a row starts from the table's base indent, and finishCell then moves it right
    // by each cell's width.
    cellIndent = indentLevel;
  }


  /// <summary>
  /// Commits the end of a cell (or row).
  /// </summary>
  final void commitCell()
  {
    // The next row rewinds to the furthest index any cell in this row reached, so it starts below
    // the tallest cell.
    savedWidth = maxWidth;
    if (parentWriter != null)
    {
      // The parent reads this in its finishCell, so the enclosing cell's height covers the nested
      // table.
      parentWriter.pendingIndent = maxWidth;
    }
  }


  /// <summary>
  /// Starts a cell in the current table.
  /// </summary>
  final boolean tryBeginCell(Cell cell)
  {
    // The cell must be stored first, because isCellMergedAway reads this field.
    this.cell = cell;

    if (isCellMergedAway())
    {
      return false;
    }

    // All cells in a row rewind to the same index, so their lines sit side by side in the shared
    // builders.
    getTextBuffer().setIndex(savedWidth);
    return true;
  }


  /// <summary>
  /// Called after writing the cell contents.
  /// </summary>
  final void finishCell()
  {
    if (isCellMergedAway())
    {
      return;
    }

    // The next cell's column begins after this cell's width in characters.
    cellIndent += getCharWidth();
    maxWidth = Math.max(maxWidth, getTextBuffer().getIndex());

    if (pendingIndent > 0)
    {
      applyPendingIndent();
    }
  }


  private void applyPendingIndent()
  {
    maxWidth = Math.max(maxWidth, pendingIndent);
    pendingIndent = 0;
  }


  /// <summary>
  /// Starts a document paragraph.
  /// </summary>
  final void startParagraph(Paragraph paragraph)
  {
    this.paragraph = paragraph;
    lineText.setLength(0);
  }


  /**
   * A line that fits the available width is written whole; a longer one is split by
   * writeWrappedLines. Either way the buffer moves to the next builder afterwards.
   */
  private void flushLine()
  {
    if (lineText.length() <= getAvailableWidth())
    {
      writeLine(lineText.toString());
    }
    else
    {
      writeWrappedLines(lineText.toString());
    }

    getTextBuffer().advance();
    lineText.setLength(0);
  }


  /// <summary>
  /// Adds text to the current line.
  /// </summary>
  final void appendText(String text)
  {
    // The configured paragraph-break string ends the current line instead of being added to it.
    if (MessageFormatter.areEqual(text, saveOptions.getParagraphBreak()))
    {
      flushLine();
    }
    else
    {
      CollectionUtil.append(lineText, text);
    }
  }


  private String alignText(String text, int alignment)
  {
    switch (alignment)
    {
      // For centring, the padded width is (available - length) / 2 + length. With 10 columns and 4
      // characters that is 3 + 4 = 7. Alignment 2 pads to the full available width, which
      // right-aligns the text, and any other value leaves it unchanged.
      case 1:
        return MessageFormatter.padLeft(text,
          (getAvailableWidth() - text.length()) / 2 + text.length());
      case 2:
        return MessageFormatter.padLeft(text, getAvailableWidth());

      default:
        return text;
    }
  }


  private boolean isCellMergedAway()
  {
    return cell.getCellAttrs().isMergedAway();
  }


  private void writeLine(String text)
  {
    if (text.length() == 0)
    {
      return;
    }

    // A negative overflow means the builder is still short of this cell's column. For example,
    // length 3 with a cumulative indent of 8 gives -5, so 5 spaces are added before the text.
    if (getOverflow() < 0)
    {
      CollectionUtil.appendRepeated(getTextBuffer().nextBuilder(), ' ', -getOverflow());
    }

    // startParagraph must have run first, because the alignment is read from the current
    // paragraph.
    text = alignText(text, paragraph.getParagraphAttrs().getAlignment());
    CollectionUtil.append(getTextBuffer().nextBuilder(), text);
  }


  private void writeWrappedLines(String text)
  {
    int i = 0;

    while (i < text.length())
    {
      int wrapIndex = findWrapIndex(text, i);
      String line = text.substring(i, i + wrapIndex);
      writeLine(line);
      i += wrapIndex;

      // No advance follows the last chunk, because flushLine advances after writeWrappedLines
      // returns.
      if (i < text.length())
      {
        getTextBuffer().advance();
      }
    }
  }


  /**
   * Scans at most the available width and records the position of each whitespace that follows a
   * non-whitespace character, so the last such break wins. The result is an offset from index. If
   * no break is found, the line is cut hard at the width. For example, with "ab cd ef", index 0
   * and width 5, the space at 2 gives an offset of 2, so "ab" is written.
   */
  private int findWrapIndex(String text, int index)
  {
    int wrapIndex = 0;
    int maxCharCount = Math.min(text.length() - index, getAvailableWidth());
    boolean isTokenMode = !CharUtils.isWhitespace(text.charAt(index));

    for (int i = 0; i < maxCharCount; ++i)
    {
      char c;

      if (CharUtils.isWhitespace(c = text.charAt(index + i)))
      {
        if (isTokenMode)
        {
          isTokenMode = false;
          wrapIndex = index + i;
        }
      }
      else
      {
        isTokenMode = true;
      }
    }

    return wrapIndex == 0 ? maxCharCount : wrapIndex - index;
  }


  private int getCharWidth()
  {
    if (cell == null)
    {
      return 0;
    }

    // The stored width is divided by 20, then by 8, and never goes below 1 character. A width of
    // 2880 gives 144 and then 18 characters.
    double cellWidth = getCellWidth() / 20.0;
    return Math.max((int)(cellWidth / 8), 1);
  }


  private int getCellWidth()
  {
    CellProperties props = cell.getCellAttrs();

    // A horizontally merged cell adds the widths of the following cells whose merge value is 2,
    // and stops at the first one that does not have it.
    if (props.getHorizontalMerge() != 0)
    {
      int width = props.getWidth();
      Cell next = cell;

      while ((next = (Cell)next.getNextCompositeNode()) != null &&
        next.getCellAttrs().getHorizontalMerge() == 2)
      {
        width += next.getCellAttrs().getWidth();
      }

      return width;
    }

    return props.getWidth();
  }


  /// <summary>
  /// Gets the text that has been written.
  /// </summary>
  final StringBuilderList getTextBuffer()
  {
    if (textBuffer == null)
    {
      textBuffer = parentWriter != null ?
        parentWriter.getTextBuffer() : new StringBuilderList();
    }

    return textBuffer;
  }


  private int getOverflow()
  {
    // A positive value counts the characters already written past this cell's starting column.
    return getTextBuffer().nextBuilder().length() - getCumulativeIndent();
  }


  private int getNonNegativeOverflow()
  {
    return Math.max(getOverflow(), 0);
  }


  private int getAvailableWidth()
  {
    // The cell's width minus any text already spilled into it, so a cell whose column is partly
    // filled wraps sooner.
    return getCharWidth() - getNonNegativeOverflow();
  }


  private int getCumulativeIndent()
  {
    // Adds up cellIndent from this writer and each ancestor, which gives the column of the current
    // cell in the shared line.
    return getParentIndent() + cellIndent;
  }


  private int getParentIndent()
  {
    if (parentWriter != null)
    {
      return parentWriter.getCumulativeIndent();
    }

    return 0;
  }


  private int indentLevel;

  private CellTextWriter parentWriter;
  private TxtSaveOptionsBase saveOptions;
  private StringBuilderList textBuffer;

  private Cell cell;
  private Paragraph paragraph;
  private StringBuilder lineText = new StringBuilder();

  private int cellIndent;
  private int savedWidth;
  private int maxWidth;
  /**
   * Set by a nested writer's commitCell and folded into maxWidth at the next finishCell, then
   * reset to 0.
   */
  private int pendingIndent;
}
