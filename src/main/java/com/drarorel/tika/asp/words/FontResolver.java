/*
 * Resolves a font name plus style bits to a FontFile, and wraps the result in a ScaledFont for the
 * segment-building entry points. findFont tries only direct matches: the font settings by name,
 * then the style fallbacks of the document's matching FontInfo, then that FontInfo's alternative
 * name. resolveFont adds five substitution strategies in fixed order, then the first available
 * font, and throws if all fail. Each substitution reports a warning through the document callback,
 * deduplicated by message text for the life of this resolver.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FontResolver implements FontFactory, Cloneable {
  FontResolver(Document paramDocument)
  {
    this.document = paramDocument;
  }

  /**
   * Passes the same int both as the ScaledFont's first int argument and as the style used for font
   * lookup, with the first and last flags false.
   */
  @Override
  public final ScaledFont createGlyphs(String paramString, float paramFloat, int paramInt) {
    return createSegment(paramString, paramFloat, paramInt, paramInt, false, false);
  }

  /**
   * Fixes the sixth argument of buildSegment to true and forwards the two caller flags around it.
   */
  public final ScaledFont createSegment(String paramString, float paramFloat, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2)
  {
    return buildSegment(paramString, paramFloat, paramInt1, paramInt2, paramBoolean1, true, paramBoolean2);
  }

  /**
   * Only paramInt2 drives font lookup, while paramInt1 goes to the ScaledFont unchanged;
   * resolveFont may throw IllegalStateException when no font at all is available.
   */
  public final ScaledFont buildSegment(String paramString, float paramFloat, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    return new ScaledFont(paramFloat, paramInt1, resolveFont(paramString, paramInt2), paramBoolean1, paramBoolean2, paramBoolean3);
  }

  /**
   * Returns null rather than substituting; only the alternative-name step warns, because it is the
   * only step here that picks a font under another name.
   */
  @Override
  public final FontFile findFont(String paramString, int paramInt)
  {
    // Empty names stop here before any settings lookup.
    Object localObject;
    if (!StringUtil2.isNotEmpty(paramString)) {
      return null;
    }
    FontInfo localFontInfoImpl = findFontInfo(paramString);
    if ((localObject = this.document.getFontSettingsOrDefault().findFontByName(paramString, paramInt)) != null) {
      return (FontFile)localObject;
    }
    // Reached only when the settings have no font of that exact name and style.
    if ((localObject = findStyledFont(localFontInfoImpl, paramInt)) != null) {
      return (FontFile)localObject;
    }
    String str = localFontInfoImpl == null ? "" : localFontInfoImpl.getAltName();
    if ((localObject = this.document.getFontSettingsOrDefault().findFontByName(str, paramInt)) != null) {
      warnSubstitution(paramString, str, "alternative name from document", paramInt);

      return (FontFile)localObject;
    }
    return null;
  }

  @Override
  public final FontFile resolveFont(String paramString, int paramInt) {
    Object localObject;
    if ((localObject = findFont(paramString, paramInt)) != null) {
      return (FontFile)localObject;
    }

    // Looked up again because findFont does not hand its FontInfo back; it may be null and is
    // passed as such to every strategy.
    FontInfo localFontInfoImpl = findFontInfo(paramString);
    // Each strategy is tried only when all earlier ones returned null, so the order below sets
    // substitution priority and which reason appears in the warning.
    if ((localObject = this.document.getFontSettingsOrDefault().substituteByName(paramString, paramInt, localFontInfoImpl)) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "font name substitution", paramInt);

      return (FontFile)localObject;
    }
    if ((localObject = this.document.getFontSettingsOrDefault().substituteByConfig(paramString, paramInt, localFontInfoImpl)) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "fontconfig substitution", paramInt);

      return (FontFile)localObject;
    }
    if ((localObject = this.document.getFontSettingsOrDefault().substituteByTable(paramString, paramInt, localFontInfoImpl)) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "table substitution", paramInt);

      return (FontFile)localObject;
    }
    if ((localObject = this.document.getFontSettingsOrDefault().substituteByFontInfo(paramString, paramInt, localFontInfoImpl)) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "font info substitution", paramInt);

      return (FontFile)localObject;
    }
    if ((localObject = this.document.getFontSettingsOrDefault().substituteByDefault(paramString, paramInt, localFontInfoImpl)) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "default font substitution", paramInt);

      return (FontFile)localObject;
    }
    if ((localObject = this.document.getFontSettingsOrDefault().getFallbackFont()) != null) {
      warnSubstitution(paramString, ((FontFile)localObject).getDisplayName(), "first available font", paramInt);

      return (FontFile)localObject;
    }
    // Reached only when even the settings' fallback font is null.
    throw new IllegalStateException("Cannot find any fonts in specified font sources.");
  }

  /**
   * Passes this resolver as the factory, so the derivation can resolve further fonts through the
   * same lookup chain and warning set.
   */
  @Override
  public final FontFile applyFallback(FontFile paramBaseFont, int paramInt, boolean paramBoolean)
  {
    return this.document.getFontSettingsOrDefault().getFallbackSettings().getFallback().derive(paramBaseFont, paramInt, paramBoolean, this);
  }

 
  /**
   * Linear scan of the document's font infos; the first entry whose name compares equal wins, and
   * null means none matched.
   */
  final FontInfo findFontInfo(String paramString)
  {
    Iterator localIterator = this.document.getFontInfos().iterator();
    while (localIterator.hasNext()) {
      FontInfo localFontInfo;
      if (MessageFormatter.areEqual((localFontInfo = (FontInfo)localIterator.next()).getName(), paramString)) {
        return localFontInfo;
      }
    }
    return null;
  }

 
  /**
   * Uses style 0 and never warns. If no direct match exists, it consults only the explicitly set
   * font settings, not the defaults, and only the config, table and font-info strategies. On a
   * substitute hit it returns the requested name itself, not the substitute's name; otherwise it
   * returns null.
   */
  final String resolveFontName(String paramString)
  {
    FontFile localObject = findFont(paramString, 0);
    if (localObject != null) {
      return localObject.getDisplayName();
    }
    if (this.document.getFontSettings() != null)
    {
      FontInfo localFontInfo = findFontInfo(paramString);

      localObject = this.document.getFontSettings().substituteByConfig(paramString, 0, localFontInfo);
      if (localObject == null)
      {
        localObject = this.document.getFontSettings().substituteByTable(paramString, 0, localFontInfo);
      }
      if (localObject == null)
      {
        localObject = this.document.getFontSettings().substituteByFontInfo(paramString, 0, localFontInfo);
      }
    }
    if (localObject != null) {
      return paramString;
    }
    return null;
  }

  /**
   * Falls back through the style bits. Example: style 3 tries 3, then 3 & ~2 = 1, then 3 & ~1 = 2,
   * then 0, then getFontSourceDefault().
   */
  private static FontFile findStyledFont(FontInfo paramFontInfo, int paramInt)
  {
    // With no FontInfo there are no per-style sources to fall back through.
    if (paramFontInfo == null) {
      return null;
    }

    FontFile localFontFile;
    if ((localFontFile = paramFontInfo.getFontSourceFor(paramInt)) != null) {
      return localFontFile;
    }

    if ((localFontFile = paramFontInfo.getFontSourceFor(paramInt & 0xFFFFFFFD)) != null) {
      return localFontFile;
    }

    if ((localFontFile = paramFontInfo.getFontSourceFor(paramInt & 0xFFFFFFFE)) != null) {
      return localFontFile;
    }

    if ((localFontFile = paramFontInfo.getFontSourceFor(0)) != null) {
      return localFontFile;
    }
    return paramFontInfo.getFontSourceDefault();
  }

  private void warnSubstitution(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    // Without a callback nothing is recorded, so the same message can still be reported later once
    // a callback is set.
    if (this.document.getWarningCallback() == null) {
      return;
    }

    Object[] arrayOfObject = { paramString1, paramString2, paramString3 };
    warnOnce(MessageFormatter.format("Font '{0}' has not been found. Using '{1}' font instead. Reason: {2}.", arrayOfObject));
  }

  /**
   * Deduplicates on the formatted text, so the same font, substitute and reason pair is reported
   * once per resolver; callers must have checked that a callback exists.
   */
  private void warnOnce(String paramString)
  {
    if (!this.warnedMessages.contains(paramString)) {
      this.document.getWarningCallback().warning(new WarningInfo(WarningType.FONT_SUBSTITUTION, WarningSource.LAYOUT, paramString));

      this.warnedMessages.add(paramString);
    }
  }

 
  final IdMap getFontSettings()
  {
    return this.fontSettingsStore;
  }

 
  final void setFontSettings(IdMap paramMap)
  {
    this.fontSettingsStore = paramMap;
  }

  private Document document;

  /**
   * Formatted warning texts already delivered to the callback.
   */
  private ObjectSet<String> warnedMessages = new ObjectSet<>();

  /**
   * Starts empty and is replaced wholesale by setFontSettings.
   */
  private IdMap fontSettingsStore = new IdMap();
}
