package tika.words;

import tika.words.internal.KeywordTable;

/**
* Represents TEMPLATE field. Inserts template pathname of current document.*/
public class FieldTemplate extends Field implements SwitchedField
{
    @Override
    final FieldResult buildResult() 
    {
        Document document = getStart().getMainDocument();
        // This returns the stored Template property. \p is not consulted here.
        return new StaticFieldResult(this, document.getBuiltInDocumentProperties().getTemplate());
    }

    public boolean getIncludeFullPath() throws Exception
    { return getCodeInfo().isKnown("\\p"); }
    public void setIncludeFullPath(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\p", value); }

    @Override
    @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    { return switchTypeOf(switchName); }

    /*package*/ static int switchTypeOf(String switchName)
    {
        // This is static so the switch type can be found without an instance. \p is the only
        // switch and is a flag (1).
        switch (switchTable.indexOf(switchName))
        {
            case 0: return 1;
        }

        return 0;
    }

    /*package*/ static ResultFactory valueFactory = new TemplateValueFactory();

    /*package*/ static final class TemplateValueFactory implements ResultFactory
    {
        @Override
        public final ResultValue create(Document document, FieldValueSource source)
        { return new StringResult(document.getBuiltInDocumentProperties().getTemplate()); }
    }

    private static final KeywordTable switchTable = new KeywordTable(
        "\\p");
}
