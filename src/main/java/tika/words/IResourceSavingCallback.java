package tika.words;

/**
 Interface for callbacks controlling how resources (external files) are saved.
 @see ResourceSavingArgs
*/
public interface IResourceSavingCallback
{
	/** 
	 Gets called when an external resource is saved.
	 
	 @param args The event data.
	*/
	public void resourceSaving(ResourceSavingArgs args) throws Exception;
	
}
