package tika.words;

/**
 Interface for callbacks that occur during a document loading.
*/
public interface IResourceLoadingCallback
{
	/**
	 Called when an external resource is about to be loaded.
	 @return Action to perform on the resource.
	*/
	public int resourceLoading(ResourceLoadingArgs args) throws Exception;	
}
