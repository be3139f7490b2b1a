package com.drarorel.tika.asp.words;

/**
 * 提供资源加载回调 {@link IResourceLoadingCallback#resourceLoading(ResourceLoadingArgs)} 方法所用的数据。
 * 
 */
public class ResourceLoadingArgs
{
	/// Creates the arguments for a resource loading request.
	ResourceLoadingArgs(String absoluteUri, String originalUri, int resourceType)
	{
		// absoluteUri becomes the mutable URI. originalUri has no setter and keeps the requested
		// value.
		mOriginalUri = originalUri;
		mResourceType = resourceType;
		mUri = absoluteUri;
	}

	public int getResourceType()
	{
		return mResourceType;
	}

	/// <summary>
	/// Gets the absolute resource URI.
	/// </summary>
	public String getUri()
	{
		return mUri;
	}

	/**
	 * Replaces only the absolute URI. getOriginalUri still returns the original.
	 */
	public void setUri(String value)
	{
		mUri = value;
	}

	/// <summary>
	/// Gets the original resource URI.
	/// </summary>
	public String getOriginalUri()
	{
		return mOriginalUri;
	}

	/// <summary>
	/// Gets the user provided resource data.
	/// </summary>
	final byte[] getData()
	{
		return mData;
	}

	public void setData(byte[] data)
	{
		mData = data;
	}

	/// <summary>
	/// Returns true when data is empty.
	/// </summary>
	final boolean isDataEmpty()
	{
		// A zero-length array counts as empty, the same as null.
		return mData == null || mData.length == 0;
	}

	private byte[] mData;
	private int mResourceType;
	private String mUri;
	private String mOriginalUri;
}
