package com.drarorel.tika.asp.words;

import java.io.InputStream;

import com.drarorel.tika.asp.words.internal.FontUtil;

/**
 * Provides a simple access to the plain text of a document.
 *
 */
public class PlainTextDocument
{
	/**
	 * Initializes a new instance of the <see cref="PlainTextDocument"/> class from the file.
	 *
	 * @param fileName Name of the file to open.
	 */
	public PlainTextDocument(String fileName) throws Exception
	{
		// Every constructor forces document mode 2 after building its options; keep all
		// constructors in step when changing this.
		LoadOptions options = new LoadOptions(0, "", "");
		options.setDocumentMode(2);

		// The stream is closed in finally even when loading throws. The null check guards only
		// close(); the stream is still passed to Document unchecked.
		com.drarorel.tika.asp.words.internal.InputSource stream = FontUtil.loadUrlResource(fileName);
		try
		{
			Document doc = new Document(stream, options, true);
			loadFromDocument(doc);
		}
		finally
		{
			if (stream != null)
			stream.close();
		}
	}

	public PlainTextDocument(String fileName, LoadOptions loadOptions) throws Exception
	{
		// The caller's options are copied before the mode is forced, so the caller's LoadOptions
		// object is never altered. A null argument falls back to default LoadOptions, not the (0,
		// "", "") options used above.
		var options = (loadOptions == null) ? new LoadOptions() : loadOptions.copy();
		options.setDocumentMode(2);

		com.drarorel.tika.asp.words.internal.InputSource stream = FontUtil.loadUrlResource(fileName);
		try
		{
			Document doc = new Document(stream, options, true);
			loadFromDocument(doc);
		}
		finally
		{
			if (stream != null)
			stream.close();
		}
	}

	/**
	 * Initializes a new instance of the <see cref="PlainTextDocument"/> class from the stream.
	 *
	 * @param stream The stream to load the document from.
	 */
	private PlainTextDocument(com.drarorel.tika.asp.words.internal.InputSource stream) throws Exception
	{
		LoadOptions options = new LoadOptions(0, "", "");
		options.setDocumentMode(2);

		// Constructors taking a stream never close it; the caller keeps ownership of the
		// underlying InputStream.
		Document doc = new Document(stream, options, true);
		loadFromDocument(doc);
	}

	/**
	 * Initializes a new instance of the <see cref="PlainTextDocument"/> class from the stream.
	 *
	 * @param stream The stream to load the document from.
	 */
	public PlainTextDocument(InputStream stream) throws Exception
	{
		this(com.drarorel.tika.asp.words.internal.InputSource.fromStream(stream));
	}

	private PlainTextDocument(com.drarorel.tika.asp.words.internal.InputSource stream, LoadOptions loadOptions) throws Exception
	{
		// Same copy-then-force rule as the file constructor with options: null yields default
		// options, and the caller's object is left untouched.
		var options = (loadOptions == null) ? new LoadOptions() : loadOptions.copy();
		options.setDocumentMode(2);

		Document doc = new Document(stream, options, true);
		loadFromDocument(doc);
	}

	/**
	 * Initializes a new instance of the <see cref="PlainTextDocument"/> class from the stream.
	 *
	 * @param stream The stream to load the document from.
	 */
	public PlainTextDocument(InputStream stream, LoadOptions loadOptions) throws Exception
	{
		this(com.drarorel.tika.asp.words.internal.InputSource.fromStream(stream),loadOptions);
	}

	/**
	 * Loads properties from <see cref="Document"/>
	 *
	 * @param document The document.
	 */
	private void loadFromDocument(Document document)
	{
		// Load text and document properties
		this.text = document.getText();
		// Properties are read once here; the getters return these same objects for the life of
		// this instance.
		builtInDocumentProperties = document.getBuiltInDocumentProperties();
		customDocumentProperties = document.getCustomDocumentProperties();
	}

	/**
	 * Gets the plain text of the entire document.
	 */
	public String getText()
	{
		return text;
	}

	private String text;

	/**
	 * Gets an object containing the built-in document properties.
	 */
	public BuiltInDocumentProperties getBuiltInDocumentProperties()
	{
		return builtInDocumentProperties;
	}

	private BuiltInDocumentProperties builtInDocumentProperties;

	/**
	 * Gets a collection of custom document properties.
	 */
	public CustomDocumentProperties getCustomDocumentProperties()
	{
		return customDocumentProperties;
	}

	private CustomDocumentProperties customDocumentProperties;
}
