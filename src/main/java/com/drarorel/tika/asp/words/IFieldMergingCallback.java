package com.drarorel.tika.asp.words;

/**
 * Provides the means for implementing custom logic into mail merge process.
 */
public interface IFieldMergingCallback {
	/**
	 * Fires when mail merge process is encountered a simple merge field in the
	 * document.
	 */
	void fieldMerging(FieldMergingArgs args) throws Exception;

	/**
	 * Fires when mail merge process is encountered an image merge field in the
	 * document.
	 */
	void imageFieldMerging(ImageFieldMergingArgs args) throws Exception;
}
