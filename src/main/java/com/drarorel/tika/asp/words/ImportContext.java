/*
 * Carries the state of one import session from a source document into a destination document. The
 * primary constructor fixes both documents, the import mode, the format options and the style id
 * map, and compares the two themes once. When one side is a Document, font names that differ go
 * into pendingChanges. A separate check sets themesDiffer. mergeStyleProperties later rewrites
 * imported run properties from those two results. needsNumberingUpdate compares list ids with a
 * numbering id the caller sets. The per-kind style maps and the current node are only held here,
 * for callers to fill and read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.CodeMap;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Provides functionality which helps in the resolving styles during import.
 *
 */
final class ImportContext
{

	/**
	 * Creates a new instance of this class that imports with format mode 1.
	 *
	 * @param src Source style collection.
	 * @param dest Destination style collection.
	 */
	ImportContext(StyleCollection src, StyleCollection dest) 
	{
		// Uses no options and a fresh style ID map.
		this(src.getDocument(), dest.getDocument(), 1);
	}

	/**
	 * Creates a new instance of this class.
	 *
	 * @param srcDoc Source document.
	 * @param destDoc Destination document.
	 * @param formatMode The mode for importing node formatting.
	 */
	ImportContext(DocumentBase srcDoc, DocumentBase destDoc, int formatMode)
	{
		// Passes no options, so the primary constructor falls back to default ImportFormatOptions.
		this(srcDoc, destDoc, formatMode, null);
	}

	/**
	 * Creates a new instance of this class.
	 *
	 * @param srcDoc Source document.
	 * @param destDoc Destination document.
	 * @param formatMode The mode for importing node formatting.
	 * @param options the ImportFormatOptions of the importer.
	 */
	ImportContext(DocumentBase srcDoc, DocumentBase destDoc, int formatMode, ImportFormatOptions options) 
	{
		// Passes no map, so the session starts with an empty style id map of its own.
		this(srcDoc, destDoc, formatMode, options, null);
	}

	/**
	 * Creates a new instance of this class. This is the primary constructor.
	 *
	 * @param sourceDoc Source document.
	 * @param destDoc Destination document.
	 * @param importMode The mode for importing node formatting.
	 * @param options The ImportFormatOptions of the importer.
	 * @param sourceAndDestListIds Style ID map for source and destination documents.
	 */
	ImportContext(DocumentBase sourceDoc, DocumentBase destDoc, int importMode, ImportFormatOptions options, CodeMap sourceAndDestListIds)
	{
		// The documents are fixed for the session, and the style and list getters always read
		// through them.
		sourceDocument = sourceDoc;
		targetDocument = destDoc;
		// The mode is only stored here; nothing in this class reads it except getImportMode.
		this.importMode = importMode;
		// Null options become defaults, so getFormatOptions never returns null.
		formatOptions = ((options != null) ? options : new ImportFormatOptions());
		// A supplied map is stored as is, not copied. Mappings added during this session are
		// therefore visible to whoever passed it in.
		styleIdMap = ((sourceAndDestListIds != null) ? sourceAndDestListIds : new CodeMap());

		// Theme fonts are compared only when at least one side is a Document. Otherwise
		// pendingChanges stays empty and mergeStyleProperties skips font replacement.
		if (sourceDoc instanceof Document || destDoc instanceof Document)
		{
			// This runs before themesDiffer is set, and the two steps do not depend on each other.
			compareThemeStyles(sourceDoc.getThemeOrNull(), destDoc.getThemeOrNull());
		}
		// themesDiffer is computed whether or not the font comparison above ran. It alone decides
		// the applyTheme and remove(500) step.
		themesDiffer = !Theme.isAccent3Equal(sourceDoc.getThemeOrNull(), destDoc.getThemeOrNull());
	}
	
