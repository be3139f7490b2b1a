/*
 * Reads one list level, either a new level appended to a definition or the existing level of a
 * list override. begin creates the level only when none was supplied, end moves certain paragraph
 * and run entries into level fields, and keywords fill the level directly. Other keywords fall
 * through to the shared field and control-word handlers, which reach the level's run and paragraph
 * properties through the StyleSource methods.
 */
package tika.words;

final class ListLevelHandler extends AttributeHandler implements StyleSource
{
  /**
   * Set only by the collection constructor; the level constructor leaves it null and begin then
   * keeps the supplied level.
   */
  private ListLevelCollection levels;
  private RtfControlWordHandler numberHandler;
  private FieldHandler formatHandler;
  private ListLevel level;

  private ListLevelHandler(RtfReaderContext readerContext)
  {
    super(readerContext);
    // Both delegates take this handler as their StyleSource, so the properties they parse land in
    // the current level.
    this.numberHandler = new RtfControlWordHandler(readerContext, this);
    this.formatHandler = new FieldHandler(readerContext, this);
  }

  ListLevelHandler(RtfReaderContext readerContext, ListLevel level)
  {
    this(readerContext);
    this.level = level;
  }

  ListLevelHandler(RtfReaderContext readerContext, ListLevelCollection levels)
  {
    this(readerContext);
    this.levels = levels;
  }

  @Override
  final void begin(RtfToken token)
  {
    if ((this.getDestination()).getType() == 65 && level == null)
    {
      // The new level's index is the collection's count before adding, so a definition's levels
      // get indices 0, 1, 2 in reading order.
      level = new ListLevel(this.getDocument(), levels.getCount());
      levels.addLevel(level);
    }
  }

  @Override
  final void end() throws Exception
  {
    if ((this.getDestination()).getType() == 65)
    {
      // A style read into the paragraph properties becomes the level's linked style
      if (level.getParagraphProps().contains(1000))
      {
        level.setLinkedStyleId(level.getParagraphProps().getStyleIndex());
        level.getParagraphProps().remove(1000);
      }
      // Run entries 370 and 360 are dropped from every level read through destination 65.
      level.getRunProps().remove(370);
      level.getRunProps().remove(360);
    }
    super.end();
  }

  @Override
  final void handleAttribute(RtfToken token) throws Exception
  {
    switch (keywords.indexOf(token.getName()))
    {
      case 0: // \levelnfc
      case 1: // \levelnfcn
        level.setNumberStyle(token.getIntValue());
        return;
      case 2: // \leveljc
      case 3: // \leveljcn
        level.setAlignment(token.getIntValue());
        return;
      case 4: // \levelstartat
        level.applyStartAt(token.getIntValue());
        return;
      case 5: // \levelold
        level.setKeepTogether(token.isToggleOn());
        return;
      case 6: // \levelprev
        level.setKeepWithNext(token.isToggleOn());
        return;
      case 7: // \levelprevspace
        level.setPageBreakBefore(token.isToggleOn());
        return;
      case 8: // \levelindent
        level.setLeftIndent(token.getIntValue());
        return;
      case 9: // \levelspace
        level.setHangingIndent(token.getIntValue());
        return;
      case 10: // \levelfollow
        level.setTrailingCharacter(token.getIntValue());
        return;
      case 11: // \levellegal
        level.isLegal(token.isToggleOn());
        return;
      // Only turning the flag on sets restart-after-level to -1; an off toggle leaves the previous
      // value.
      case 12: // \levelnorestart
        if (token.isToggleOn())
          level.setRestartAfterLevel(-1);
        return;
      case 13: // \levelpicture
        level.setListIndex(token.getIntValue());
        return;
    }
    if (!handleLevelProperty(token))
      handleUnknown(token);
  }

  /**
   * The field handler is tried before the control-word handler, so a keyword both accept is taken
   * by the field handler.
   */
  private boolean handleLevelProperty(RtfToken token) throws Exception
  {
    if (formatHandler.tryHandle(token))
      return true;
    if (numberHandler.tryHandle(token))
      return true;
    return false;
  }

  @Override
  final void handleText(RtfToken token)
  {
    switch ((this.getDestination()).getType())
    {
      case 66:
        readLevelText(token);
        return;
      // A level-number text that does not match the format clears the number format to the empty
      // string.
      case 67:
        if (!isValidNumberText(token))
          level.setNumberFormat("");
        return;
    }
  }

  @Override
  final AttributeHandler childHandler(Token3 token)
  {
    switch (token.getType())
    {
      case 66:
      case 67:
        return this;
    }
    return null;
  }

  /**
   * The first character is a length prefix. For a value whose first char has code 3 and length 4,
   * length is min(3, 3) + 1 = 4, so substring(1, 4) keeps the three text chars; a prefix larger
   * than the text is clamped to the text that is there.
   */
  private void readLevelText(RtfToken token)
  {
    String value;
    if (tika.words.internal.StringUtil.hasText(value = token.getTextTrimmed()))
    {
      int length = Math.min(value.charAt(0), value.length() - 1) + 1;
      level.applyNumberFormat(value.substring(1, length));
    }
  }

  /**
   * Each char is a 1-based position into the number format: a char of code 1 checks format index
   * 0. Any position outside the format, or one not holding a control char, fails; empty text
   * passes.
   */
  private boolean isValidNumberText(RtfToken token)
  {
    String number = token.getTextTrimmed();
    String format = level.getNumberFormat();
    for (int i = 0; i < number.length(); i++)
    {
      char c = number.charAt(i);
      int index;
      if ((index = c - 1) < 0 || index > format.length() - 1)
        return false;
      if (!ListLevel.isControlChar(format.charAt(index)))
        return false;
    }
    return true;
  }

  @Override
  public final RunProperties2 getPropertyMap()
  {
    return level.getRunProps();
  }

  @Override
  public final ParagraphProperties2 getCharacterProperties()
  {
    return level.getParagraphProps();
  }

  private static final tika.words.internal.KeywordTable keywords = new tika.words.internal.KeywordTable(
      "\\levelnfc", "\\levelnfcn", "\\leveljc", "\\leveljcn",
      "\\levelstartat", "\\levelold", "\\levelprev", "\\levelprevspace", "\\levelindent",
      "\\levelspace", "\\levelfollow", "\\levellegal", "\\levelnorestart", "\\levelpicture");
}
