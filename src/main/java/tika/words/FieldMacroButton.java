package tika.words;

/** Represents the MACROBUTTON field. */
public class FieldMacroButton extends Field implements ConditionField
{   
    /**
     * The result range is the display-text argument (1). It is null when that argument is absent.
     */
    @Override
    final FieldRange getResultRange() throws Exception
    {
        FieldArgument info1 = getFieldCodeInfo().getArgument(1);
        if (info1 == null)
            return null;

        FieldRange range =
            NodeUtils.toFieldRange(info1.getSourceRange());    

    	// Assumes argument 0 exists whenever argument 1 does. When the display text starts in the
    	// node where the macro name ends, runs are trimmed and the field is marked dirty because
    	// the document changed.
    	if (range != FieldRange.EMPTY_RANGE &&
            (range.getStart().getNode() ==
                getFieldCodeInfo().getArgument(0).getSourceRange().getEnd().getNode()))
    	{
    		range.trimRuns();
    		markDirty();
    	}

        return range;
    }
    
    // implementation of ConditionField
	@Override
	@ReservedForInternalUse
	@Deprecated
	public String getMergeFieldName() throws Exception
	{
        // The display text doubles as the merge field name.
        return getDisplayText();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean canWorkAsMergeField()
	{
        // Acts as a merge field only when the mail merge UseNonMergeFields setting is on.
        return getStart().getMainDocument().getMailMerge().getUseNonMergeFields();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isMergeValueRequired()
	{
        return false;
	}
    // implementation of ConditionField        
	

   /** Returns the name of the macro that runs when the displayed text is clicked */
    public String getMacroName() throws Exception { return getFieldCodeInfo().lookupName(0); }
   /** Specifies the name of the macro that runs when the displayed text is clicked */    
    public void setMacroName(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

   /** Returns text to display in the result pane as a placeholder */    
    public String getDisplayText() throws Exception { return getFieldCodeInfo().lookupName(1); }
   /** Specifies text to display in the result pane as a placeholder */    
    public void setDisplayText(String value) throws Exception { getFieldCodeInfo().setArgument(1, value); }    
}
