/*
 * Writes the document's lists as an RTF list table followed by a list override table. write stores
 * the context that every helper uses, so it must run first, and writes nothing when the document
 * has no lists. The list table holds picture bullets and then one group per definition; the
 * override table has one group per list with its level overrides. writeListLevel is shared by
 * definitions and overrides.
 */
package tika.words;

final class ListTableWriter
{
  private RtfContext2 context;
  /**
   * Level count of the definition being written, read by writeListType.
   */
  private int listType;

  final void write(RtfContext2 context) throws Exception
  {
    this.context = context;
    // The check uses the list count, not the definition count, so definitions alone produce no
    // output.
    if (this.context.getDocument().getLists().getCount() == 0)
      return;
    writeListTables();
    writeListOverrides();
  }

  private void writeListTables() throws Exception
  {
    context.getWriter().startGroup("\\*\\listtable");
    writeListPictures();
    writeLists();
    context.getWriter().endGroup();
    context.getWriter().writeNewLine();
  }

  private void writeListPictures() throws Exception
  {
    ListCollection lists = context.getDocument().getLists();
    if (lists.getPictureBulletCount() == 0)
      return;
    context.getWriter().startGroup("\\*\\listpicture");
    for (int i = 0; i < lists.getPictureBulletCount(); i++)
    {
      Shape shape = lists.getPictureBullet(i);
      context.getShapeWriter().writeShape(shape);
    }
    context.getWriter().endGroup();
    context.getWriter().writeNewLine();
  }

  private void writeLists() throws Exception
  {
    ListCollection lists = context.getDocument().getLists();
    for (int i = 0; i < lists.getListDefinitionCount(); i++)
      writeList(lists.getListDefinitionAt(i));
  }

  private void writeList(ListDefinition list) throws Exception
  {
    context.getWriter().startGroup("\\list");
    context.getWriter().writeIntControlWord("\\listtemplateid", list.getTemplateCode());
    listType = list.getLevelCount();
    ListLevelCollection levels = list.getListLevels();
    writeListType(levels.getCount());
    for (int i = 0; i < levels.getCount(); i++)
      writeListLevel(levels.get(i), i, list.getLevelCount() == 2);
    context.getWriter().writeTextGroup("\\listname", list.getName());
    context.getWriter().writeIntControlWord("\\listid", list.getListId());
    if (list.isListStyleDefinition())
      context.getWriter().writeTextGroup("\\*\\liststylename", list.getStyle().getName());
    else if (list.isListStyleReference())
      context.getWriter().writeIntControlWord("\\liststyleid", list.getStyle().getList().getDefinitionId());
    context.getWriter().writeFlag("\\listrestarthdn", list.isRestartAtEachSection());
    context.getWriter().endGroup();
    context.getWriter().writeNewLine();
  }

  /**
   * Level count 0 or 1 with exactly one level writes \listsimple; 0 or 1 with more levels writes
   * nothing; any other count writes \listhybrid.
   */
  private void writeListType(int levelCount) throws Exception
  {
    switch (this.listType)
    {
      case 0:
      case 1:
        if (levelCount == 1)
        {
          context.getWriter().writeControlWord("\\listsimple");
          return;
        }
        break;
      default:
        context.getWriter().writeControlWord("\\listhybrid");
    }
  }

  private void writeListOverrides() throws Exception
  {
    context.getWriter().startGroup("\\*\\listoverridetable");
    ListCollection lists = context.getDocument().getLists();
    for (int i = 0; i < lists.getCount(); i++)
    {
      context.getWriter().startGroup("\\listoverride");
      List list = lists.get(i);
      context.getWriter().writeIntControlWord("\\listid", list.getDefinitionId());
      context.getWriter().writeIntControlWord("\\listoverridecount", list.getOverrides().getCount());
      // \ls is the list's 1-based position in the collection, not its stored id.
      context.getWriter().writeIntControlWord("\\ls", i + 1);
      for (ListLevelFormat level : list.getOverrides())
      {
        context.getWriter().startGroup("\\lfolevel");
        // With inheritance set, only \listoverridestartat is written and the start value comes
        // from the level written below.
        if (level.customStart)
        {
          context.getWriter().writeControlWord("\\listoverridestartat");
          if (!level.inherited)
            context.getWriter().writeIntControlWord("\\levelstartat", level.startAt);
        }
        if (level.inherited)
        {
          context.getWriter().writeIntControlWord("\\listoverrideformat", 9);
          writeListLevel(level.getListLevel(), level.getListLevel().getLevelIndex(), list.getDefinition().getLevelCount() == 2);
        }
        context.getWriter().endGroup();
      }
      context.getWriter().endGroup();
    }
    context.getWriter().endGroup();
    context.getWriter().writeNewLine();
  }

