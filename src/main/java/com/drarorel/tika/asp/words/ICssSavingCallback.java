package com.drarorel.tika.asp.words;

/**
 * Provides the means for customizing the CSS style sheet output.
 */
public interface ICssSavingCallback {
	/**
	 * Notifies the callback that the specified CSS style sheet is going to be saved.
	 */
	void cssSaving(CssSavingArgs args) throws Exception;
}
