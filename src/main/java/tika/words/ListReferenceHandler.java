/*
 * Reads list references, one List per destination type 69. begin creates the list with the next
 * free id, \listid and \ls set its definition id and own id, and end adds it to the document. If
 * the style map holds a style under the list's definition id, that style's paragraph properties
 * get this list's id. Override groups are read by a ListOverrideHandler bound to this list.
 */
package tika.words;

final class ListReferenceHandler extends AttributeHandler
{
  private tika.words.internal.FloatArrayMap<Style> styles;
  private List list;

  ListReferenceHandler(RtfReaderContext readerContext, tika.words.internal.FloatArrayMap<Style> styles)
  {
    super(readerContext);
    this.styles = styles;
  }

  @Override
  final void begin(RtfToken token)
  {
    if ((this.getDestination()).getType() == 69)
    {
      // The generated id is only a default; a later \ls replaces it.
      int index = this.readerContext.getDocument().getLists().nextListId();
      list = new List(this.getDocument(), index);
    }
  }

  @Override
  final void end()
  {
    if ((this.getDestination()).getType() == 69)
    {
      getDocument().getLists().addList(list);
      Style listStyle;
      // The map is looked up by definition id, the key ListHandler uses when it registers a list
      // style.
      if ((listStyle = styles.get(list.getDefinitionId())) != null)
        listStyle.getParagraphProps().setListId(list.getListId());
    }
  }

  @Override
  final void handleAttribute(RtfToken token) throws Exception
  {
    switch (keywords.indexOf(token.getName()))
    {
      case 0: // \listid
        list.setDefinitionId(token.getIntValue());
        return;
      case 1: // \ls
        list.setListId(token.getIntValue());
        return;
    }
    handleUnknown(token);
  }

  @Override
  final AttributeHandler childHandler(Token3 token)
  {
    switch (token.getType())
    {
      case 69:
        return this;
      case 70:
        return new ListOverrideHandler(readerContext, list);
    }
    return null;
  }

  private static final tika.words.internal.KeywordTable keywords = new tika.words.internal.KeywordTable(
      "\\listid", "\\ls");
}
