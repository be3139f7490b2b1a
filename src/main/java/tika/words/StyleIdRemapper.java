/*
 * Renumbers style indexes above 14 so they run consecutively from 15 in their old order, and
 * rewrites the references to them. run builds the old-to-new map from the document's styles, lets
 * traverseDocument drive the process overrides on run, paragraph, row and section properties, then
 * rewrites list definitions and levels, and last each style's own, next, base and linked indexes
 * before the collection compacts them. Indexes 0..14 are never changed.
 */
package tika.words;

import tika.words.internal.ChangeSet;

final class StyleIdRemapper extends BaseStyleVisitor
{
  private StyleIdRemapper()
  {
  }

  static void apply(DocumentBase document) throws Exception
  {
    StyleIdRemapper remapper = new StyleIdRemapper();
    remapper.run(document);
  }

  @Override
  protected final void processRunProperties(RunProperties2 props)
  {
    if (props.hasProperty(50))
    {
      props.setStyleIndex(remapId(props.getStyleIndex()));
    }
  }

  @Override
  protected final void processParagraphProperties(ParagraphProperties props)
  {
    if (props.hasProperty(1000))
    {
      props.setStyleIndex(remapId(props.getStyleIndex()));
    }
  }

  @Override
  protected final void processRowProperties(RowProperties props)
  {
    if (props.hasProperty(4005))
    {
      props.setStyleIndex(remapId(props.getStyleIndex()));
    }
  }

  @Override
  protected final void processSectionProperties(DocumentSettings section)
  {
    section.defaultParagraphStyleId = remapId(section.defaultParagraphStyleId);
    section.defaultCharStyleId = remapId(section.defaultCharStyleId);
  }

  private void run(DocumentBase document) throws Exception
  {
    this.document = document;

    buildIdMap();

    // Order matters: the map must exist before any reference is rewritten, and list levels are
    // checked against the collection by their old indexes, so remapStyleFields, which renumbers
    // the styles themselves, comes last.
    traverseDocument(document);

    remapListLevels();
    remapStyleFields();
  }

  private void buildIdMap()
  {
    // Slots follow the old indexes, so the second loop visits styles in ascending index order
    // whatever order the collection iterates in.
    Style[] items = new Style[document.getStyles().getLastStyleIndex() + 1];

    for (Style style : this.document.getStyles())
    {
      items[style.getStyleIndex()] = style;
    }

    for (Style item : items)
    {
      // Example: styles at 15, 18 and 20 receive 15, 16 and 17, and nextId ends at 18.
      if ((item != null) && (item.getStyleIndex() > 14))
      {
        this.idMap.set(item.getStyleIndex(), this.nextId);
        ++this.nextId;
      }
    }
  }

  private void remapStyleFields()
  {
    for (Style style : this.document.getStyles())
    {
      int newId = remapId(style.getNextStyleIndex());
      int newBaseId = remapId(style.getBaseStyleIndex());
      int linkedId;
      if (this.document.getStyles().getByIndex(style.getLinkedStyleIndex(), false) != null)
      {
        linkedId = remapId(style.getLinkedStyleIndex());
      }
      else
      {
        linkedId = 12287;
      }

      if (style.getStyleIndex() > 14)
      {
        style.setPropertyValue(remapId(style.getStyleIndex()), false);
      }

      style.setNextStyleIndex(newId);
      style.setBaseStyleIndex(newBaseId);
      style.setLinkedStyleIndex(linkedId);
    }

    this.document.getStyles().compactStyleIndexes();
  }

  private void remapListLevels()
  {
    for (ListDefinition definition : this.document.getLists().getAll())
    {
      definition.setStyleId(remapId(definition.getStyleId()));

      for (ListLevel level : definition.getLevels())
      {
        int linkedId;
        if (this.document.getStyles().getByIndex(level.getLinkedStyleId(), false) != null)
        {
          linkedId = remapId(level.getLinkedStyleId());
        }
        else
        {
          linkedId = 12287;
        }

        level.setLinkedStyleId(linkedId);
      }
    }
  }

  private int remapId(int id)
  {
    if (id <= 14)
    {
      return id;
    }
    int result;
    // An id missing from the map (negative lookup) that lies below nextId is moved to nextId; one
    // at or above nextId is kept. With nextId 18, an unmapped 16 becomes 18 and an unmapped 40
    // stays 40.
    if ((result = this.idMap.get(id)) < 0)
    {
      result = id < this.nextId ? this.nextId : id;
    }

    return result;
  }

  private ChangeSet idMap = new ChangeSet();
  private int nextId = 15;
  private DocumentBase document;
}
