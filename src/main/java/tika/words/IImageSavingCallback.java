package tika.words;

/**
 Interface for callbacks controlling how images are saved.
 @see ImageSavingArgs
*/
public interface IImageSavingCallback
{
	/** 
	 Gets called when an image is saved.
	 
	 @param args The event data.
	*/
	public void imageSaving(ImageSavingArgs args) throws Exception;
	
}
