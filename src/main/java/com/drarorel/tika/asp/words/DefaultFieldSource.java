/*
 * Picks the inline node whose formatting a field's result should copy, then wraps it together with
 * a list of excluded numbers in an InlineRunUpdater. getFormatApplier calls getSourceNode every
 * time, so the choice follows the field's current runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Returns the node from which the field's formatting is taken: the first
 * non-empty run of the field that is not hidden (hidden runs count when the
 * field start is hidden), otherwise the field separator.
 */
/*package*/ final class DefaultFieldSource implements FieldSource
{
 private Field field;

 /*package*/ DefaultFieldSource(Field field)
 {
  this.field = field;
 }

 @Override
 public final Inline getSourceNode()
 {
  // If the field start itself is deleted or hidden, hidden runs may also serve as the source.
  boolean showInvisible = field.getStart().isDeletedOrHidden();
  // The area range is walked in its own order, so the first qualifying run wins.
  for (Node next : field.getAreaRange(0))
  {
   // Only nodes of type 21 are cast to Run and considered. Any other node is skipped, even if it
   // has text.
   if (next.getNodeType() == NodeType.RUN)
   {
    Run run = (Run)next;
    if ((!run.isDeletedOrHidden() || showInvisible) && !MessageFormatter.isNullOrEmpty(run.getText()))
     return run;
   }
  }

  // Reached when no run qualifies, including when the area range is empty.
  return field.getSeparator();
 }

 @Override
 public final FieldFormatApplier getFormatApplier() throws Exception
 {
  Inline source = getSourceNode();
  // When the general formats contain 53, only 265 is excluded. Otherwise 130 is excluded as well.
  int[] exclusions = field.getFormat().getGeneralFormats().containsFormat(53) ? baseFormat : extendedFormat;
  return new InlineRunUpdater(source, exclusions);
 }

 /**
  * Both arrays are shared by every instance and passed as they stand to each InlineRunUpdater.
  */
 private static int[] extendedFormat = {265, 130};
 private static int[] baseFormat = {265};
}