	/**
	 * Replaces theme font references whose names differ between the source and destination themes
	 * with the source theme's font names, and resolves theme-dependent properties when the themes differ.
	 *
	 * @param properties Specifies the property collection to merge.
	 */
	final void mergeStyleProperties(RunAttrCollection properties)
	{
		// Replace theme fonts whose names differ between the themes with explicit font names.
		if (hasPendingChanges())
		{
			// Each font-name key present is checked on its own, so one property set can get
			// several replacements.
			for (int id : RunAttrCollection.FONT_NAME_KEYS)
			{
				if (properties.containsKey(id))
				{
					// Example: if a theme font resolves to name A in the source theme and to B in
					// the destination theme, pendingChanges maps its id to A. A property naming
					// that theme font then becomes an explicit A, which no longer depends on the
					// destination theme.
					FontRef fontRef = (FontRef)properties.get(id);
					// The cast assumes every PROP_A entry holds a FontRef. Only theme-font
					// references with a collected difference are swapped for an explicit name;
					// explicit names are left alone.
					if (fontRef.isThemeFont() && pendingChanges.containsKey(fontRef.getThemeFontId()))
						properties.set(id, FontRef.ofName(pendingChanges.get(fontRef.getThemeFontId())));
				}
			}
		}

		// The source theme is passed, so theme-dependent values are resolved as they were in the
		// source document.
		if (themesDiffer)
		{
			// applyTheme is skipped when property 160 is already present. Property 500 is removed
			// in either case.
			if (!properties.containsKey(160))
				TableHelper.applyThemeToProperties(properties, getSourceDocument().getThemeOrNull());
			properties.remove(500);
		}
	}
	/**
	 * Returns true if the source style has been mapped to the destination style.
	 *
	 * @param source Specifies the source style.
	 * @return Whether the style has been mapped to a destination style.
	 */
	final boolean isStyleMapped(Style source) 
	{
		// A lookup result of Integer.MIN_VALUE counts as "not mapped".
		return styleIdMap.get(source.getIndex()) != Integer.MIN_VALUE;
	}
	/**
	 * Determines if the node needs to have its list ID merged with the destination list id. The result is
	 * true if the KeepSourceNumbering option is false but source ListID doesn't
	 * match dest listId.
	 *
	 * @param listId Specifies source list id.
	 * @return Whether the destination node library lists needs updating.
	 */
	final boolean needsNumberingUpdate(int listId)
	{
		// mNumberingId starts at Long.MAX_VALUE, which no int list id can equal. Until
		// setNumberingId is called, every list id needs an update unless KeepSourceNumbering is
		// set.
		return !formatOptions.getKeepSourceNumbering() && mNumberingId != listId;
	}
	
	/**
	 * Sets the numbering id that list ids are compared against.
	 *
	 */
	final void setNumberingId(long numberingId)
	{
		// Example: after setNumberingId(5), needsNumberingUpdate returns false for list id 5 and
		// true for 6, unless KeepSourceNumbering is set. A value outside the int range makes every
		// list id differ.
		mNumberingId = numberingId;
	}
	
	/**
	 * Compares source and destination themes and collects the differences.
	 *
	 * @param srcTheme the source theme.
	 * @param dstTheme the destination theme.
	 */
	private void compareThemeStyles(Theme srcTheme, Theme dstTheme)
	{
		// When the themes count as the same, no differences are collected.
		if (com.drarorel.tika.asp.words.internal.NodeUtils.areSame(srcTheme, dstTheme))
			return;

		// Every default theme font id is checked, and each one whose names differ is recorded.
		for (int id : RunAttrCollection.FONT_PROPS_DEFAULTS)
		{
			FontRef fontRefTarget = FontRef.ofThemeFont(id);
			FontRef fontRefSource = FontRef.ofThemeFont(id);
			// Both references are built from the same id, so the only difference is the theme each
			// one is resolved against.
			String targetFontName = FontRef.resolveName(fontRefTarget, srcTheme);
			String sourceFontName = FontRef.resolveName(fontRefSource, dstTheme);

			// The stored name is resolved against srcTheme again, so it equals targetFontName.
			if (!MessageFormatter.areEqual(targetFontName, sourceFontName))
				pendingChanges.put(id, FontRef.resolveName(fontRefTarget, srcTheme));
		}
	}
	
