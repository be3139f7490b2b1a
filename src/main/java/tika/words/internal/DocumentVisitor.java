/*
 * Base visitor whose callbacks all do nothing, so subclasses override only the events they need.
 * Container nodes call a begin/end pair around their children. Nodes that carry data pass
 * themselves to a visit method and call the matching after method once their children are done.
 */
package tika.words.internal;

public class DocumentVisitor {
  public void beginRow() {}

  public void endRow() {}

  public void visitHeading(HeadingNode node) {}

  public void afterHeading() {}

  public void visitField(FieldNode node) {}

  public void afterField() {}

  /**
   * Has no after counterpart, since an indexed node has no children to visit.
   */
  public void visitIndexed(IndexedNode node) {}

  public void beginHyperlink() {}

  public void endHyperlink() {}

  public void beginRun() {}

  public void endRun() {}

  public void beginParagraph() {}

  public void endParagraph() {}

  public void beginBookmark() {}

  public void endBookmark() {}

  public void visitText(TextNode node) {}

  public void afterText() {}

  public void beginTable() {}

  public void endTable() {}

  public void visitFlag(FlagNode node) {}

  public void afterFlag() {}

  public void beginGroup() {}

  public void endGroup() {}

  public void beginShape() {}

  public void endShape() {}

  public void beginCell() {}

  public void endCell() {}

  public void visitStyle(StyleNode node) {}

  public void afterStyle() {}

  public void beginList() {}

  public void endList() {}

  public void beginSection() {}

  public void endSection() {}
}
