/*
 * Always shows the fixed «Next Record» label as its result.
 */
package tika.words;

public class FieldNext
  extends Field
{
  @Override
  final FieldResult computeResult()
    throws Exception
  {
    return NodeUtils.createLabelResult(this, "«Next Record»");
  }
}
