/*
 * Abstract base for per-field processing hooks that subclasses implement. Its two concrete helpers
 * turn index lookups into results: toFieldRef wraps a found field index in an IntegerValue and
 * gives null for -1, and getSectionOf maps an index to a section of the main document.
 */
package com.drarorel.tika.asp.words;

abstract class FieldHandler
{
    abstract Paragraph buildParagraph(FieldStart paragraph, ParagraphResolver resolver) throws Exception;
    abstract void applyToStart(FieldStart start, NodeMatcher matcher) throws Exception;
    abstract NoteReferenceEntity getFootnoteResult(Footnote noteNode) throws Exception;

    protected abstract int findFieldIndex(Field destinationField) throws Exception;

    final Value toFieldRef(Field destinationField) throws Exception
    {
        int result = -1;
        if ((result = findFieldIndex(destinationField)) != -1)
        	return new IntegerValue(result);
        	
		return null;
    }


    final Section getSectionOf(FieldStart fieldStart) throws Exception
    {
        int result = findSectionIndex(fieldStart);

        // Any negative index yields null here, whereas toFieldRef treats only -1 as not found.
        return (result >= 0) ? fieldStart.getMainDocument().getSections().get(result) : null;
    }


    protected abstract int findSectionIndex(FieldStart destinationStart) throws Exception;
    abstract boolean applyField(Field field, boolean updateFields) throws Exception;
    abstract FieldUpdateEnvironment getOptions();
}
