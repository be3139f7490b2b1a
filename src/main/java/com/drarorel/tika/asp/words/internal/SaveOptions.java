/*
 * Holds the settings used when saving: the resources folder and its alias, render options built
 * from a font factory, the JPEG quality and the element visitor. ResourceExporter and
 * FixedPageWriter read these values when they are constructed.
 */
package com.drarorel.tika.asp.words.internal;

public final class SaveOptions extends SaveOptionsBase implements ResourceConfig {

    public SaveOptions(FontFactory fontResolver) {
    	renderOptions = new RenderOptions(fontResolver);
    }

	@Override
	public final String getResourcesFolder() {
		return resourcesFolder;
	}

	@Override
	public final void setResourcesFolder(String value) {
		resourcesFolder = value;
	}

	@Override
	public final String getResourcesFolderAlias() {
		return resourcesFolderAlias;
	}

	@Override
	public final void setResourcesFolderAlias(String value) {
		resourcesFolderAlias = value;
	}

	public final RenderOptions getRenderOptions() {
		return renderOptions;
	}

	public final void setRenderOptions(RenderOptions value) {
		renderOptions = value;
	}

	public final int getJpegQuality() {
		return jpegQuality;
	}

	public final void setJpegQuality(int value) {
		// The range 0 to 100 is inclusive; any other value throws, and the current quality stays
		// unchanged.
		if (value >= 0 && value <= 100)
			jpegQuality = value;
		else
			throw new IllegalArgumentException("value");
	}	
	
	public final ElementVisitor getElementVisitor() {
		// Null, including a null passed to setElementVisitor, falls back to the shared no-op
		// visitor on the next read, so callers never get null.
		if (elementVisitor == null)
			elementVisitor = NoOpElementVisitor.INSTANCE;
		return elementVisitor;
	}

	public final void setElementVisitor(ElementVisitor value) {
		elementVisitor = value;
	}	
	
 	/**
 	 * JPEG quality is 95 until set.
 	 */
 	private int jpegQuality = 95;
    private RenderOptions renderOptions;
	private ElementVisitor elementVisitor;
	private String resourcesFolder;
	private String resourcesFolderAlias;
}
