/*
 * Base for resources named by a content type and a URI, with an optional loader. Subclasses supply
 * open, which returns a ByteBuffer2 and may throw.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.TextEncoding;

abstract class ResourceEntry
{
	// region LIFECYCLE

	protected ResourceEntry(TextEncoding loader, String contentType, String uri)
	{
		this.loader = loader;
		this.contentType = contentType;
		this.uri = uri;
	}

	abstract ByteBuffer2 open() throws Exception;

	final boolean isLoaded()
	{
		// A null loader passed to the constructor makes the entry count as not loaded.
		return loader != null;
	}

	final TextEncoding getLoader()
	{
		return loader;
	}

	final String getContentType()
	{
		return contentType;
	}

	final String getUri()
	{
		return uri;
	}

	// endregion


	// region FIELDS

	private String contentType;
	private String uri;

	private TextEncoding loader;

	// endregion
}