  private void writeListLevel(ListLevel level, int index, boolean allowTemplateId) throws Exception
  {
    context.getWriter().startGroup("\\listlevel");
    int alignment;
    // The same variable holds the number style for both keywords, then the alignment for the next
    // pair.
    context.getWriter().writeIntControlWord("\\levelnfc", alignment = level.getNumberStyle());
    context.getWriter().writeIntControlWord("\\levelnfcn", alignment);
    context.getWriter().writeIntControlWord("\\leveljc", alignment = level.getAlignment());
    context.getWriter().writeIntControlWord("\\leveljcn", alignment);
    context.getWriter().writeIntControlWord("\\levelstartat", level.getStartAt());
    // Indent, space and keep flags are written only when keep-together is set; otherwise they are
    // omitted.
    if (level.isKeepTogether())
    {
      context.getWriter().writeToggle("\\levelold", true);
      context.getWriter().writeToggle("\\levelprev", level.isKeepWithNext());
      context.getWriter().writeToggle("\\levelprevspace", level.isPageBreakBefore());
      context.getWriter().writeIntControlWord("\\levelindent", level.getLeftIndent());
      context.getWriter().writeIntControlWord("\\levelspace", level.getHangingIndent());
    }
    context.getWriter().startGroup("\\leveltext");
    if (allowTemplateId)
      context.getWriter().writeIntControlWord("\\leveltemplateid", index);
    StringBuilder numberIndices = buildLevelNumbers(level.getNumberFormat());
    context.getWriter().writeTerminator();
    context.getWriter().endGroup();
    context.getWriter().startGroup("\\levelnumbers");
    for (int i = 0; i < numberIndices.length(); i++)
      context.getWriter().writeEscapedChar(numberIndices.charAt(i));
    context.getWriter().writeTerminator();
    context.getWriter().endGroup();
    context.getWriter().writeIntControlWord("\\levelfollow", level.getTrailingCharacter());
    context.getWriter().writeFlag("\\levellegal", level.isLegal());
    context.getWriter().writeFlag("\\levelnorestart", level.hasCustomRestart());
    context.getRunPropertiesWriter().writeRunProperties(level.getRunProps(), false);
    // The linked style is written only when its id differs from 12287.
    if (level.getLinkedStyleId() != 12287)
      context.getWriter().writeIntControlWord("\\s", level.getLinkedStyleId());
    context.getParagraphPropertiesWriter().writeParagraphProperties(level.getParagraphProps(), false, true);
    if (level.hasPicture())
      context.getWriter().writeIntControlWord("\\levelpicture", level.getListIndex());
    context.getWriter().endGroup();
    context.getWriter().writeNewLine();
  }

  // Writes the length-prefixed level text and returns the 1-based positions of its level placeholders
  private StringBuilder buildLevelNumbers(String levelText) throws Exception
  {
    // For a level text of length 3 whose first char is a level index, the written text is a char
    // of code 3 plus the three chars, and the returned builder holds one char of code 1.
    StringBuilder number = new StringBuilder();
    StringBuilder textContent = new StringBuilder();
    int lengthEscaped = levelText.length();
    textContent.append(tika.words.internal.CollectionUtil.toChar(lengthEscaped));
    for (int i = 0; i < lengthEscaped; i++)
    {
      char c = levelText.charAt(i);
      textContent.append(c);
      if (ListLevel.isValidLevelIndex(c))
        number.append((char) (i + 1));
    }
    context.getWriter().writeText(textContent.toString(), 1);
    return number;
  }
}
