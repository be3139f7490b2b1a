/*
 * Holds plain settings, with setters for the public side and package getters for the writer.
 * Several getters have other names than their setters, such as hasOpenAction for setUseZoom or
 * isTagged for setExportDocumentStructure. prepare is the only method with logic: it overrides the
 * encryption and font settings for PDF/A-1, so it has to run after every setter, and a setter
 * called later would undo that override.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.WarningCallbackAdapter;

/**
 * The settings a PDF document is written with, converted from the public save options by
 * PdfSaveOptions.createSaver. DocumentWriter calls prepare once before it reads them.
 */
public final class PdfSaver
{
	/** Creates settings that create their fonts through the given factory. */
	public PdfSaver(FontFactory fontFactory)
	{
		// All other settings start at Java defaults (0, false, null), except compliance, which
		// starts as a new PdfCompliance.
		this.fontFactory = fontFactory;
	}

	/**
	 * Settles the options that the compliance level overrides: PDF/A-1 allows no encryption and
	 * requires every font to be embedded, so encryption is dropped, the core fonts are not used
	 * and all fonts are embedded.
	 */
	final void prepare()
	{
		// The check uses the compliance set at the time of the call, so setComplianceOptions must
		// come before prepare.
		if (this.compliance.isPdf14OrPdfA1())
		{
			// Dropping the options also makes isEncrypted return false.
			this.encryptionOptions = null;
			this.useCoreFonts = false;
			// This replaces whatever setFontEmbeddingMode stored.
			this.fontEmbeddingMode = 0;
		}
	}

	final FontFactory getFontFactory()
	{
		return this.fontFactory;
	}

	final PdfCompliance getCompliance()
	{
		return this.compliance;
	}

	/**
	 * A null value makes prepare fail when it calls isPdf14OrPdfA1.
	 */
	public final void setComplianceOptions(PdfCompliance value)
	{
		this.compliance = value;
	}

	/** 0 writes content streams uncompressed; 1 to 3 select a filter. */
	final int getTextCompression()
	{
		return this.textCompression;
	}

	public final void setTextCompression(int value)
	{
		this.textCompression = value;
	}

	final int getJpegQuality()
	{
		return this.jpegQuality;
	}

	public final void setJpegQuality(int value)
	{
		this.jpegQuality = value;
	}

	/** How the document outline (bookmarks) is built from headings and bookmarks. */
	final OutlineOptions getOutlineOptions()
	{
		return this.outlineOptions;
	}

	public final void setOutlineOptions(OutlineOptions value)
	{
		this.outlineOptions = value;
	}

	/** Whether and how images are downsampled: the target resolution and the threshold above which an image is reduced. */
	final DownsampleSettings getDownsampleOptions()
	{
		return this.downsampleOptions;
	}

	public final void setDownsampleOptions(DownsampleSettings value)
	{
		this.downsampleOptions = value;
	}

	final boolean getEmbedFullFonts()
	{
		return this.embedFullFonts;
	}

	public final void setEmbedFullFonts(boolean value)
	{
		this.embedFullFonts = value;
	}

	/** 0 embeds every font, 1 all but the core fonts, 2 none. */
	final int getFontEmbeddingMode()
	{
		return this.fontEmbeddingMode;
	}

	public final void setFontEmbeddingMode(int value)
	{
		this.fontEmbeddingMode = value;
	}

	final boolean getUseCoreFonts()
	{
		return this.useCoreFonts;
	}

	public final void setUseCoreFonts(boolean value)
	{
		this.useCoreFonts = value;
	}

	final int getCustomPropertiesExport()
	{
		return this.customPropertiesExport;
	}

	public final void setCustomPropertiesExport(int value)
	{
		this.customPropertiesExport = value;
	}

	/** The settings metafiles are rendered with. */
	final RenderOptions getRenderSettings()
	{
		return this.renderSettings;
	}

	/**
	 * Stored in the field that getRenderSettings returns.
	 */
	public final void setMetafileRenderingOptions(RenderOptions value)
	{
		this.renderSettings = value;
	}

	final boolean getOpenHyperlinksInNewWindow()
	{
		return this.openHyperlinksInNewWindow;
	}

	public final void setOpenHyperlinksInNewWindow(boolean value)
	{
		this.openHyperlinksInNewWindow = value;
	}

	final int getPageMode()
	{
		return this.pageMode;
	}

	public final void setPageMode(int value)
	{
		this.pageMode = value;
	}

	/** Whether the document structure is exported, which makes the output tagged. */
	final boolean isTagged()
	{
		return this.exportDocumentStructure;
	}

	/**
	 * isTagged reads this value.
	 */
	public final void setExportDocumentStructure(boolean value)
	{
		this.exportDocumentStructure = value;
	}

