package tika.words;

/**
 * Locates the paragraph associated with a given field.
 */
final class FieldParagraphLocator extends ParagraphFinder
{
 private Field field;
 private Section section;

 /**
  * Get the paragraph associated with the given field.
  * @param field the field
  * @param section the section
  */
 static Paragraph createParagraph(Field field, Section section) throws Exception
 {
  // The field must be initialized before its start or bookmark is read below.
  field.ensureInitialized();
  FieldParagraphLocator locator = new FieldParagraphLocator(field, section);
  return locator.findParagraph();
 }

 private FieldParagraphLocator(Field field, Section section)
 {
  this.field = field;
  this.section = section;
 }

 /**
  * The workhorse routine.
  * @return the associated paragraph, or <code>null</code>
  */
 private Paragraph findParagraph() throws Exception
 {
  Node fieldNode = findFieldNode();
  if (fieldNode == null)
   return null;
  // A node with an ancestor of type 4 never goes through the node-based search. It uses the
  // fallback instead.
  if (fieldNode.getAncestor(4) != null)
   return findFallbackParagraph();
  return findParagraphFor(fieldNode);
 }

 /**
  * Locates the underlying node for the field based on its type.
  * @return the node (may be <code>null</code>)
  */
 private Node findFieldNode() throws Exception
 {
  switch (field.getType())
  {
   // Type 37 is keyed on its bookmark start rather than the field start. Every other type except
   // 33 yields no paragraph.
   case 37 :
    return ((FieldPageRef)field).getBookmarkStart();
   case 33 :
    return field.getStart();
   default :
    return null;
  }
 }

 /**
  * Finds a fallback paragraph if the field node has an ancestor of type 4.
  * @return the fallback paragraph
  */
 private Paragraph findFallbackParagraph() throws Exception
 {
  // Type 37 fields never get a fallback paragraph.
  if (field.getType() == 37)
   return null;
  // Below compatibility version 15 the field-based search replaces the section scan entirely.
  if (field.getStart().getMainDocument().getCompatibilityOptions().getMswVersion() < 15)
   return findParagraph(field);
  Body body = section.getBody();
  Paragraph result = null;
  // Takes the first deep descendant of type 8 in the body. paragraphOf may still yield null, which
  // falls through to the searches below.
  if (body != null && body.hasChildNodes())
   result = paragraphOf(body.getChild(8, 0, true));
  // otherwise search starting from the section itself
  if (result == null)
   result = findParagraphFrom(section, false, false);
  // This is the last attempt, with both flags set. Its null result is returned as is.
  if (result == null)
   return findParagraphFrom(section, true, true);
  return result;
 }

 /**
  * Finds the paragraph for the given node.
  * @param node the node
  * @return the corresponding paragraph
  */
 private Paragraph findParagraphFor(Node node) throws Exception
 {
  // The second search, with the flags reversed, runs only when the first finds nothing.
  Paragraph next = findParagraphFrom(node, false, true);
  if (next == null)
   return findParagraphFrom(node, true, false);
  else
   return next;
 }

 /**
  * Processes the paragraphs.
  * @param paragraph the paragraph passed thru
  * @return the paragraph if it matches, otherwise <code>null</code>
  */
 @Override
 final Paragraph process(Paragraph paragraph)
 {
  if (paragraph == null)
   return null;
  if (isMatchingListItem(paragraph))
   return paragraph;
  return null;
 }

 /**
  * Tests whether the given paragraph is a heading list item that associates with the field's heading.
  * @param paragraph the candidate paragraph
  * @return whether the paragraph is the one
  */
 private boolean isMatchingListItem(Paragraph paragraph)
 {
  // The paragraph must share the section's type-1 ancestor, so matches never come from another
  // container.
  CompositeNode owner = paragraph.getAncestor(1);
  if (owner == null || owner != section.getAncestor(1))
   return false;
  if (paragraph.findAncestorOfType(3) == null)
   return false;
  int headingLevel = paragraph.getParagraphProps().getHeadingLevel();
  if (!StyleHelper.isHeadingLevel(headingLevel)) // must be a heading
   return false;
  if (section.getSectionProperties().getChapterHeadingLevel() != headingLevel)
   return false;
  if (!paragraph.hasListLabel())
   return false;
  ListLevel level = paragraph.getListLabel().getListLevel();
  // The list level must be linked to the same heading level that the section uses for chapter
  // headings.
  if (level.getLinkedStyleId() != headingLevel)
   return false;
  if (paragraph.getListLabel().getOwnerList() == null)
   return false;
  return hasNumberPlaceholder(paragraph);
 }

 private static boolean hasNumberPlaceholder(Paragraph paragraph)
 {
  String numberFormat = paragraph.getListLabel().getListLevel().getNumberFormat();
  // An empty number format has no placeholder and returns false.
  for (int i = 0; i < numberFormat.length(); i++)
  {
   char ch = numberFormat.charAt(i);
   if (ListLevel.isValidLevelIndex(ch))
    return true;
  }
  return false;
 }

 /**
  * @return always <code>false</code>
  */
 @Override
 final boolean isEnabled()
 {
  return false;
 }

}