	/**
	 * Gets the source document.
	 * 
	 */
	final DocumentBase getSourceDocument() 
	{ 
		return sourceDocument; 
	}
	/**
	 * Gets the destination document.
	 * 
	 */
	final DocumentBase getTargetDocument() 
	{ 
		return targetDocument; 
	}
	/**
	 * Gets the collection of styles contained in the source document.
	 * 
	 */
	final StyleCollection getSourceStyles() 
	{ 
		// The styles are fetched from the document on each call; nothing is cached here.
		return sourceDocument.getStyles(); 
	}
	/**
	 * Gets the collection of styles contained in the destination document.
	 * 
	 */
	final StyleCollection getTargetStyles() 
	{ 
		return targetDocument.getStyles(); 
	}
	/**
	 * Gets the collection of lists contained in the source document.
	 * 
	 */
	final ListCollection getSourceLists() 
	{ 
		return sourceDocument.getLists(); 
	}
	/**
	 * Gets the collection of lists contained in the destination document.
	 * 
	 */
	final ListCollection getTargetLists() 
	{ 
		return targetDocument.getLists(); 
	}
	/**
	 * Gets or sets the mode for importing node formatting.
	 * 
	 */
	final int getImportMode() 
	{ 
		return importMode; 
	}
	final void setImportMode(int value) 
	{ 
		// Changing the mode mid-session does not redo the theme comparison or the maps set up in
		// the constructor.
		importMode = value; 
	}
	/**
	 * An internal collection keeping Style ID map (source ID / dest ID) per merger session.
	 * 
	 */
	final CodeMap getStyleIdMap() 
	{ 
		// Returns the live map, which may be the one the caller passed in, so additions made
		// through it are shared.
		return styleIdMap; 
	}
	/**
	 * Gets the collection of mapped Source document table styles.
	 * 
	 */
	final IntMap getTableStyles() 
	{  
		return tableStyles; 
	}
	/**
	 * Gets the collection of mapped Source document paragraph styles.
	 * 
	 */
	final IntMap getParagraphStyles() 
	{ 
		return paragraphStyles; 
	}
	/**
	 * Gets the collection of mapped Source document character styles.
	 * 
	 */
	final IntMap getCharacterStyles() 
	{ 
		return characterStyles; 
	}
	/**
	 * Gets the collection of mapped Source document numbering styles.
	 * 
	 */
	final IntMap getNumberingStyles() 
	{ 
		return numberingStyles; 
	}
	/**
	 * Gets the collection of mapped Source document theme styles.
	 * 
	 */
	final IntMap getThemeStyles() 
	{ 
		return themeStyles; 
	}
	/**
	 * Returns true if font name changes were collected from the differing themes.
	 * 
	 */
	final boolean hasPendingChanges() 
	{ 
		// Stays zero unless compareThemeStyles found differing font names.
		return pendingChanges.size() > 0; 
	}
	/**
	 * Gets a value indicating whether source and destination document themes differ.
	 * 
	 */
	final boolean isThemesDiffer() 
	{ 
		return themesDiffer; 
	}
	/**
	 * Gets or sets the current node imported for formatting retrieval.
	 * 
	 */
	final Node getCurrentNode() 
	{ 
		return currentNode; 
	}
	final void setCurrentNode(Node value)
	{ 
		// Only stored here; no method of this class reads the current node.
		currentNode = value; 
	}
	/**
	 * Gets the ImportFormatOptions of this importer.
	 * 
	 */
	final ImportFormatOptions getFormatOptions() 
	{ 
		return formatOptions; 
	}
	
	private DocumentBase sourceDocument;
	private DocumentBase targetDocument;
	/**
	 * This class only creates these per-kind maps; callers fill and read them through the getters.
	 */
	private IntMap tableStyles = new IntMap();
	private IntMap paragraphStyles = new IntMap();
	private IntMap characterStyles = new IntMap();
	private IntMap numberingStyles = new IntMap();
	private IntMap themeStyles = new IntMap();
	/**
	 * Keys are theme font ids and values are the source theme's names. Only compareThemeStyles
	 * fills this map.
	 */
	private ChangeMap<Integer, String> pendingChanges = new ChangeMap<Integer, String>();
	private int importMode;
	private CodeMap styleIdMap;
	/**
	 * Set once in the constructor; no setter changes it.
	 */
	private boolean themesDiffer;
	private ImportFormatOptions formatOptions;
	private Node currentNode;
	private long mNumberingId = Long.MAX_VALUE;
	
}
