/*
 * Produces the TEMPLATE field result from the template name in the main document's built-in
 * properties. createResult wraps it as a field command, and the static factory returns it as a
 * plain string value. The \p switch is exposed as a boolean stored in the field code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
* Represents TEMPLATE field. Inserts template pathname of current document.*/
public class FieldTemplate extends Field implements SwitchedField
{
    @Override
    final FieldCommand createResult() 
    {
        Document document = getStart().getMainDocument();
        return new TextFieldCommand(this, document.getBuiltInDocumentProperties().getTemplate());
    }

    public boolean getIncludeFullPath() throws Exception
    { return getFieldCodeInfo().isKnown("\\p"); }
    public void setIncludeFullPath(boolean value) throws Exception
    { getFieldCodeInfo().setSwitchValue("\\p", value); }

    @Override
    @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    { return switchTypeOf(switchName); }

    /*package*/ static int switchTypeOf(String switchName)
    {
        // indexOf gives the switch's position in switchNames. Only \p, at index 0, maps to 1, and
        // any other name falls through to 0.
        switch (switchNames.indexOf(switchName))
        {
            case 0: return 1;
        }

        return 0;
    }

    /*package*/ static ResultFactory factory = new TemplateValueFactory();

    /*package*/ static final class TemplateValueFactory implements ResultFactory
    {
        @Override
        public final Value build(Document document, FieldValueSource source)
        { return new StringResult(document.getBuiltInDocumentProperties().getTemplate()); }
    }

    private static final KeywordTable switchNames = new KeywordTable(
        "\\p");
}
