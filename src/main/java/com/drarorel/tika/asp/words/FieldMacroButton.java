/*
 * Holds a macro name and display text as arguments 0 and 1. The display text doubles as the merge
 * field name. The field acts as a merge field only when the document's mail merge settings enable
 * non-merge fields, and never requires a merge value.
 */
package com.drarorel.tika.asp.words;

public class FieldMacroButton extends Field implements MailMergeField
{
    @Override
    final CursorRange getDisplayRange() throws Exception
    {
        ArgumentEntry displayText;
        
        // Without a second argument there is no display text, so no range is returned.
        if ((displayText = getFieldCodeInfo().getArgumentAt(1)) == null)
            return null;
        
        CursorRange result;
        
        // Only when the display text's range is non-empty and starts in the node where the macro
        // name argument ends is its run extracted and the field code recreated before the range is
        // returned.
        if ((result = NodeUtils.findRange(displayText.getRange())) != CursorRange.EMPTY && 
        		result.getStartPosition().getNode() == getFieldCodeInfo().getArgumentAt(0).getRange().getEndPosition().getNode()) {
        	
            result.extractRun();
            createFieldCode();
        }
        return result;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFieldName() throws Exception {
        
    	return getDisplayText();
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean canWorkAsMergeField()
    {
        return getStart().getMainDocument().getMailMerge().getUseNonMergeFields();
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isMergeValueRequired()
    {
        return false;
    }
    
    public String getMacroName() throws Exception {
    	
        return getFieldCodeInfo().resolveName(0);
    }
    
    public void setMacroName(String value) throws Exception {
    	
        getFieldCodeInfo().setArgumentAt(0, value);
    }
    
    public String getDisplayText() throws Exception {
    	
        return getFieldCodeInfo().resolveName(1);
    }
    
    public void setDisplayText(String value) throws Exception {
    	
        getFieldCodeInfo().setArgumentAt(1, value);
    }
}
