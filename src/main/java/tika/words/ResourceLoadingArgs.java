/*
 * Carries one resource request: the resolved and the original URI, the resource type code, and
 * optional bytes that a handler can supply through setData.
 */
package tika.words;

public class ResourceLoadingArgs {
	private String originalUri;
	
	public int getResourceType() {
		return resourceType;
	}
	private int resourceType;
	private String uri;
	
	/**
	 * uri starts as the absolute URI and can be replaced by setUri; originalUri stays fixed.
	 */
	ResourceLoadingArgs(String absoluteUri, String originalUri, int resourceType)
	{
	    this.originalUri = originalUri;
	    this.resourceType = resourceType;
	    this.uri = absoluteUri;
	}
	
	public String getUri()
	{
	    return this.uri;
	}
	
	public void setUri(String value)
	{
	    this.uri = value;
	}
	
	public String getOriginalUri()
	{
	    return this.originalUri;
	}
	
	public void setData(byte[] value)
	{
	    this.data = value;
	}
	
	private byte[] data;
	
	final byte[] getData()
	{
	    return this.data;
	}
	
	/**
	 * Treats null and a zero-length array alike as having no data.
	 */
	final boolean isDataEmpty()
	{
	    return this.getData() == null || this.getData().length == 0;
	}
}
