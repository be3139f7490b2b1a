/*
 * Maps DrawingML content kinds to namespace URIs and qualifies element names with a prefix. Two
 * static IdMap2 tables, one Transitional and one Strict, are filled by static blocks when the
 * class loads. namespaceFor first lets a switch accept or reject the kind, then picks a table by
 * the strict flag. A kind added to the switch needs an entry in both tables too.
 */
package com.drarorel.tika.asp.words;

final class DrawingMlNamespaces
{
	/**
	 * Returns the namespace URI for a drawing kind. With strict set it reads the Strict table,
	 * otherwise the Transitional one. Any kind not listed below throws IllegalArgumentException.
	 */
	static String namespaceFor(int kind, boolean strict)
	{
		// For example, kind 2 with strict false gives the Transitional picture URI, and with
		// strict true the purl.oclc.org picture URI.
		switch (kind)
		{
			case 2:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
				// Both tables hold exactly the nine kinds listed here, so neither lookup can miss
				// for a listed kind.
				if (strict)
					return strictUris.get(kind);
				else
					return transitionalUris.get(kind);
			default:
				throw new IllegalArgumentException("Unexpected DrawingML type.");
		}
	}

	/**
	 * Only the "w14" prefix is kept. Any other prefix, including null, returns the bare name.
	 */
	static String qualifyName(String prefix, String name)
	{
		// equals is called on the literal rather than on prefix, so a null prefix falls through to
		// the bare name without an exception.
		if (!"w14".equals(prefix))
			return name;

		return com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:{1}", prefix, name);
	}


	/**
	 * Keys are exactly the kinds accepted by the switch in namespaceFor.
	 */
	private static com.drarorel.tika.asp.words.internal.IdMap2<String> transitionalUris = new com.drarorel.tika.asp.words.internal.IdMap2<String>();

	/**
	 * Called only from the static block below, so it runs once per class load.
	 */
	private static void initTransitionalUris()
	{
		transitionalUris.set(6, "http://schemas.openxmlformats.org/drawingml/2006/chart");
		transitionalUris.set(13, "http://schemas.microsoft.com/office/drawing/2014/chartex");
		transitionalUris.set(7, "http://schemas.openxmlformats.org/drawingml/2006/diagram");
		transitionalUris.set(5, "http://schemas.openxmlformats.org/drawingml/2006/lockedCanvas");
		transitionalUris.set(2, "http://schemas.openxmlformats.org/drawingml/2006/picture");
		transitionalUris.set(10, "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
		transitionalUris.set(9, "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
		transitionalUris.set(8, "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
		transitionalUris.set(11, "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
	}

	/**
	 * Each static block follows its field in the source. A block placed above its field would fill
	 * a map that the field initializer then replaces.
	 */
	static
	{
		initTransitionalUris();
	}

	/**
	 * Holds the same nine keys as transitionalUris, filled by initStrictUris.
	 */
	private static com.drarorel.tika.asp.words.internal.IdMap2<String> strictUris = new com.drarorel.tika.asp.words.internal.IdMap2<String>();

	private static void initStrictUris()
	{
		strictUris.set(6, "http://purl.oclc.org/ooxml/drawingml/chart");
		// The chartex and Word 2010 URIs match the Transitional table; only the drawingml ones
		// change.
		strictUris.set(13, "http://schemas.microsoft.com/office/drawing/2014/chartex");
		strictUris.set(7, "http://purl.oclc.org/ooxml/drawingml/diagram");
		strictUris.set(5, "http://purl.oclc.org/ooxml/drawingml/lockedCanvas");
		strictUris.set(2, "http://purl.oclc.org/ooxml/drawingml/picture");
		strictUris.set(10, "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
		strictUris.set(9, "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
		strictUris.set(8, "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
		strictUris.set(11, "http://schemas.microsoft.com/office/word/2010/wordprocessingInk");
	}

	static
	{
		initStrictUris();
	}

}
