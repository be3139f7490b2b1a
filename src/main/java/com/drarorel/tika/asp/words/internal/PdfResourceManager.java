/*
 * Caches the fonts, fill patterns, transparency states and images that page content uses, so each
 * distinct resource becomes one shared PDF object. Each get method first looks for a matching
 * entry and builds one only if none is found, naming it from a prefix and the number of entries
 * already held. Fonts pass through chooseFontKind, which picks a font class and whether a shared
 * font program is needed, and then through buildFontKey, which keys the cache. writeResources
 * emits every cached entry afterwards.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/** Maintain a cache of PDF resources with convenience methods for obtaining
 * or registering new entries. */
final class PdfResourceManager
{
	/** Creates new <see ref="PdfResourceManager"/> with the given context. */
	PdfResourceManager(DocumentContext context)
	{
		this.context = context;
	}
	
	/**
	 * Joins the prefix and a one-based index, e.g. prefix "X" with index 3 gives "X3".
	 */
	private static String formatResourceName(String prefix, int resourceIndex)
	{
		return MessageFormatter.format("{0}{1}", prefix, resourceIndex);
	}
	
	/** Obtains a font with the given specification. */
	final FontDescriptorSettings getFont(ScaledFont scaledFont, String originalName)
		throws Exception
	{
		IndexFlag fontTypeInfo = chooseFontKind(scaledFont.getFont(), originalName);
		// The key includes the chosen kind and both synthetic styles, so one font face used as a
		// core font and as an embedded font, or with and without synthetic bold, gets separate
		// resources.
		String fontKey = buildFontKey(scaledFont, fontTypeInfo);
		
		FontDescriptorSettings font = fonts.get(fontKey);
		if (font == null)
		{
			font = createFont(scaledFont, fontTypeInfo);
			
			fonts.put(fontKey, font);
		}
		
		return font;
	}
	
	/** Chooses the type of a new font based on the document and font compatibility options. */
	private IndexFlag chooseFontKind(FontFile scaledFont, String originalName)
	{
		// The index selects the class built in createFont (0 FontModel, 1 Type1Font, 2
		// StandardType1Font), and the flag chooses a shared CachedFontProgram over
		// SimpleFontWidths. Every index 0 result carries true, because createFont casts that
		// program to CachedFontProgram.
		if (scaledFont.isSynthesized())
			return new IndexFlag(0, true);
		
		if (scaledFont.isBuiltIn())
		{
			if (context.getOptions().getUseCoreFonts() && StandardType1Font.isStandardFont(scaledFont))
				return new IndexFlag(2, false);
			
			return new IndexFlag(0, true);
		}
		
		if (StringUtil2.isNotEmpty(originalName) && FontNameValidator.isValid(originalName))
		{
			// Standard fonts map to core fonts when allowed.
			if (context.getOptions().getUseCoreFonts() && StandardType1Font.isStandardFont(scaledFont))
				return new IndexFlag(2, false);
			
			// Mode 0 embeds and mode 2 does not. Mode 1 skips embedding when the display name
			// contains Arial or Times New Roman, so e.g. "Arial Bold" is not embedded.
			switch (context.getOptions().getFontEmbeddingMode())
			{
			case 0:
				return new IndexFlag(1, true);
				
			case 1:
				return new IndexFlag(1, !hasCoreFontName(scaledFont));
				
			case 2:
				return new IndexFlag(1, false);
			}
			
			// Any other embedding mode embeds the font.
			return new IndexFlag(1, true);
		}
		
		return new IndexFlag(0, true);
	}
	
	/** Checks if the font name matches one of the core font names. */
	private static boolean hasCoreFontName(FontFile font)
	{
		for (String name : coreFontNames)
			if (MessageFormatter.contains(font.getDisplayName(), name))
				return true;
		
		return false;
	}
	
	/** Generates the cache key for the given font. */
	private static String buildFontKey(ScaledFont scaledFont, IndexFlag fontTypeInfo)
	{
		return FontFile.joinDashed(new String[]{scaledFont.getFont().getCacheKey(),
			IntParser.toBooleanString(scaledFont.needsSyntheticBold()),
			IntParser.toBooleanString(scaledFont.needsSyntheticItalic()),
			IntParser.formatInt(fontTypeInfo.getIndex())});
	}
	
