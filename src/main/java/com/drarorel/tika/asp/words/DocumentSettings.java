/*
 * Holds document-wide settings as package-visible mutable fields that start at the defaults shown,
 * which callers read and write directly. deepCopy produces an independent copy by first cloning
 * every field shallowly through memberwiseClone, then swapping each nested mutable member it
 * handles for a fresh copy. loadFontSettings fills three font-embedding flags from a
 * FontInfoCollection, and a few small helpers test or set groups of flags. hasAnyFlagSet and
 * setAllFlags work on the same five view flags.
 */
package com.drarorel.tika.asp.words;

final class DocumentSettings implements Cloneable
{
	
	final DocumentSettings deepCopy()
	{
		// The shallow clone copies primitives and strings as they are and leaves every reference
		// field pointing at the original's object until it is replaced below.
		DocumentSettings b;		
		(b = (DocumentSettings)memberwiseClone()).copyable = copyable.copy();
		b.mailMergeSettings = mailMergeSettings.deepClone();
		b.pageMetrics = pageMetrics.copy();
		b.writeProtection = writeProtection.cloneProtection();
		SectionFormat sectionFormat;
		// deepClone is followed by a cast to SectionFormat, so whatever it returns must be a
		// SectionFormat or this line throws ClassCastException.
		b.sectionFormat = (SectionFormat)(sectionFormat = this.sectionFormat).deepClone();
		b.compatibilityOptions = compatibilityOptions.copy();
		b.viewOptions = viewOptions.copy();
		b.hyphenationOptions = hyphenationOptions.copy();
		// StyleFlags is rebuilt from its value, so the copy starts with the same flag bits but
		// changing one object no longer changes the other.
		b.styleFlags = new StyleFlags(styleFlags.getValue());
		b.styleOptions = styleOptions.copy();
		b.paragraphFormat = paragraphFormat.copy();
		b.namespaceDeclarations = namespaceDeclarations.copy();
		b.schemaCollection = schemaCollection.copy();
		
		// A new mutable reference field needs its own copy line above, or the original and the
		// copy will keep sharing it.
		return b;
	}
	
	final void loadFontSettings(FontInfoCollection fontInfoCollection)
	{
		// Only these three flags are taken from the collection; the other font fields keep their
		// values.
		embedTrueTypeFonts = fontInfoCollection.getEmbedTrueTypeFonts();
		embedSystemFonts = fontInfoCollection.getEmbedSystemFonts();
		saveSubsetFonts = fontInfoCollection.getSaveSubsetFonts();
	}
	
	private Copyable copyable = new Copyable();
	int defaultTabStop = 720;
	int tabStopIndex = 0;
	int zoomKind = 0;
	String documentLocale = "";
	boolean trackRevisions;
	boolean showRevisions;
	boolean protectedForm;
	StyleFlags styleFlags = new StyleFlags();
	int printMode = 2;
	int lineSpacingRule = 0;
	boolean gutterAtTop;
	
	final boolean hasLayoutMode()
	{
		// The result is true only for the rule values 3 and 4; every other value, including the
		// default 0, gives false.
		if ((lineSpacingRule == 3) || (lineSpacingRule == 4)) 
			return true;
		
		return false;
	}
		
	boolean hideSpelling = false;
	int proofingLevel = 0;
	MailMergeSettings mailMergeSettings = new MailMergeSettings();
	boolean trackFormatting;
	boolean snapToGrid = true;
	boolean snapToShape = true;
	boolean useDefaultTabs = true;
	boolean visibleHeaders = true;
	boolean visibleFooters = true;
	
	final boolean hasAnyFlagSet()
	{
		// All five flags start as true, so a new instance returns true here and returns false only
		// once setAllFlags(false) has run or each flag has been cleared.
		if (snapToGrid || snapToShape || useDefaultTabs || visibleHeaders || visibleFooters)
			return true;
			
		return false;
	}
	
	/**
	 * This method sets exactly the five flags that hasAnyFlagSet reads. Adding a flag to one list
	 * without adding it to the other makes the two methods disagree.
	 */
	final void setAllFlags(boolean value)
	{
		snapToGrid = value;
		snapToShape = value;
		useDefaultTabs = value;
		visibleHeaders = value;
		visibleFooters = value;
	}
	
