/*
 * Keeps a level number, reports width 2, and passes dispatch to the parent only for width-1
 * sources, returning false otherwise.
 */
package tika.words;

abstract class NestedLevelBlock extends FieldTextBuilder
{
  @Override
  final boolean dispatch(Element3 source)
  {
    if (source.getWidth() == 1) {
      return super.dispatch(source);
    }
    return false;
  }
  
  final int getLevel() {
    return level;
  }
  
  final void setLevel(int level) {
    this.level = level;
  }
  
  @Override
  final int getWidth() {
    return 2;
  }
  
  private int level;
}
