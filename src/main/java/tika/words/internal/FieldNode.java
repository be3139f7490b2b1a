/*
 * Holds a field's numeric type, its BoundsBox location and its code string. It reports itself
 * through visitField before its children and through afterField after them.
 */
package tika.words.internal;

public class FieldNode extends NodeBase {
  private int fieldType;

  private BoundsBox location;

  private String code;

  public FieldNode(int fieldType, BoundsBox location, String code) {
    this.fieldType = fieldType;
    this.location = location;
    this.code = code;
  }

  /**
   * Final even though the class is open, so subclasses keep this callback order.
   */
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitField(this);
    super.visitItem(visitor);
    visitor.afterField();
  }

  public final int getFieldType() {
    return this.fieldType;
  }

  public final BoundsBox getLocation() {
    return this.location;
  }

  public final String getCode() {
    return this.code;
  }
}
