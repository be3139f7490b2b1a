/*
 * Document visitor that removes the same seven property keys from each node it reaches. These
 * nodes are paragraphs, field starts, separators and ends, form fields, Office Math starts, runs
 * and structured document tag starts. For a paragraph, the properties of its paragraph break are
 * stripped. After stripping, each method returns whatever the base visitor returns.
 */
package tika.words;

/**
 * Removes a fixed set of run properties from the visited nodes.
 */
final class FieldPropertyStripper extends DocumentVisitor
{
    @Override
    public final int visitParagraphStart(Paragraph paragraph) throws Exception
    {
        stripProperties(paragraph.getParagraphBreakRunPr());
        // Stripping happens before the base call, so the visit result is exactly
        // DocumentVisitor's.
        return super.visitParagraphStart(paragraph);
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        stripProperties(fieldEnd.getRunPr());
        return super.visitFieldEnd(fieldEnd);
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        stripProperties(fieldSeparator.getRunPr());
        return super.visitFieldSeparator(fieldSeparator);
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        stripProperties(fieldStart.getRunPr());
        return super.visitFieldStart(fieldStart);
    }

    @Override
    public final int visitFormField(FormField formField) throws Exception
    {
        stripProperties(formField.getRunPr());
        return super.visitFormField(formField);
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        stripProperties(officeMath.getRunPr());
        return super.visitOfficeMathStart(officeMath);
    }

    @Override
    public final int visitRun(Run run) throws Exception
    {
        stripProperties(run.getRunPr());
        return super.visitRun(run);
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        // A tag carries two separate property sets, its run attributes and its end-character
        // attributes, and both are stripped.
        stripProperties(sdt.getRunAttributes());
        stripProperties(sdt.getEndCharacterAttributes());
        return super.visitStructuredDocumentTagStart(sdt);
    }

    /**
     * The collection must not be null, since remove is called on it directly.
     */
    private static void stripProperties(PropertyCollection2 col)
    {
        col.remove(830);
        col.remove(810);
        col.remove(825);
        col.remove(840);
        col.remove(820);
        col.remove(835);
        col.remove(815);
    }
}