	/** Creates a new font resource for the given font and font type. */
	private FontDescriptorSettings createFont(ScaledFont scaledFont, IndexFlag fontTypeInfo)
		throws Exception
	{
		// True shares one program per font file through getFontProgram; false builds a width table
		// for this resource alone.
		FontProgram subset = fontTypeInfo.getFlag() ?
			getFontProgram(scaledFont.getFont()) : new SimpleFontWidths(scaledFont.getFont());
		
		switch (fontTypeInfo.getIndex())
		{
		case 0:
			return new FontModel(context, scaledFont.needsSyntheticBold(),
				scaledFont.needsSyntheticItalic(), (CachedFontProgram) subset);
		case 1:
			return new Type1Font(context, scaledFont.needsSyntheticBold(),
				scaledFont.needsSyntheticItalic(), subset);
		case 2:
			return new StandardType1Font(context, scaledFont.needsSyntheticBold(),
				scaledFont.needsSyntheticItalic(), subset, StandardType1Font.getStandardName(scaledFont.getFont()));
		default:
			throw new IllegalStateException("Unexpected font type.");
		}
	}
	
	/** Obtains a cached font program for the specified font. */
	private FontProgram getFontProgram(FontFile file)
		throws Exception
	{
		// The cache is keyed by the file alone, so bold, italic and kind variants of one font
		// share a single program, which writeResources writes once.
		String key = file.getCacheKey();
		
		CachedFontProgram fontProgram = fontPrograms.get(key);
		
		if (fontProgram == null)
		{
			fontProgram = new CachedFontProgram(file, context);
			
			fontPrograms.set(key, fontProgram);
		}
		
		return fontProgram;
	}
	
	/** Returns an existing pattern matching the given fill or creates a new one. */
	final PatternEntry getPattern(FillFormat2 fill, RectF bounds, RectF shadeBounds)
		throws Exception
	{
		// Each request is compared against every cached pattern in turn.
		for (PatternEntry pattern : patterns.values())
			if (pattern.matchesPattern(fill, context))
				return pattern;
		
		PatternEntry pattern = createPattern(fill, context, bounds, shadeBounds);
		// A null result from empty bounds or an unsupported fill type is not cached, so every
		// later request rebuilds it and gets null again.
		if (pattern != null)
			patterns.put(pattern.getTypeName(), pattern);
		
		return pattern;
	}
	
	/** Creates new pattern that is used to fill shape with desired fill format. */
	private PatternEntry createPattern(FillFormat2 fill, DocumentContext context,
		RectF bounds, RectF shadeBounds)
		throws Exception
	{
		if (bounds.isEmpty())
			return null;
		
		// Names count from one, e.g. with two patterns cached the new one is "P3"; the map is
		// keyed by the pattern's getTypeName.
		String resourceName = PdfResourceManager.formatResourceName("P", patterns.getCount() + 1);
		
		switch (fill.getFillType())
		{
		case 1:
			return PatternEntry.createFunctionPattern(context, resourceName, (ColorPairEffect) fill);
			
		// Image fills, transparent rectangles and shades all pass through
		// patternFactory.dedupeImage before becoming image patterns.
		case 2:
			{
				ImageNode rs = (ImageNode) fill;
				
				return PatternEntry.createImagePattern(context, resourceName,
					patternFactory.dedupeImage(rs), bounds);
			}
		case 3:
			{
				RectangleShape2 shape = (RectangleShape2) fill;
				
				// Opaque rectangles stay shadings; any alpha below 255 turns the rectangle into an
				// image instead.
				if (!hasTransparency(shape))
					return PatternEntry.createShading(context, resourceName, shape);
				
				// Transparent colours are rendered through an image pattern.
				ImageNode cache = StreamUtil.rectangleToImage(shape);
				
				return PatternEntry.createImagePattern(context, resourceName,
					patternFactory.dedupeImage(cache), bounds);
			}
		case 4:
			{
				// The shade is drawn to an image over shadeBounds, while the pattern itself is
				// placed using bounds.
				ImageNode rs = StreamUtil.shadeToImage((ColorShade) fill, shadeBounds);
				
				return PatternEntry.createImagePattern(context, resourceName,
					patternFactory.dedupeImage(rs), bounds);
			}
		default:
			// Other fill types produce no pattern.
			return null;
		}
	}
	
