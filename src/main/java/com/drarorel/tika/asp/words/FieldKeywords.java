/*
 * Produces the keywords document property as the field result. When the field carries an argument,
 * it first overwrites that property, so evaluating the field changes the document. The shared
 * resolver runs the same logic for info fields.
 */
package com.drarorel.tika.asp.words;

public class FieldKeywords extends Field
{
    @Override
    final FieldCommand createResult() throws Exception {
    	
        return new TextFieldCommand(this, buildKeywords(getStart().getMainDocument(), getFieldCodeInfo()));
    }
    
    private static String buildKeywords(Document document, FieldValueSource fieldValueSource) throws Exception {
    	
        BuiltInDocumentProperties builtInDocumentProperties = document.getBuiltInDocumentProperties();
        String keywords;
        
        // Any non-null argument, even an empty one, replaces the stored keywords; only a null
        // argument leaves them untouched.
        if ((keywords = fieldValueSource.resolveName(0)) != null)
        {
            builtInDocumentProperties.setKeywords(keywords);
        }
        // The property is read back after the set, so the result is what the document now holds.
        return builtInDocumentProperties.getKeywords();
    }
    
    public String getText() throws Exception {
    	
        return getFieldCodeInfo().resolveName(0);
    }
    
    public void setText(String value) throws Exception {
    	
        getFieldCodeInfo().setArgumentAt(0, value);
    }
    
    static ResultFactory resolver = new KeywordsResolver();
    
    static final class KeywordsResolver implements ResultFactory {
    	
        private KeywordsResolver() { }
        
        @Override
        public final Value build(Document document, FieldValueSource fieldValueSource) throws Exception {
        	
            // When called from an info field, the shifted reader makes argument 0 that field's new
            // value.
            return new StringResult(FieldKeywords.buildKeywords(document, fieldValueSource));
        }
    }
}
