package com.drarorel.tika.asp.words;

/**
 * Provides the means for customizing how document parts are saved.
 */
public interface IDocumentPartSavingCallback {
	/**
	 * Notifies the callback that the specified document part is going to be saved.
	 */
	void documentPartSaving(DocumentPartSavingArgs args) throws Exception;
}
