package tika.words;

/**
 Interface for callbacks that occur while a mail merge is running.
 @see FieldMergingArgsBase
*/
public interface IFieldMergingCallback
{
	/** 
	 Called when a mail merge field has been merged with text data.
	 @param args Arguments specifying a mail merge operation.
	*/
	public void fieldMerging(FieldMergingArgs args) throws Exception;

	/** 
	 Called when a mail merge field has been merged with image data.
	 @param args Arguments specifying a mail merge operation.
	*/
	public void imageFieldMerging(ImageFieldMergingArgs args) throws Exception;
}
