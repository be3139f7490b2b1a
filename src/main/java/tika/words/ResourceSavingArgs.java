/*
 * Carries what is needed to save one resource of a document: its file name, its URI, and an
 * optional output stream with a flag for keeping that stream open. The constructor fills in the
 * name and the URI. Setters let a handler override them, with the file name limited to a bare name
 * without a path.
 */
package tika.words;

import java.io.OutputStream;

public class ResourceSavingArgs {

	private String resourceFileName;
	public String getResourceFileName() {
		return resourceFileName;
	}
	
	public void setResourceFileName(String value) throws Exception {
		tika.words.internal.CollectionUtil.checkNotNull(value, "ResourceFileName");
		
		// Rejects a value whose file-name part differs from the whole value, so "img/a.png" fails
		// because its file name is "a.png".
		if(!tika.words.internal.TextUtil.isPathsEqual(tika.words.internal.PathUtils.getFileName(value), value)) {
			throw new IllegalArgumentException("ResourceFileName must be a file name without path.");
		}
		resourceFileName =value;
	}

	private String resourceFileUri;
	public String getResourceFileUri() {
		return resourceFileUri;
	}

	/**
	 * Whether the ResourceFileUri has been set explicitly.
	 */
	private boolean resourceFileUriSet;
	/**
	 * True only after setResourceFileUri is called, since the constructor assigns the URI without
	 * touching this flag.
	 */
	final boolean isResourceFileUriSet()
	{
		return this.resourceFileUriSet;
	}
	
	/** 
	 Allows to set a custom URI for a created resource file.
	*/
	
	public void setResourceFileUri(String value)
	{
		tika.words.internal.CollectionUtil.checkNotNull(value, "ResourceFileUri");
		
	    resourceFileUri = value;
	    resourceFileUriSet = true;
	}

	private boolean keepResourceStreamOpen;
	/**
	 Returns true if the resource stream should be kept open.
	*/
	public boolean getKeepResourceStreamOpen()
	{
	    return keepResourceStreamOpen;
	}
	
	/**
	 Sets whether the resource stream should be kept open.
	*/
	public void setKeepResourceStreamOpen(boolean value)
	{
	    keepResourceStreamOpen = value;
	}
	
	private Document document;
	/**
	 Refers to the document the resource is being saved from.
	*/
	public Document getDocument()
	{
	    return document;
	}

	private OutputStream resourceStream;
	/**
	 Gets or sets stream to use for saving the resource.
	*/
	public OutputStream getResourceStream()
	{
	    return resourceStream;
	}

	public void setResourceStream(OutputStream value)
	{
	    resourceStream = value;
	}
	
	ResourceSavingArgs(Document document, String resourceFileName, String resourceFileUri)
	{
		tika.words.internal.StringUtil.isNotEmpty(resourceFileName);
		tika.words.internal.StringUtil.isNotEmpty(resourceFileUri);
		
	    // The document has no setter, so it stays the one given here.
	    this.document = document;
	    this.resourceFileName = resourceFileName;
	    this.resourceFileUri = resourceFileUri;
	}
	
}
