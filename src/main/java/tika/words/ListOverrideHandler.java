/*
 * Reads one \listoverride level format into a List. Each begin appends a new ListLevelFormat whose
 * index is the override count before adding, and keywords set its start and inheritance flags. A
 * nested level group is read by a ListLevelHandler into that override's existing level.
 */
package tika.words;

final class ListOverrideHandler extends AttributeHandler
{
  private List list;
  private ListLevelFormat overrideLevel;

  ListOverrideHandler(RtfReaderContext readerContext, List list)
  {
    super(readerContext);
    this.list = list;
  }

  @Override
  final void begin(RtfToken token)
  {
    int index = list.getOverrides().getCount();
    overrideLevel = new ListLevelFormat(super.getDocument(), index);
    list.getOverrides().add(overrideLevel);
  }

  @Override
  final void handleAttribute(RtfToken token) throws Exception
  {
    switch (keywords.indexOf(token.getName()))
    {
      case 0: // \listoverridestartat
        overrideLevel.customStart = true;
        return;
      case 1: // \levelstartat
        // Stored independently of customStart; the writer emits it only when customStart is set
        // and inherited is not.
        overrideLevel.startAt = token.getIntValue();
        return;
      case 2: // \listoverrideformat
        // The keyword's value is ignored; only the flag is set.
        overrideLevel.inherited = true;
        return;
    }
    handleUnknown(token);
  }

  @Override
  final AttributeHandler childHandler(Token3 token)
  {
    switch (token.getType())
    {
      case 65:
        return new ListLevelHandler(readerContext, overrideLevel.getListLevel());
    }
    return null;
  }

  private static final tika.words.internal.KeywordTable keywords = new tika.words.internal.KeywordTable(
      "\\listoverridestartat",
      "\\levelstartat", "\\listoverrideformat");
}
