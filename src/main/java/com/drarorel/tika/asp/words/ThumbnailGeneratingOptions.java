package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StreamUtil;

import java.awt.Dimension;

/**
 * Options for generating a thumbnail image.
 */
public class ThumbnailGeneratingOptions
{
	/**
	 * Specifies whether thumbnail should be generated from the first page of a document.
	 */
	public boolean getGenerateFromFirstPage()
	{
		return generateFromFirstPage;
	}

	public void setGenerateFromFirstPage(boolean value)
	{
		generateFromFirstPage = value;
	}

	private boolean generateFromFirstPage;

	/**
	 * Thumbnail size packed into a long.
	 */
	final long getThumbnailSizeEncoded()
	{
		// Returns the size in its packed form, without converting it to a Dimension.
		return thumbnailSize;
	}

	/**
	 * Specifies size in pixels of an image to generate.
	 */
	public Dimension getThumbnailSize()
	{
		return StreamUtil.toDimension(thumbnailSize);
	}

	public void setThumbnailSize(Dimension value)
	{
		// The size is stored packed into one long; the getter unpacks it.
		long thumbnailSize = StreamUtil.fromDimension(value);
		this.thumbnailSize = thumbnailSize;
	}

	private long thumbnailSize;

	/**
	 * Initializes new instance of this class with default settings.
	 */
	public ThumbnailGeneratingOptions()
	{
		// First-page generation is on by default.
		this.generateFromFirstPage = /* default */ true;
		thumbnailSize = defaultThumbnailSize;
	}

	/**
	 * Default size, packed once from 600 and 900 pixels.
	 */
	private static long defaultThumbnailSize = StreamUtil.packSize(600, 900);
}
