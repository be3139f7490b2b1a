/*
 * Evaluates an info field by reading its first argument as a keyword and mapping it through
 * FieldTypes to the result factory of the matching document-property field. That factory gets a
 * reader that hides the keyword, so it sees the remaining arguments as if they were its own
 * field's. An empty keyword, or one whose type code has no factory here, produces an error text
 * instead of a value. Switch type lookup defers in turn to the file size, file name and template
 * fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

public class FieldInfo extends Field implements SwitchedField
{
    @Override
    final FieldCommand createResult() throws Exception {
    	
        ResultFactory resolver;
        
        // Null covers both an empty keyword and an unmapped type code, so both end in the same
        // error text.
        if ((resolver = resolveInfoResolver()) == null)
            return new TextWriteCommand(this, "Error! Unknown info keyword.");
        
        // The reader shifts positions by one: for INFO KEYWORDS, the factory's argument 0 is this
        // field's new value, which the keywords factory then writes into the document properties.
        FieldArgumentReader reader = new FieldArgumentReader(getFieldCodeInfo());
        Value value = resolver.build(getStart().getMainDocument(), reader);
        
        return new TextFieldCommand(this, value);
    }
    
    private ResultFactory resolveInfoResolver() throws Exception {
    	
    	String infoType;
    	int type;
    	
        if (MessageFormatter.isNullOrEmpty(infoType = getInfoType()))
            return null;
            
        // Only these type codes have factories here; every other code falls through to the null
        // return after the switch.
        switch (type = FieldTypes.typeOf(infoType))
        {
            case 15: return FieldTitle.factory;
            case 16: return FieldSubject.subjectFactory;
            case 17: return FieldAuthor.factory;
            case 18: return FieldKeywords.resolver;
            case 19: return FieldComments.factory;
            case 20: return FieldLastSavedBy.resolver;
            case 21: return FieldCreateDate.createDateFactory;
            case 22: return FieldSaveDate.saveDateFactory;
            case 23: return FieldPrintDate.defaultFactory;
            case 24: return FieldRevNum.revisionNumberFactory;
            case 25: return FieldEditTime.factory;
            case 26: return FieldNumPages.factory;
            case 27: return FieldNumWords.factory;
            case 28: return FieldNumChars.factory;
            case 29: return FieldFileName.factory;
            case 30: return FieldTemplate.factory;
            case 69: return FieldFileSize.factory;
        }
        return null;
    }
    
    public String getInfoType() throws Exception {
    	
        return getFieldCodeInfo().resolveName(0);
    }
    
    public void setInfoType(String value) throws Exception {
    	
        getFieldCodeInfo().setArgumentAt(0, value);
    }
    
    public String getNewValue() throws Exception {
    	
        return getFieldCodeInfo().resolveName(1);
    }

    public void setNewValue(String value) throws Exception {
    	
        getFieldCodeInfo().setArgumentAt(1, value);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        int resolveSwitchType;
        
        // The first nonzero answer wins, so if two of these fields know the same switch name, the
        // file size field's type is returned. Zero means no field recognized the name.
        if ((resolveSwitchType = FieldFileSize.resolveSwitchType(switchName)) != 0)
            return resolveSwitchType;
        
        if ((resolveSwitchType = FieldFileName.switchTypeOf(switchName)) != 0)
            return resolveSwitchType;
        
        if ((resolveSwitchType = FieldTemplate.switchTypeOf(switchName)) != 0)
            return resolveSwitchType;
        
        return 0;
    }
    
    // Exposes the field arguments shifted by one, skipping the info type argument.
    final static class FieldArgumentReader implements FieldValueSource {
    	
        private FieldCodeInfo fieldCodeInfo;
        
        FieldArgumentReader(FieldCodeInfo fieldCodeInfo) {
        	
            this.fieldCodeInfo = fieldCodeInfo;
        }
        
        @Override
        public final String resolveName(int id) {
        	
            // Position id is read as id + 1, so id 0 is the new value argument and the keyword at
            // position 0 is never visible.
            return this.fieldCodeInfo.resolveName(1 + id);
        }
        
        @Override
        public final boolean isKnown(String name) {
        	
            // Switch lookup is passed through unshifted, since only positional arguments are
            // offset.
            return this.fieldCodeInfo.isKnown(name);
        }
    }
}
