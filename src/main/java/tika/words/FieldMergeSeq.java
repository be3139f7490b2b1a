/*
 * Shows the registry's record value for this field and records the use; without a value, shows a
 * «Merge Sequence #» placeholder.
 */
package tika.words;

public class FieldMergeSeq
  extends Field
{
  @Override
  final FieldResult computeResult()
    throws Exception
  {
    ResultValue value = getOwner().getRegistry().findRecordValue(this);
    if (value == null) {
      return NodeUtils.createPlaceholderResult(this, "«Merge Sequence #»");
    }
    NodeUtils.recordFieldValue(this);
    return new StaticFieldResult(this, value);
  }
}
