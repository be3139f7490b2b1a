/*
 * Records a content type when the package-private constructor runs, and exposes it read-only
 * through getContentType.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Holds the content type of the saved output.
 */
public class SaveOutputParameters
{
	SaveOutputParameters(String contentType)
	{
		setContentType(contentType);
	}

	/**
	 * Private, so the content type can only be set during construction.
	 */
	private void setContentType(String value)
	{
		CollectionUtil.requireNonNull(value, "contentType");
		contentType = value;
	}

	public String getContentType()
	{
		return contentType;
	}

	private String contentType;
}