	final int getImageColorSpaceExportMode()
	{
		return this.imageColorSpaceExportMode;
	}

	public final void setImageColorSpaceExportMode(int value)
	{
		this.imageColorSpaceExportMode = value;
	}

	final boolean getPreblendImages()
	{
		return this.preblendImages;
	}

	public final void setPreblendImages(boolean value)
	{
		this.preblendImages = value;
	}

	final boolean getDisplayDocTitle()
	{
		return this.displayDocTitle;
	}

	public final void setDisplayDocTitle(boolean value)
	{
		this.displayDocTitle = value;
	}

	final boolean getEscapeUri()
	{
		return this.escapeUri;
	}

	public final void setEscapeUri(boolean value)
	{
		this.escapeUri = value;
	}

	/** Whether text is positioned glyph by glyph, even where a position needs no adjustment. */
	final boolean getAdditionalTextPositioning()
	{
		return this.additionalTextPositioning;
	}

	public final void setAdditionalTextPositioning(boolean value)
	{
		this.additionalTextPositioning = value;
	}

	final boolean getInterpolateImages()
	{
		return this.interpolateImages;
	}

	public final void setInterpolateImages(boolean value)
	{
		this.interpolateImages = value;
	}

	/** The encryption settings, or null for output that is not encrypted. */
	final EncryptionOptions getEncryptionOptions()
	{
		return this.encryptionOptions;
	}

	public final void setEncryptionOptions(EncryptionOptions value)
	{
		this.encryptionOptions = value;
	}

	/**
	 * Derived from encryptionOptions, so it follows every setEncryptionOptions call and the reset
	 * in prepare.
	 */
	final boolean isEncrypted()
	{
		return this.encryptionOptions != null;
	}

	/** The signing settings, or null for output that is not signed. */
	final SignatureDetails getSignatureDetails()
	{
		// prepare does not touch this, so PDF/A-1 output keeps the signature settings.
		return this.signatureDetails;
	}

	public final void setDigitalSignatureDetails(SignatureDetails value)
	{
		this.signatureDetails = value;
	}

	/** Whether the document opens with a destination (OpenAction) set by the zoom settings. */
	final boolean hasOpenAction()
	{
		// Reads useZoom: turning zoom on is what gives the document an opening destination.
		return this.useZoom;
	}

	public final void setUseZoom(boolean value)
	{
		this.useZoom = value;
	}

	/** The fit type of the opening destination; 0 opens at the top of the first page with a zoom. */
	final int getOpenPageIndex()
	{
		// Returns zoomBehavior as set through setZoomBehavior.
		return this.zoomBehavior;
	}

	public final void setZoomBehavior(int value)
	{
		this.zoomBehavior = value;
	}

	/** The zoom of the opening destination, as a fraction (0.75 for 75%). */
	final float getOpenZoom()
	{
		// Returns zoomFactor as stored, with no range check.
		return this.zoomFactor;
	}

	public final void setZoomFactor(float value)
	{
		this.zoomFactor = value;
	}

	final int getImageCompression()
	{
		return this.imageCompression;
	}

	public final void setImageCompression(int value)
	{
		this.imageCompression = value;
	}

	/** Where warnings go. */
	final WarningCallbackAdapter getLog()
	{
		// Returns what setWarningCallback stored, or null when it was never set.
		return this.warningCallback;
	}

	public final void setWarningCallback(WarningCallbackAdapter value)
	{
		this.warningCallback = value;
	}

	private FontFactory fontFactory;
	/**
	 * The default instance lets prepare run even when setComplianceOptions is never called.
	 */
	private PdfCompliance compliance = new PdfCompliance();
	private int textCompression;
	private int jpegQuality;
	private boolean embedFullFonts;
	private int fontEmbeddingMode;
	private boolean useCoreFonts;
	private int customPropertiesExport;
	private RenderOptions renderSettings;
	private boolean openHyperlinksInNewWindow;
	private int pageMode;
	private boolean exportDocumentStructure;
	private int imageColorSpaceExportMode;
	private boolean preblendImages;
	private boolean displayDocTitle;
	private boolean escapeUri;
	private boolean additionalTextPositioning;
	private boolean interpolateImages;
	private EncryptionOptions encryptionOptions;
	/**
	 * Stays null unless setDigitalSignatureDetails is called.
	 */
	private SignatureDetails signatureDetails;
	private boolean useZoom;
	private int zoomBehavior;
	private float zoomFactor;
	private int imageCompression;
	private WarningCallbackAdapter warningCallback;
	/**
	 * This and outlineOptions stay null until set, and their getters have no fallback.
	 */
	private DownsampleSettings downsampleOptions;
	private OutlineOptions outlineOptions;
}
