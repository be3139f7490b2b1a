package tika.words;

/**
 Interface for callbacks controlling how fonts are saved.
*/
public interface IFontSavingCallback
{
	/** 
	 Called when a font is saved.
	 
	 @param args The event data.
	*/
	public void fontSaving(FontSavingArgs args) throws Exception;
}
