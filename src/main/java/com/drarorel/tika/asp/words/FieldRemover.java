package com.drarorel.tika.asp.words;

final class FieldRemover extends FieldResultCommand
{
	  private CursorRange mRange;

	  FieldRemover(Field field, CursorRange range)
      {
          super(field);
          mRange = range;
      }

  /// <summary>
  /// Invoked by Execute.
  /// </summary>
    @Override
  protected final void executeOperation() throws Exception
    {
        // Nothing is removed when the range is null, has content, or is empty.
        if (mRange == null)
        {
            return;
        }
        else if (mRange.hasContent())
        {
            return;
        }
        else if (mRange.isEmpty())
        {
            /// If the range is empty then there is nothing to remove.
            return;
        }

        boolean hasTrailingText = FieldTypes.hasTrailingText(getField().getType());
        boolean hasLeadingText = FieldTypes.hasLeadingText(getField().getType());

        // The visitor flags are the negations of the field type's leading and trailing text.
        FieldAwareNodeVisitor fv = new FieldAwareNodeVisitor(mRange, !hasLeadingText, !hasTrailingText);
        // The split must come before relocation and the merge after it. The merge does nothing
        // when no split happened.
        Paragraph endParent = splitFieldParagraph();
        NodeRelocator.relocateRange(mRange, getField().getEnd(), fv, null, false, 23);
        mergeFieldParagraph(endParent);
    }

    /// <summary>
    /// Moves the content of the field end paragraph into a new paragraph inserted before it,
    /// when the field start and end are in different parents.
    /// </summary>
    private Paragraph splitFieldParagraph() throws Exception
    {
        // Splits only when the field start and end have different parents and the end's parent has
        // type 8.
        if (getField().getStart().getParentNode() != getField().getEnd().getParentNode() && getField().getEnd().getParentNode().getNodeType() == NodeType.PARAGRAPH)
        {
            Paragraph end = (Paragraph)getField().getEnd().getParentNode();
            Paragraph finalNode = (Paragraph)end.deepClone(false);
            // The childless clone takes all of end's children and goes before end, so end is left
            // empty.
            finalNode.moveRangeAfter(end.getFirstChild(), null, null);
            end.getParentNode().insertBefore(finalNode, end);
            return end;
        }

        return null;
    }

    /// <summary>
    /// Merges the content of the field end paragraph back into the split-off paragraph.
    /// </summary>
    private void mergeFieldParagraph(Paragraph end) throws Exception
    {
        if (end == null)
        {
            return;
        }

        // This is the paragraph inserted by the split, which now holds the field end.
        Paragraph finalNode = (Paragraph)getField().getEnd().getParentNode();

        end.moveRangeAfter(finalNode.getFirstChild(), null, null);

        //Copy the paragraph settings.
        end.setParagraphProperties(finalNode.getParagraphProperties());
        end.setParagraphBreakRunProperties(finalNode.getParagraphBreakRunProperties());

        finalNode.remove();
    }

}
