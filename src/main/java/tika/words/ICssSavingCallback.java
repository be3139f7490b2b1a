package tika.words;

/**
 Interface for callbacks controlling how Cascading Style Sheets (CSS) style sheets
 are saved.
 @see CssSavingArgs
*/
public interface ICssSavingCallback
{
	/** 
	 Gets called when a CSS style sheet is saved.
	 @param args The event data.
	*/
	public void cssSaving(CssSavingArgs args) throws Exception;
	
}
