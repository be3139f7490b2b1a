package tika.words;

/**
 Interface for callbacks controlling how pages are saved.
*/
public interface IPageSavingCallback
{
	/** 
	 Gets called before a page is saved.
	 
	 @param args The event data.
	*/
	public void pageSaving(PageSavingArgs args) throws Exception;
	
}
