package tika.words;

/**
 Callback that is invoked for each part of a document when it is saved.
*/
public interface IDocumentPartSavingCallback
{
	/** 
	 A place for custom code to control how the document parts are saved.
	*/
	public void documentPartSaving(DocumentPartSavingArgs args) throws Exception;
}
