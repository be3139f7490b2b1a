package tika.words;

/**
 Interface for receiving callback warnings.
 @see WarningInfo 
*/
public interface IWarningCallback
{
	/** 
	 Called when a problem occurs.
	 
	 @param info Stores warning type, source and description.
	*/
	public void warning(WarningInfo info);
}
