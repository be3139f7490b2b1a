/*
 * Returns the last-saved-by document property as the field result, both for this field and,
 * through the shared resolver, for info fields. No argument is read, so unlike the keywords field
 * it never changes the property.
 */
package com.drarorel.tika.asp.words;

public class FieldLastSavedBy extends Field
{
    @Override
    final FieldCommand createResult()
    {
        Document mainDocument = getStart().getMainDocument();
        
        return new TextFieldCommand(this, mainDocument.getBuiltInDocumentProperties().getLastSavedBy());
    }
    
    static ResultFactory resolver = new LastSavedByResolver();
    
    static final class LastSavedByResolver implements ResultFactory
    {
    	private LastSavedByResolver() { }
        
        @Override
        public final Value build(Document document, FieldValueSource fieldValueSource)
        {
            return new StringResult(document.getBuiltInDocumentProperties().getLastSavedBy());
        }
    }
}