	PageMetrics pageMetrics = new PageMetrics();
	WriteProtection writeProtection = new WriteProtection();
	HyphenationOptions hyphenationOptions = new HyphenationOptions();
	boolean hyphenateCaps;
	boolean autoHyphenate;
	boolean keepCaps;
	int hyphenationZone = 0;
	int routingSlipCodePage = 12287;
	boolean useWordWrap;
	int saveFormat;
	int gridSpacingX = 180;
	int gridSpacingY = 180;
	int zoomNumerator = 1;
	int zoomDenominator = 1;
	boolean updateFieldsOnOpen = true;
	int pageWidthTwips = 1800;
	int pageHeightTwips = 1440;
	boolean fieldsLocked;
	boolean formatsLocked;
	int embeddedCount = 0;
	boolean showGuides;
	int guideCount;
	String templatePath = "";
	String attachedTemplate;
	String documentTitle;
	boolean printBackground;
	int printColumns = 0;
	boolean printDrafts;
	boolean printReverse;
	boolean printHidden;
	boolean printComments;
	boolean printFields;
	boolean printEnvelopes;
	int pixelsPerInch = 96;
	int bookfoldPrinting = 3;
	boolean alwaysMergeEmptyParas = true;
	boolean mirrorMargins;
	boolean bidiFormatting;
	boolean textBoxAsShapes;
	boolean hideGrammar;
	boolean ignoreMixedContent;
	boolean useTextBoxes;
	boolean splitPages;
	String defaultStyleName;
	boolean showHiddenText;
	boolean showFieldCodes;
	boolean useLegacyFontsForUnicode;
	int legacyKerningMode;
	RsidSet rsidSet = new RsidSet();
	int rsidRoot;
	SectionFormat sectionFormat = new SectionFormat();
	CompatibilityOptions compatibilityOptions = new CompatibilityOptions();
	/**
	 * Object.clone makes a field-by-field shallow copy. Because this class implements Cloneable,
	 * the exception is not expected here; if it occurs, it is rethrown as an unchecked
	 * IllegalStateException so that callers need no throws clause.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	ViewOptions viewOptions = new ViewOptions();
	StyleOptions styleOptions = new StyleOptions();
	ParagraphFormatSettings paragraphFormat = new ParagraphFormatSettings();	
	NamespaceDeclarationCollection namespaceDeclarations = new NamespaceDeclarationCollection();
	SchemaCollection schemaCollection = new SchemaCollection();
	boolean useNativeCompat;
	boolean usePrintingFlag;
	boolean useOldPageNumbering;
	boolean mergeSpacing;
	boolean ignoreFirstLineIndent;
	boolean allowSpaceOfSameStyle;
	boolean useLegacySuffix;
	String legacyChecksum;
	boolean hasMacroCode;
	int macroVersion;
	String macroProjectName;
	int maxHeadingLevel = 9;
	boolean showMacros;
	boolean useLegacyStyleIds;
	boolean useHtmlLists;
	boolean useTableStyleFixups;
	boolean useRoundedCorners = true;
	boolean cacheFonts;
	boolean fontCachePrimed;
	int fontCacheSize;
	boolean fontCachedSubset;
	boolean fontCacheEnabled;
	boolean embedTrueTypeFonts;
	boolean embedSystemFonts;
	boolean saveSubsetFonts;
	boolean fontSubstitutionAllowed;
	boolean fontSubstitutionWarned;
	boolean fontsChecked;
	boolean noSubsetting;
	int fontEmbedMode;
	boolean useFontFallback;
	boolean autoSpaceDE;
	boolean autoSpaceDN;
	boolean useHanPunctuation;
	boolean widowControl;

	/**
	 * True for the two book fold printing kinds of multiplePages (3, and 4 for the reversed
	 * order), which print the pages as a booklet.
	 */
	final boolean isBookFoldEnabled()
	{
		return multiplePages == 3 || multiplePages == 4;
	}

	boolean automaticallyUpdateStyles;
	boolean doNotShadeFormData;
	int spellingChecked;
	int grammarChecked;
	int versionsCount;
	boolean removePersonalInformation;
	/**
	 * True when the text of text boxes, footnotes and endnotes is left out of the document
	 * statistics (word, character and paragraph counts).
	 */
	boolean doNotIncludeSubdocsInStats;
	boolean bindXmlMappings;
	/**
	 * The internal version number of the program that wrote the document (RTF \vern), as read.
	 */
	int writerVersion;
	ProtectionSettings protection = new ProtectionSettings();
	/**
	 * How several pages are printed on one sheet: 0 normal, 1 mirror margins, 2 two pages per
	 * sheet, 3 book fold, 4 reversed book fold.
	 */
	int multiplePages;
	int sheetsPerBooklet;
	boolean oddAndEvenPages;
	// Both borders flags are stored inverted: true means the page border leaves them out.
	boolean suppressHeaderBorder;
	boolean suppressFooterBorder;
	int pageNumberStart = 1;
	int pageNumberStyle;
	int currentPage;
	int defaultParagraphStyleIndex;
	int defaultCharacterStyleIndex;
	int listCount;
	/**
	 * Both this list and the tab stop list are mutable containers, so code that fills them changes
	 * whichever settings object holds that container instance.
	 */
	java.util.ArrayList<SectionFormat> sectionList = new java.util.ArrayList<SectionFormat>();
	com.drarorel.tika.asp.words.internal.IntList2 tabStops = new com.drarorel.tika.asp.words.internal.IntList2();
	String encoding;
	String encryptedKey;
	boolean fontDataFlagged;

	// Settings written for newer formats only; older targets drop them with a warning.
	boolean discardImageEditingData;
	int defaultImageDpi;
	boolean chartTrackingRefBased;
	String w14DocId;
	String w15DocId;
	boolean doNotAutoCompressPictures;
	boolean removeDateAndTime;
	boolean forceUpgrade;
	/** Top-level VML picture shapes are written as DrawingML pictures when saving to DOCX; off unless set. */
	boolean convertVmlPictures;

	// Web settings.
	boolean optimizeForBrowser;
	boolean relyOnVml;
	boolean allowPng;
	boolean doNotRelyOnCss;
	boolean doNotSaveAsSingleFile;
	boolean doNotOrganizeInFolder;
	boolean doNotUseLongFileNames;
	int browserTarget;
	int targetScreenSize;
}
