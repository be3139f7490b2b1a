/*
 * Holds the settings that WMF and EMF playback reads: a font source fixed when the object is
 * built, and four switches. Three switches start on (the embedded EMF, raster emulation and WMF
 * font scaling), and output simplification starts off. Each setter changes its switch in place, so
 * every holder of the same instance sees the change.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The settings metafiles (WMF and EMF) are played back with: the fonts to use, and the choices
 * the public metafile rendering options make.
 */
public final class RenderOptions
{
	/**
	 * The font source is stored exactly as given, with no null check, so getFontResolver returns
	 * whatever was passed, including null.
	 */
	public RenderOptions(FontFactory fontResolver)
	{
		this.fontResolver = fontResolver;
	}

	/** The fonts the metafile text is drawn with. */
	public final FontFactory getFontResolver()
	{
		return this.fontResolver;
	}

	/** Whether a WMF with an EMF embedded in it is played from that EMF instead. */
	public final boolean getUseEmfEmbeddedToWmf()
	{
		return this.useEmfEmbeddedToWmf;
	}

	public final void setUseEmfEmbeddedToWmf(boolean value)
	{
		this.useEmfEmbeddedToWmf = value;
	}

	/** Whether raster operations are emulated when a metafile is drawn as an image. */
	public final boolean getEmulateRasterOperations()
	{
		return this.emulateRasterOperations;
	}

	public final void setEmulateRasterOperations(boolean value)
	{
		this.emulateRasterOperations = value;
	}

	/** Whether the played canvas is simplified before it is drawn. */
	public final boolean getOptimizeOutput()
	{
		return this.optimizeOutput;
	}

	public final void setOptimizeOutput(boolean value)
	{
		this.optimizeOutput = value;
	}

	/** Whether WMF fonts are scaled to the size the metafile is drawn at. */
	public final boolean getScaleWmfFontsToMetafileSize()
	{
		return this.scaleWmfFontsToMetafileSize;
	}

	public final void setScaleWmfFontsToMetafileSize(boolean value)
	{
		this.scaleWmfFontsToMetafileSize = value;
	}

	private FontFactory fontResolver;
	private boolean useEmfEmbeddedToWmf = true;
	private boolean emulateRasterOperations = true;
	/**
	 * This is the only switch with no initializer, so it starts false while the other three start
	 * true.
	 */
	private boolean optimizeOutput;
	private boolean scaleWmfFontsToMetafileSize = true;
}
