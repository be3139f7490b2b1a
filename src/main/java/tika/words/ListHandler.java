/*
 * Builds list definitions from the list-table part of an RTF stream. begin opens a fresh
 * ListDefinition for destination type 62, keywords and text fill it, and end adds it to the
 * document's lists. A \liststyleid only records the definition as pending, and end of destination
 * 61 resolves every pending entry once all definitions are known. Level groups go to a
 * ListLevelHandler and picture groups go to BulletPicture, while destination 71 toggles the reader
 * context's in-field flag.
 */
package tika.words;

final class ListHandler extends AttributeHandler
{
  /**
   * Style map filled by createListStyle, keyed by list id so that list references can later find
   * the style by their definition id.
   */
  private tika.words.internal.FloatArrayMap<Style> styles;
  /**
   * Definitions carrying a \liststyleid, keyed by the referenced definition's id, waiting for that
   * definition to be read.
   */
  private tika.words.internal.FloatArrayMap<ListDefinition> pendingLists;
  /**
   * Definition being read; set in begin and reused by every attribute, text and level child until
   * the next one starts.
   */
  private ListDefinition currentList;

  ListHandler(RtfReaderContext readerContext, tika.words.internal.FloatArrayMap<Style> styles)
  {
    super(readerContext);
    this.styles = styles;
    pendingLists = new tika.words.internal.FloatArrayMap<ListDefinition>();
  }

  @Override
  final void begin(RtfToken token)
  {
    switch ((this.getDestination()).getType())
    {
      case 62:
        currentList = new ListDefinition(this.getDocument());
        return;
      case 71:
        readerContext.setInField(true);
        return;
    }
  }

  @Override
  final void end()
  {
    if ((this.getDestination()).getType() == 62)
      getDocument().getLists().addListDefinition(currentList);
    else if ((this.getDestination()).getType() == 71)
      readerContext.setInField(false);
    if ((this.getDestination()).getType() != 61)
      return;
    // Each pending definition copies the style id of the definition whose list id equals its key,
    // so a reference may appear before its target in the stream.
    for (tika.words.internal.FloatArrayMap.ValueIterator iterator = pendingLists
        .getEnumerator(); iterator.moveNext();)
    {
      int index = iterator.getKey();
      ListDefinition referencedList = getDocument().getLists().getListDefinitionById(index);
      ListDefinition list = (ListDefinition) iterator.getValue();
      list.setStyleId(referencedList.getStyleId());
    }
  }

  @Override
  final void handleAttribute(RtfToken token) throws Exception
  {
    switch (keywords.indexOf(token.getName()))
    {
      case 0: // \listid
        currentList.setListId(token.getIntValue());
        return;
      case 1: // \listtemplateid
        currentList.setTemplateCode(token.getIntValue());
        return;
      case 2: // \listsimple
        // Toggled on maps to level count 0 and off to 1; \listhybrid uses 2, which the writer
        // turns into \listtemplateid per level.
        currentList.setLevelCount(token.isToggleOn() ? 0 : 1);
        return;
      case 3: // \listhybrid
        currentList.setLevelCount(2);
        return;
      case 4: // \listrestarthdn
        currentList.isRestartAtEachSection(true);
        return;
      case 5: // \liststyleid
        // The id is only stored here, and end resolves it after every definition in the table
        // exists.
        pendingLists.set(token.getIntValue(), currentList);
        return;
    }
    handleUnknown(token);
  }

  @Override
  final void handleText(RtfToken token)
  {
    switch ((this.getDestination()).getType())
    {
      case 63:
        currentList.setName(tika.words.internal.MessageFormatter.decode(token.getTextTrimmed()));
        return;
      // Blank style names are skipped, so no empty list style is created.
      case 64:
        String name;
        if (tika.words.internal.StringUtil.hasText(name = tika.words.internal.MessageFormatter.decode(token.getTextTrimmed())))
          createListStyle(name);
        return;
    }
  }

  /**
   * Registers a new style of kind 12 under the parsed name, links it to the current definition by
   * style index, and stores it by the definition's list id; \listid must therefore be read before
   * this text, or the map key is whatever id the definition already holds.
   */
  private void createListStyle(String styleName)
  {
    Style listStyle = Style.create(4);
    NodeUtils.applyName(ValueParser.parseName(styleName), getDocument().getStyles(), false, false, true, listStyle);
    listStyle.setKind(12);
    getDocument().getStyles().addStyle(listStyle, (String[]) null);
    currentList.setStyleId(listStyle.getStyleIndex());
    styles.add(currentList.getListId(), listStyle);
  }

  /**
   * Destination types 62, 63, 64, 71 and 100 stay with this handler so their text and keywords
   * reach currentList; any type not listed returns null.
   */
  @Override
  final AttributeHandler childHandler(Token3 token)
  {
    switch (token.getType())
    {
      case 62:
      case 63:
      case 64:
        return this;
      case 65:
        return new ListLevelHandler(readerContext, currentList.getLevels());
      case 71:
      case 100:
        return this;
      case 103:
        return new BulletPicture(readerContext);
    }
    return null;
  }

  private static final tika.words.internal.KeywordTable keywords = new tika.words.internal.KeywordTable(
      "\\listid", "\\listtemplateid", "\\listsimple",
      "\\listhybrid", "\\listrestarthdn",
      "\\liststyleid");
}
