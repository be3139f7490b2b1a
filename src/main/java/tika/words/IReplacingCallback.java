package tika.words;

/**
 Specifies an interface to a callback object called during find and replace operations.
*/
public interface IReplacingCallback
{
	/** 
	 Called when a match is found.
	 @param args Arguments passed to the callback.
	 @return The action to perform on the match.
	*/
	public int replacing(ReplacingArgs args) throws Exception;
}
