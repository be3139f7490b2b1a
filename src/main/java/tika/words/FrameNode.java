/*
 * Presents a story entity as a shape whose coordinates are the element's values divided by 1000,
 * with each returning 0 when there is no element. processElement wraps the walk over the story's
 * children in enterField and leaveField calls on the painter.
 */
package tika.words;

import tika.words.internal.Rect;

final class FrameNode extends ShapeLayout5
{
  FrameNode(Cursor cursor, ParagraphEntity paragraph)
  {
    super(cursor);
    this.paragraph = paragraph;
  }

  @Override
  final float getLeft() {return element == null ? 0 : element.getLeft()/1000.0F;}
  /**
   * getRight and getBottom return the element's width and height, not edge positions.
   */
  @Override
  final float getRight() throws Exception {return element == null ? 0 : element.getWidth()/1000.0F;}
  @Override
  final float getTop() throws Exception {return element == null ? 0 : element.getTop()/1000.0F;}

  @Override
  final float getBottom() throws Exception {return element == null ? 0 : element.getHeight()/1000.0F;}


  /**
   * The rectangle starts at the negated left, so a left of 2500 gives x = -2.5, and it spans the
   * owning paragraph's width at the element's height.
   */
  @Override
  final Rect getShapeRect() throws Exception
  {
    Rect rect = new Rect(-getLeft(), 0.0F,
        paragraph.getWidth()/1000.0F, getBottom());
    return rect;
  }
  
  @Override
  final void processElement(ElementVisitor2 painter) throws Exception
  {
    if (this.element == null)
      return;
    StoryEntity story = (StoryEntity)this.element;

    painter.enterField(this);

    processChildren(painter, story.getFirstChild());

    painter.leaveField(this);
  }

  final boolean isHeader() {
    StoryEntity story = (StoryEntity)element;
    return story.isHeader();
    }

  private ParagraphEntity paragraph;
}
