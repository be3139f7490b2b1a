/*
 * Holds a text string set at construction and reports the node through visitText before its
 * children and afterText after them.
 */
package tika.words.internal;

public final class TextNode extends NodeBase {
  public TextNode(String text) {
    this.text = text;
  }

  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitText(this);
    super.visitItem(visitor);
    visitor.afterText();
  }

  public final String getText() {
    return this.text;
  }

  private String text;
}
