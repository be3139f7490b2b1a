/*
 * Writes a page layout model as XML: a root layout element holding one element per body paragraph,
 * numbered from 1. Each paragraph element carries rect attributes for its header, each child with
 * its border and shading, and its footer. write creates the writer field that the other methods
 * use, so they work only when reached from write.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;
import tika.words.internal.XmlWriter;

final class LayoutWriter
{
  LayoutWriter(PageLayoutModel layout) {layoutModel = layout;}
  
  final void write(OutputSink builder) throws Exception
  {
    // A null sink writes nothing.
    if (builder == null)
      return;

    writer = new XmlWriter(builder, false);

    writer.startRootElement("layout");

    int pi = 1;
    LinkedStory main;
    main = layoutModel.getBodyLayout();
    for (ParagraphEntity p = (ParagraphEntity)main.getFirstChild(); p != null; p = (ParagraphEntity)p.getNextSibling())
    {
      writeParagraph(p, pi++);
    }

    writer.endDocument();
  }

  private void writeRect(Cursor elt) throws Exception
  {
    Rect2 bounds;
    // The bounds start from the translated offset and twip size; computeBounds then reshapes only
    // stories.
    bounds = new Rect2(elt.getTranslatedOffset(), elt.getSizeTwips());
    bounds = computeBounds(elt, bounds);

    Rect rect = CollectionUtil.toRect(bounds);
    writer.writeAttribute3("rect", 
      MessageFormatter.format("{0},{1},{2},{3}",
        rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
  }

  /**
   * Non-story cursors keep their bounds. A header ends at the top of the paragraph's first
   * container: a top of 100 and a container top of 700 give a height of 600. A footer starts at
   * the paragraph's layout bottom, with its height increased by any gap above the story, clamped
   * at 0; a bottom of 900, story top of 1000 and height of 300 give 400.
   */
  private static Rect2 computeBounds(Cursor elt, Rect2 bounds) throws Exception
  {
    Rect2 bounds2 = bounds;
    StoryEntity story = CollectionUtil.castTo(elt, StoryEntity.class);
    if (story == null)
      return bounds;

    ParagraphEntity p = (ParagraphEntity)story.getContainer();

    if (story.isHeader())
    {
      bounds2 = new Rect2(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), ((ContainerEntity)((ParagraphEntity)story.getContainer()).getFirstChild()).getTop() - bounds.getTop());
    }
    else
    {
      bounds2 = new Rect2(bounds.getLeft(), p.getLayoutBounds().getBottom(), bounds.getWidth(),
        story.getHeight() + Math.max(0, story.getTop() - p.getLayoutBounds().getBottom()));
    }
    return bounds2;
  }
  
  private void writeParagraph(ParagraphEntity paragraph, int index) throws Exception
  {
    String name = elementName(paragraph);
    writer.startElement(name);
    writer.writeAttribute3("index", Integer.toString(index));
    writeElement(paragraph.getHeaderEntity());
    for (ContainerEntity child = (ContainerEntity)paragraph.getFirstChild(); child != null; child = (ContainerEntity)child.getNextPart())
    {
      writeElement(child);
      writeElement(child.getBorder());
      writeElement(child.getShading());
    }
    writeElement(paragraph.getFooterEntity());

    writer.endElement();
  }
  
  /**
   * Cursors without a name produce no element of their own, but a composite's children are still
   * visited recursively in sibling order.
   */
  private void writeElement(Cursor elt) throws Exception
  {
    if (elt == null)
      return;

    String name = elementName(elt);
    if (name != null)
    {
      writer.startElement(name);
      writeRect(elt);
      writer.endElement();
    }
    CompositeLayoutEntity children = CollectionUtil.castTo(elt, CompositeLayoutEntity.class);
    if (children != null)
    {
      for (Cursor child = children.getFirstChild(); child != null; child = child.getNextPart())
      {
        writeElement(child);
      }
    }
  }
  
  /**
   * Maps part type 1 to page, 8 to row, 1024 to header or footer by the story's flag, and 64 to
   * shape only for a ShapeEntity. Every other type yields null.
   */
  private static String elementName(Cursor elt)
  {
      String name;
      switch (elt.getPartType())
    {
        case 1:
          name = "page";
          break;
        case 1024:
          StoryEntity s = (StoryEntity)elt;
          if (s.isHeader())
            name = "header";
          else
            name = "footer";
          break;
        case 8:
          name = "row";
          break;
        case 64:
          if (elt instanceof ShapeEntity)
            name = "shape";
          else
            name = null;
          break;
        default:
          name = null;
          break;
    }
    return name;
  }
  
  private PageLayoutModel layoutModel;
  private XmlWriter writer;
}
