package tika.words;

import tika.words.internal.MessageFormatter;

final class TabDiffer extends NodeComparer
{
 
 private DocumentPairContext context;

 /**
  * Construct with the context.
  * @param context the context for the comparison
  */
 TabDiffer(DocumentPairContext context)
 {
  this.context = context;
 }

 /**
  * Compare tabs.
  * @param left tab from the left document
  * @param right tab from the right document
  */
 @Override
 protected final void compareNodes(Node left, Node right) throws Exception
 {
  // Both casts throw ClassCastException unless the caller passes two AbsolutePositionTab nodes.
  AbsolutePositionTab tab1 = (AbsolutePositionTab)left;
  AbsolutePositionTab tab2 = (AbsolutePositionTab)right;

  TextEscaper.validate(MessageFormatter.format("\n{{AbsolutePositionTab}} '{0}' -> '{1}'", tab1, tab2));

  // Only alignment, leader and relative-to are compared, and one change is reported however many
  // of them differ.
  if (tab1.getAlignment() != tab2.getAlignment() ||
      tab1.getLeader() != tab2.getLeader() ||
      tab1.getRelativeTo() != tab2.getRelativeTo())
  {
   ComparisonReporter.reportChange(tab1, tab2, context);
  }
 }
}
