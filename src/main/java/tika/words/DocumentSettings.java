/*
 * Holds document-wide settings as package-visible fields with their starting values, plus a few
 * helpers. cloneSettings makes an independent copy: it starts from a shallow field-by-field clone,
 * then replaces the listed object members with their own copies, so edits to the clone's page,
 * protection or view settings do not reach the source. setFontEmbedding pulls three embedding
 * flags from a font collection, and two helpers read or set five layout booleans together.
 */
package tika.words;

/** 
 Document-wide settings. cloneSettings also copies the reference-typed members.
 */
final class DocumentSettings implements Cloneable
{
	int zoomLevel = 0;

	int documentVersion = 0;

	String documentTemplate = "";

	boolean compatibilityMode;

	boolean autoHyphenation;

	boolean linkedStyles;

	StyleFlags styleFlags = new StyleFlags();

	int displayMode = 2;

	int layoutType = 0;

	boolean suppressTopSpacing;

	/**
	 Returns true when the layout type is 3 or 4.
	 */
	final boolean isSpecialLayout()
	{
		return layoutType == 3 || layoutType == 4;
	}

	boolean useSoftHyphen = false;

	int documentKind = 0;

	MailMergeSettings mailMerge = new MailMergeSettings();

	boolean wrapHeaders;

	boolean layoutFlagA = true;

	boolean layoutFlagB = true;

	boolean layoutFlagC = true;

	boolean layoutFlagD = true;

	boolean layoutFlagE = true;

	/**
	 * Returns true when at least one of the five layout flags is set; because all five start as
	 * true, a new instance answers true until setAllLayoutFlags(false) is called.
	 */
	final boolean hasLayoutFlag()
	{
		return layoutFlagA || layoutFlagB || layoutFlagC || layoutFlagD || layoutFlagE;
	}

	/**
	 * Gives all five layout flags the same value, so a later hasLayoutFlag returns exactly that
	 * value.
	 */
	final void setAllLayoutFlags(boolean value)
	{
		layoutFlagA = value;
		layoutFlagB = value;
		layoutFlagC = value;
		layoutFlagD = value;
		layoutFlagE = value;
	}

	PageSettings pageSettings = new PageSettings();

	WriteProtection writeProtection = new WriteProtection();

	int defaultTabStop = 720;

	HyphenationOptions hyphenationOptions = new HyphenationOptions();

	boolean kerningEnabled;

	boolean ignoreMixedFonts;

	boolean printFormData;

	int characterSpacingControl = 0;

	int compatFlags = 0x2FFF;

	boolean overrideTableStyles;

	int lineBreakRule;

	int hangulWidth = 180;

	int fareastWidth = 180;

	int paperSource = 1;

	int bookFoldMode = 1;

	boolean doNotExpandShape = true;

	int defaultTabInterval = 1800;

	int docGridPitch = 1440;

	boolean autoSpaceDE;

	boolean autoSpaceDN;

	int proofState = 0;

	boolean doNotAutoCompress;

	int revisionCount;

	String attachedTemplatePath;

	String themeName;

	String ruleSet;

	boolean useHtmlParagraphs;

	int footnoteScope = 0;

	boolean captionsEnabled;

	boolean trackFormatting;

	boolean bordersDoNotSurround;

	boolean lineFeedAsBreak;

	boolean printBackground;

	boolean autoFormatOverride;

	int dpi = 96;

	int zoomType = 3;

	boolean showInlineImages = true;

	boolean noLeading;

	boolean useHangingPunctuation;

	boolean useFELineBreakRules;

	boolean allowSpaceOfSameStyleInTable;

	boolean useFEFontFallback;

	boolean showRevisions;

	boolean showFormFieldShading;

	String documentLanguage;

	boolean doNotUseSpaceForTab;

	boolean useLegacyNumbering;

	boolean useCompatibilityTableWidth;

	int sectionSaveMode;

	RsidSet rsidSet = new RsidSet();

	int currentRsid;

	SectionProperties sectionProperties = new SectionProperties();

	CompatibilityOptions compatibilityOptions = new CompatibilityOptions();

	ViewOptions viewOptions = new ViewOptions();

	FormatScheme formatScheme = new FormatScheme();

	MathRunFormat mathFormat = new MathRunFormat();

	PartCollection partCollection = new PartCollection();

	SchemaCollection schemaCollection = new SchemaCollection();

	boolean allowAutoSpace;

	boolean keepColumnTogether;

	boolean mirrorIndents;

	boolean useSimpleTable;

	boolean allowInsertTable;

	boolean showBookmarkLayout;

	boolean useNoSpaces;

	String customTabEscape;

	boolean endNoteBreak;

	int lineWrap;

	String prefixName;

	int maxLevel = 9;

	boolean printAsDraft;

	boolean keepAsDraft;

	boolean hideEndnoteSeparator;

	boolean useOptimalBreaks;

	boolean useDoubleByteSpace = true;

	boolean useSingleLine;

	boolean showHiddenText;

	boolean convertQuotes;

	int lastRevisionNumber;

	boolean trueTypeHinting;

	/**
	 * Primitives and strings come straight from the shallow clone; strings are immutable, so
	 * sharing them between the two instances is harmless.
	 */
	final DocumentSettings cloneSettings()
	{
		DocumentSettings doc = (DocumentSettings) memberwiseClone();
		// Right after the shallow clone, every object member is shared with this instance, so each
		// one below is reassigned; a member not reassigned here stays shared by both copies.
		doc.duplicable = duplicable.copy();
		doc.mailMerge = mailMerge.deepClone();
		doc.pageSettings = pageSettings.copy();
		doc.writeProtection = writeProtection.copy();
		doc.sectionProperties = (SectionProperties) sectionProperties.copy();
		doc.compatibilityOptions = compatibilityOptions.copy();
		doc.viewOptions = viewOptions.copy();
		doc.hyphenationOptions = hyphenationOptions.copy();
		// The style flags are rebuilt from their bits instead of being copied through a method.
		doc.styleFlags = new StyleFlags(styleFlags.getBits());
		doc.formatScheme = formatScheme.copy();
		doc.mathFormat = mathFormat.copy();
		doc.partCollection = partCollection.copy();
		doc.schemaCollection = schemaCollection.copy();
		return doc;
	}

	/**
	 * Overwrites the three embedding flags with the values the collection reports; until this is
	 * called they keep the default of false.
	 */
	final void setFontEmbedding(FontInfoCollection fontInfos)
	{
		embedTrueTypeFonts = fontInfos.getEmbedTrueTypeFonts();
		embedSystemFonts = fontInfos.getEmbedSystemFonts();
		saveSubsetFonts = fontInfos.getSaveSubsetFonts();
	}

	boolean embedTrueTypeFonts;

	boolean embedSystemFonts;

	boolean saveSubsetFonts;

	/**
	 * Private and reached only by cloneSettings, which gives the clone its own copy.
	 */
	private Duplicable duplicable = new Duplicable();

	boolean displayBackgroundShape;

	boolean doNotShadeFormData;

	boolean mirrorMargins;

	boolean alwaysMergeEmptyParagraphs;

	boolean doNotPromptForConvert;

	boolean gutterAtTop;

	boolean useWordPerfectLayout;

	int optionValue;

	boolean optionFlagA;

	boolean optionFlagB;

	/**
	 * Wraps Object.clone for cloneSettings; since the class implements Cloneable the exception
	 * cannot occur, and it is rethrown unchecked only because it is a checked exception.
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
}
