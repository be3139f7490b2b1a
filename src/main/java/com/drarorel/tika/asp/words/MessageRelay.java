/*
 * Serves as a font NameRegistry that forwards font registrations to an optional
 * FontResourceExporter and draws resource names from its own ResourceNameGenerator. When no
 * exporter is given, registrations are dropped. Names come from the generator each call, so they
 * belong to this relay instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.NameRegistry;
import com.drarorel.tika.asp.words.internal.ResourceNameGenerator;

final class MessageRelay implements NameRegistry
{
	MessageRelay(FontResourceExporter delegate)
	{
		this.delegate = delegate;
		this.nameTable = new ResourceNameGenerator();
	}

	@Override
	public final void register(String name, FontFile fontFile, boolean isEmbedded)
	{
		if (delegate != null)
		{
			delegate.registerFont(name, fontFile, isEmbedded);
		}
	}

	@Override
	public final String getName(int fontFormat)
	{
		return nameTable.nextResourceName(fontFormat);
	}

	private FontResourceExporter delegate;
	private ResourceNameGenerator nameTable;
}
