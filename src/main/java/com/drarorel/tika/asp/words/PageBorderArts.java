/*
 * Serves border art definitions by id from an XML resource that is loaded once, on first lookup.
 * getBorderArt maps the caller's id to an internal id and looks it up in the shared map built by
 * loadDefinitions. Any failure, including an unknown id, reaches the caller wrapped in a
 * RuntimeException. Each definition's tile images come from separate resources named by its
 * attributes.
 */
package com.drarorel.tika.asp.words;

final class PageBorderArts {

	static BorderArt getBorderArt(int artId)
	{
		try
		{
			int artId2 = toInternalId( artId);
			BorderArt art = null;
			// An unknown id throws here, and the catch below wraps that exception as the cause of
			// a RuntimeException.
			if ((art = getDefinitions().get( artId2)) == null)
				throw new IllegalStateException("Unknown border art.");

			return art;
		}
		catch (Exception e)
		{
			throw new RuntimeException( e);
		}		
	}

	static int toInternalId(int artId)
	{
		// Seven ids map to internal ids, and every other id passes through unchanged. toPublicId
		// reverses only six of them, so 0x79 maps back to itself.
		switch( artId)
		{
			case 0xe4:
				return 0x79;

			case 0xe5:
				return 0xd0;

			case 0xe6:
				return 0xd1;

			case 0xe7:
				return 0xd2;

			case 0xe8:
				return 0xd3;

			case 0xe9:
				return 0xd4;

			case 0xea:
				return 0xd5;
		}
		return artId;
	}

	static int toPublicId(int internalId)
	{
		switch( internalId)
		{
			case 0xd0:
				return 0xe5;

			case 0xd1:
				return 0xe6;

			case 0xd2:
				return 0xe7;

			case 0xd3:
				return 0xe8;

			case 0xd4:
				return 0xe9;

			case 0xd5:
				return 0xea;
		}
		return internalId;
	}

	private static com.drarorel.tika.asp.words.internal.IdMap2<BorderArt> loadDefinitions() throws Exception
	{
		com.drarorel.tika.asp.words.internal.IdMap2<BorderArt> items = new com.drarorel.tika.asp.words.internal.IdMap2<BorderArt>();
		String baseUri = "Aspose.Words.Resources.PageBorderArt.Definitions.xml";
		com.drarorel.tika.asp.words.internal.InputSource stream = com.drarorel.tika.asp.words.internal.FontUtil.loadResource( baseUri, Document.class);
		try
		{
			com.drarorel.tika.asp.words.internal.InternalXmlReader reader = new com.drarorel.tika.asp.words.internal.InternalXmlReader( stream);
			// Each child of the root element becomes one BorderArt. A missing attribute falls back
			// to id -1 or to a zero scale value.
			while (reader.moveToNextChild( "BorderArtDefinitions"))
			{
				BorderArt art = new BorderArt(
								com.drarorel.tika.asp.words.internal.NodeUtils.toInt((Object)reader.getAttribute( "id", "-1")),
								com.drarorel.tika.asp.words.internal.NodeUtils.toInt((Object)reader.getAttribute( "contraction", "0")),
								com.drarorel.tika.asp.words.internal.NodeUtils.toInt((Object)reader.getAttribute( "hexpansion", "0")),
								com.drarorel.tika.asp.words.internal.NodeUtils.toInt((Object)reader.getAttribute( "vexpansion", "0")));

				// Slots 0 to 2 of top and bottom take their three attributes in order, and left
				// and right each store one tile.
				art.setTile( BorderType.TOP, 0, loadArtTiles( reader.getAttribute( "tl", "")));
				art.setTile( BorderType.TOP, 1, loadArtTiles( reader.getAttribute( "t", "")));
				art.setTile( BorderType.TOP, 2, loadArtTiles( reader.getAttribute( "tr", "")));
				art.setTile( BorderType.LEFT, 1, loadArtTiles( reader.getAttribute( "l", "")));
				art.setTile( BorderType.RIGHT, 1, loadArtTiles( reader.getAttribute( "r", "")));
				art.setTile( BorderType.BOTTOM, 0, loadArtTiles( reader.getAttribute( "bl", "")));
				art.setTile( BorderType.BOTTOM, 1, loadArtTiles( reader.getAttribute( "b", "")));
				art.setTile( BorderType.BOTTOM, 2, loadArtTiles( reader.getAttribute( "br", "")));

				items.add( art.getId(), art);
			}
		}
		finally
		{
			// The definitions stream is closed even when parsing throws.
			if (stream != null)
				 stream.close();
		}
		return items;
	}

	private static com.drarorel.tika.asp.words.internal.IdMap2<BorderArt> getDefinitions() throws Exception
	{
		// The unlocked check lets threads skip the lock once the map exists. The second check
		// inside the lock stops two racing threads from both loading it.
		if (definitions == null)
		{
			synchronized (lock)
			{
				if (definitions == null)
					definitions = loadDefinitions();
			}
		}
		return definitions;
	}

	private static byte[] loadArtTiles( String name) throws Exception
	{
		try
		{
			String baseUri = com.drarorel.tika.asp.words.internal.MessageFormatter.format( "Aspose.Words.Resources.PageBorderArt.{0}", name);
			com.drarorel.tika.asp.words.internal.InputSource stream = com.drarorel.tika.asp.words.internal.FontUtil.loadResource( baseUri, Document.class);
			try
			{
				com.drarorel.tika.asp.words.internal.ImageInfo info = com.drarorel.tika.asp.words.internal.ImageInfo.create( 1, 1, 96.0);
				// Every tile's bytes pass through applyImageInfo with the same fixed info.
				return com.drarorel.tika.asp.words.internal.ImageUtils.applyImageInfo(com.drarorel.tika.asp.words.internal.NodeUtils.readAllBytes( stream), info);
			}
			finally
			{
				if (stream != null)
					 stream.close();
			}
		}
		catch (Exception e)
		{
			// Any failure while loading one tile yields an empty array, so the definition is still
			// built.
			return new byte[0];
		}		
	}

	private static Object lock = new Object();
	/**
	 * volatile, so a thread that sees the field set also sees the fully built map.
	 */
	private static volatile com.drarorel.tika.asp.words.internal.IdMap2<BorderArt> definitions;
}
