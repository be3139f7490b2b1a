package tika.words;

/**
 Specifies an interface to a user-defined callback object that is called
 when hyphenation during layout requires a hyphenation dictionary.
*/
public interface IHyphenationCallback
{
	/** 
	 Called when a hyphenation dictionary is required.
	 
	 @param lang Language tag of the requested dictionary.
	*/
	public void requestDictionary(String lang) throws Exception;
}
