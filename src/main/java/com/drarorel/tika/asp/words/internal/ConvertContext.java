/*
 * Bundles the services one conversion shares: the owning writer, the host source, an image
 * collector, a font finder built from the source's font settings, and a registry of fonts and
 * images.
 */
package com.drarorel.tika.asp.words.internal;

@SuppressWarnings("unused")
final class ConvertContext
{
ConvertContext(PclXlWriter owner, Host source)
{
	this.owner = owner;
	this.source = source;
	// The collector and registry receive this context before the constructor finishes;
	// FontImageRegistry only stores it and reads the font finder later, when a font lookup needs a
	// substitute.
	this.imageCollector = new ImageCollector(this);
	this.fontManager = new FontFinder(source.getFontSettings());
	this.resources = new FontImageRegistry(this);
}

final void log(int level, String message)
{
	this.source.getLogger().drawText(level, 13, message);
}

final PclXlWriter getOwner()
{
	return this.owner;
}

final Host getSource()
{
	return this.source;
}

final ImageCollector getImageCollector()
{
	return this.imageCollector;
}

final FontFinder getFontManager()
{
	return this.fontManager;
}

final FontImageRegistry getResources()
{
	return this.resources;
}

private PclXlWriter owner;
private Host source;	
private ImageCollector imageCollector;
private FontFinder fontManager;
private FontImageRegistry resources;
}
