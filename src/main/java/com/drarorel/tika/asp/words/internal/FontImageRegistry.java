/*
 * Caches the fonts and images used by one conversion so each is resolved once. Fonts are keyed by
 * the requested font's cache key and resolved through the context's font finder with fallbacks.
 * Images are keyed by their bytes and crop and wrapped in PclImageResource.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Holds one FontFile per font cache key and one PclImageResource per distinct image for a single
 * conversion, keeping each in insertion order.
 */
public final class FontImageRegistry
{
	FontImageRegistry(ConvertContext ctx)
	{
		this.context = ctx;
	}
	
	final FontFile findFont(ScaledFont f)
	{
		String name = f.getFont().getCacheKey();
		// A miss resolves a substitute and stores it under the requested key, so later lookups of
		// that key reuse it without searching or logging again.
		FontFile font = fonts.get(name);
		if (font == null)
		{
			font = resolveFallbackFont(f);
			fonts.put(name, font);
		}
		return font;
	}
	
	final PclImageResource findImage(ImageCanvasSource canvas) throws Exception
	{
		// The same bytes with a different crop miss this cache and get their own resource; each
		// new resource is also registered by name in images, which raises the count createName
		// uses.
		PclImageResource ir = imageCache.get(canvas.getImageBytes(), canvas.getCrop());  
		if (ir == null)
		{
			  ir = new PclImageResource(this.context, canvas);
			  imageCache.put(canvas.getImageBytes(), canvas.getCrop(), ir);
			  this.images.put(ir.getName(), ir);
		}
		return ir;
	}
	
	// Names are always built from the image prefix and the image count.
	final String createName(int resourceType)
	{
		return MessageFormatter.format("{0}{1}", getPrefix(2), getCount(2) + 1);
	}
	
	private FontFile resolveFallbackFont(ScaledFont f)
	{
		// Tries the font's full name, then the source's fallback font name, then Arial, and throws
		// when none is found; the substitution is logged at level 3 only when the full name
		// missed.
		FontFile font = this.context.getFontManager().findFontByName(f.getFont().getFullFontName());
		if (font != null)
			return font;
		
		 font = this.context.getFontManager().findFontByName(this.context.getSource().getFallbackFontName());
		  if (font == null)
			  font = this.context.getFontManager().findFontByName("Arial");
		
		  if (font == null)
			 throw new IllegalStateException("Arial font is not found");
		
		  context.log(3, MessageFormatter.format("Font {0} is substituted with {1}", 
			  f.getName(), font.getFullFontName()));
		
		return font;
	}
	
	private int getCount(int resourceType)
	{
		// Only 1 (fonts) and 2 (images) are accepted, matching the only two slots filled in
		// typeInfo.
		switch (resourceType)
		{
			case 1:  return this.fonts.getCount();	
			case 2: return this.images.getCount();
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
			}
	}
		
private static String getPrefix(int resourceType)
{
	return FontImageRegistry.typeInfo[resourceType].prefix;
}	
	
	private ConvertContext context;
	private OrderedMap<FontFile> fonts = new OrderedMap<FontFile>();
	private OrderedMap<PclImageResource> images = new OrderedMap<PclImageResource>();
	private ImageCache<PclImageResource> imageCache=new ImageCache<PclImageResource>();
	
  private static ResourceType[] typeInfo=new ResourceType[3];
  static
  {
	  FontImageRegistry.typeInfo[1] = new ResourceType("Font", "F");
	  FontImageRegistry.typeInfo[2] = new ResourceType("Image", "I");
  }
}