	private static boolean hasTransparency(RectangleShape2 rectanglePr)
	{
		// Without segments, only the stroke and fill alpha are checked; with segments, only the
		// segment colours count.
		if (rectanglePr.getSegments() == null)
			return rectanglePr.getStrokeStyle().getAlpha() != 255 || rectanglePr.getFillStyle().getAlpha() != 255;
		
		for (int i = 0; i < rectanglePr.getSegments().length; ++i)
			if (rectanglePr.getSegments()[i].getColor().getAlpha() != 255)
				return true;
		
		return false;
	}
	
	final PdfTransparencyState getGraphicsState(float strokeAlpha, float fillAlpha)
	{
		// A new state is named from the list size, e.g. "GS1" for the first, "GS2" for the second.
		for (PdfTransparencyState state : graphicsStates)
			if (state.hasSameAlpha(strokeAlpha, fillAlpha))
				return state;
		
		String name  = formatResourceName("GS", graphicsStates.size() + 1);
		
		PdfTransparencyState state = new PdfTransparencyState(context, name, strokeAlpha, fillAlpha);
		
		NodeUtils.append(graphicsStates, state);
		
		return state;
	}
	
	/** Obtains an ImageResource with the given image data and crop. */
	final ImageResource getImage(byte[] imageData, ImageCrop crop)
		throws Exception
	{
		// Lookups use the data together with the crop, so the same bytes with two crops yield two
		// resources, e.g. X1 and X2.
		ImageResource imageResourceContent = imagesByHash.get(imageData, crop);
		if (imageResourceContent == null)
		{
			String resourceName = formatResourceName("X", images.getCount() + 1);
			
			imageResourceContent = new ImageResource(context, resourceName, imageData, crop);
			
			imagesByHash.put(imageData, crop, imageResourceContent);
			
			images.put(imageResourceContent.getTypeName(), imageResourceContent);
		}
		
		return imageResourceContent;
	}
	
	/** Flushes all resource data into the given writer to be used later by the document
	 * or page resource dictionary. */
	final void writeResources(PdfOutput writer)
		throws Exception
	{
		// Each group is written in creation order; font programs come last, after the fonts built
		// from them.
		for (FontDescriptorSettings font : fonts.values())
			font.writeTo(writer);
		
		for (PatternEntry pattern : patterns.values())
			pattern.visitContent(writer);
		
		for (PdfTransparencyState group : graphicsStates)
			group.writeTo(writer);
		
		for (ImageResource image : images.values())
			image.writeTo(writer);
		
		for (CachedFontProgram font : fontPrograms.values())
			font.getFontFile().writeTo(writer);
	}
	
	/** PDF library document context. */
	private DocumentContext context;
	
	/** List of all fonts in the document. */
	private OrderedMap<FontDescriptorSettings> fonts = new OrderedMap<FontDescriptorSettings>();
	/** List of all fill patterns in the document (path fill or text fill). */
	private OrderedMap<PatternEntry> patterns = new OrderedMap<PatternEntry>();
	/** List of all transparency states in the document. */
	private ArrayList<PdfTransparencyState> graphicsStates = new ArrayList<PdfTransparencyState>();
	
	/** List of all bitmap resources in the document. */
	private OrderedMap<ImageResource> images = new OrderedMap<ImageResource>();
	/** Cache of data and crop content for bitmap resources. */
	private ImageCache<ImageResource> imagesByHash = new ImageCache<ImageResource>();
	
	/** Cache of font programs by font key. */
	private OrderedMap<CachedFontProgram> fontPrograms = new OrderedMap<CachedFontProgram>();
	/** Names of core fonts that are not embedded in font embedding mode 1. */
	private static String[] coreFontNames = new String[] { "Arial", "Times New Roman" };
	
	private ImageDeduplicator patternFactory = new ImageDeduplicator();
}
