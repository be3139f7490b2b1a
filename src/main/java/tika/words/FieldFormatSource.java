package tika.words;

import tika.words.internal.StringUtil;

/**
 * Returns the node from which the field's formatting is taken: the first
 * non-empty run of the field that is not hidden (hidden runs count when the
 * field start is hidden), otherwise the field separator.
 */
/*package*/ final class FieldFormatSource implements FormatSource
{
 private Field field;

 /*package*/ FieldFormatSource(Field field)
 {
  this.field = field;
 }

 @Override
 public final Inline getSourceNode()
 {
  boolean showInvisible = field.getStart().isHidden();
  for (Node next : field.getFieldNodes(0))
  {
   // Only nodes of type 21 are cast to Run and considered. Any other node is skipped, even if it
   // has text.
   if (next.getNodeType() == 21)
   {
    Run run = (Run)next;
    if ((!run.isHidden() || showInvisible) && !StringUtil.isNullOrEmpty(run.getText()))
     return run;
   }
  }

  return field.getSeparator();
 }

 @Override
 public final FormatApplier getFormatApplier() throws Exception
 {
  Inline source = getSourceNode();
  // When the general formats contain 53, only 265 is excluded. Otherwise 130 is excluded as well.
  int[] exclusions = field.getFormat().getGeneralFormats().contains(53) ? baseFormat : extendedFormat;
  return new InlineRewriter(source, exclusions);
 }

 private static int[] extendedFormat = {265, 130};
 private static int[] baseFormat = {265};
}
