/*
 * Walks a document and removes the same seven run attribute keys from each place that holds run
 * formatting. That covers paragraph break marks, field start, separator and end, form fields,
 * math, runs, and both the start and end formatting of structured document tags. Each override
 * clears the attributes first and then hands control to the base visit, so traversal goes on as
 * the base class decides.
 */
package com.drarorel.tika.asp.words;

final class SdtPropertyStripper extends DocumentVisitor {
    @Override
    public final int visitParagraphStart(Paragraph paragraph) throws Exception
    {
        // A paragraph's own break mark carries run formatting apart from its runs, so it is
        // cleared here.
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(paragraph.getParagraphBreakRunProperties());
        return super.visitParagraphStart(paragraph);
    }
    
    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(fieldEnd.getRunProperties());
        return super.visitFieldEnd(fieldEnd);
    }
    
    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(fieldSeparator.getRunProperties());
        return super.visitFieldSeparator(fieldSeparator);
    }
    
    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(fieldStart.getRunProperties());
        return super.visitFieldStart(fieldStart);
    }
    
    @Override
    public final int visitFormField(FormField formField) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(formField.getRunProperties());
        return super.visitFormField(formField);
    }
    
    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(officeMath.getRunPr());
        return super.visitOfficeMathStart(officeMath);
    }
    
    @Override
    public final int visitRun(Run run) throws Exception
    {
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(run.getRunProperties());
        return super.visitRun(run);
    }
    
    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception
    {
        // Tags keep formatting for their start and their end separately, so both collections are
        // cleared.
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(sdt.getRunAttrs());
        com.drarorel.tika.asp.words.SdtPropertyStripper.clearPropertyIds(sdt.getEndCharacterAttrs());
        return super.visitStructuredDocumentTagStart(sdt);
    }
    
    private static void clearPropertyIds(RunAttrCollection propertyCollection)
    {
        // Each remove is applied to every collection passed in; keys not present are expected to
        // leave it unchanged.
        propertyCollection.remove(830);
        propertyCollection.remove(810);
        propertyCollection.remove(825);
        propertyCollection.remove(840);
        propertyCollection.remove(820);
        propertyCollection.remove(835);
        propertyCollection.remove(815);
    }
}
