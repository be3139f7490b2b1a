package tika.words;

import tika.words.internal.MessageFormatter;

/** Represents the INFO field. */
public class FieldInfo extends Field implements SwitchedField
{
    /**
     * An empty or unrecognised keyword produces error text as the field result rather than an
     * exception.
     */
    @Override
    final FieldResult createValue() throws Exception
    {
        ResultFactory resultFactory;
        if ((resultFactory = findInfoKeyword()) == null)
            return new TextField(this, "Error! Unknown info keyword.");

        // The wrapped source skips the keyword, so the delegated factory sees this field's
        // argument 1 (the new value) as its argument 0.
        FieldValueSource argumentSource = new FieldArguments(getFieldCodeInfo());
        ResultValue resultValue = resultFactory.createResultValue(getStart().getMainDocument(),
                                                                   argumentSource);

        return new StaticFieldResult(this, resultValue);
    }

    private ResultFactory findInfoKeyword() throws Exception
    {
        String infoType;
        if (MessageFormatter.isNullOrEmpty(infoType = getInfoType()))
            return null;

        // Only the document-property field types are mapped here. Any other parsed type, including
        // INFO itself, falls to null and then to the error text.
        switch (FieldTypes.parseFieldType(infoType))
        {
            case 15: return FieldTitle.valueFactory;
            case 16: return FieldSubject.valueFactory;
            case 17: return FieldAuthor.factory;
            case 18: return FieldKeywords.factory;
            case 19: return FieldComments.factory;
            case 20: return FieldLastSavedBy.factory;
            case 21: return FieldCreateDate.factory;
            case 22: return FieldSaveDate.factory;
            case 23: return FieldPrintDate.factory;
            case 24: return FieldRevNum.factory;
            case 25: return FieldEditTime.factory;
            case 26: return FieldNumPages.factory;
            case 27: return FieldNumWords.factory;
            case 28: return FieldNumChars.factory;
            case 29: return FieldFileName.factory;
            case 30: return FieldTemplate.valueFactory;
            case 69: return FieldFileSize.resolver;
            default: return null;
        }
    }

    /** Returns the name of the document property to be retrieved or changed. */
    public String getInfoType() throws Exception { return getFieldCodeInfo().lookupName(0); }
    /** Specifies the name of the document property to be retrieved or changed. */
    public void setInfoType(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }
    

    /** Returns text to use to replace the property's current value. */
    public String getNewValue() throws Exception { return getFieldCodeInfo().lookupName(1); }
    /** Specifies text to use to replace the property's current value. */
    public void setNewValue(String value) throws Exception { getFieldCodeInfo().setArgument(1, value); }        

    
    /** Internal use only
     *
     * @deprecated Inherited from SwitchedField. Reserved for internal use */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {    	    	
    	// The first nonzero answer wins, in the order file size, file name, template. A switch
    	// name known to more than one of them takes the earlier type.
    	int result;
    	if ((result = FieldFileSize.isUnitSwitch(switchName)) != 0)
    		return result;
    	if ((result = FieldFileName.switchTypeFor(switchName)) != 0)
    		return result;
    	return FieldTemplate.switchTypeOf(switchName);
    }

    // Shifts argument indexes by one so the keyword argument is skipped.
    static final class FieldArguments implements FieldValueSource
    {   
    	FieldArguments(FieldCodeInfo source)
        {
            this.source = source;
        }

        @Override
        public final String lookupName(int argIndex)
        {
            // For example, index 0 reads argument 1, so INFO Keywords "x" hands "x" to the
            // keywords factory as argument 0.
            return source.lookupName(argIndex + 1);
        }

        @Override
        public final boolean isKnown(String switchName)
        {
            // Switches are not positional, so they pass through without shifting.
            return source.isKnown(switchName);
        }

        private FieldCodeInfo source;
    }
}
