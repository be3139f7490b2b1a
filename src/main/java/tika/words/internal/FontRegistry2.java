/*
 * Central font lookup built on a FontSourcePool that holds the system font provider. The
 * constructor loads the pool and creates the default fallback table. It then sets up an
 * OS-specific platform font source, a fallback font name and, on Unix other than Android,
 * fontconfig lookup. Last, it indexes family names. Callers pick the strategy by the finder method
 * they call. The optional platform and fontconfig finders return null when their source could not
 * be set up, and every finder passes the pool along for resolution.
 */
package tika.words.internal;

import java.util.HashMap;
import java.util.Map;

final class FontRegistry2 {
   /**
    * Keys are lowercased names and values are the names as stored by the font. When two names
    * differ only in case, the later put replaces the earlier spelling.
    */
   private final Map<String, String> familyNames = new HashMap<>();
   private final FontSourcePool fontProvider;
   private final FontFallbackTable fontCache;
   private PropertyKey fallbackFont;
   private PlatformFonts platformFontSource;
   private FontConfigFinder fontConfig;
   private FontInfo defaultFontFile;
   private String defaultFamily;

   final FontInfo findFont(String fontName, int styleFlags) {
      return fontProvider.lookupFont(fontName, styleFlags);
   }

   final FontInfo findFontConfigFont(String fontName, int styleFlags) {
      if (fontConfig == null) {
         return null;
      }
      return fontConfig.findFont(fontName, styleFlags, null, fontProvider);
   }

   final FontInfo findPlatformFont(String fontName, int styleFlags) {
      if (platformFontSource == null) {
         return null;
      }
      return platformFontSource.findFont(fontName, styleFlags, null, fontProvider);
   }

   final FontInfo findDefaultFont(String fontName, int styleFlags) {
      // The requested name is ignored, so every call resolves the same OS-chosen fallback font.
      // fallbackFont is always assigned in the constructor.
      return fallbackFont.resolve(styleFlags, fontProvider);
   }

   final String findFamilyName(String familyName) {
      // Lowercases the query to match the index keys, so the argument must not be null.
      return familyNames.get(familyName.toLowerCase());
   }

   final String getDefaultFamily() {
      return defaultFamily;
   }

   private void indexFamilyNames() {
      // Guarded so the index is built only once; the constructor is the only caller.
      if (familyNames.isEmpty()) {
         for (FontInfo2 fontInfo : fontProvider.getFonts()) {
            for (String name : fontInfo.getNames()) {
               // The default family becomes the first name of the first pool font that lists any
               // names.
               if (defaultFamily == null) {
                  defaultFamily = name;
               }
               familyNames.put(name.toLowerCase(), name);
            }
         }
      }
   }

   FontRegistry2() {
      FontSourcePool pool;
      pool = new FontSourcePool(new FontSource[]{new SystemFontProvider()});
      this.fontProvider = pool;
      // Must run before indexFamilyNames, which reads the pool's fonts.
      this.fontProvider.loadSources();
      this.fontCache = FontFallbackTable.createDefault();
      initPlatformFonts();
      initFallbackFont();
      initFontConfig();
      indexFamilyNames();
   }

   private void initPlatformFonts() {
      try {
         if (OsInfo.isLinux()) {
            this.platformFontSource = PlatformFonts.forPrimaryOs();
         } else if (OsInfo.isAndroid()) {
            this.platformFontSource = PlatformFonts.forSecondaryOs();
         } else {
            this.platformFontSource = PlatformFonts.forDefaultOs();
         }
      } catch (Throwable e) {
         // On any failure the source stays null, so findPlatformFont returns null instead of
         // throwing.
         LogHelper.logWarningThrowable(e);
      }
   }

   private void initFallbackFont() {
      if (OsInfo.isLinux()) {
         this.fallbackFont = new PropertyKey("FreeSans");
      } else if (OsInfo.isAndroid()) {
         this.fallbackFont = new PropertyKey("Droid Sans Fallback");
      } else {
         this.fallbackFont = new PropertyKey("Times New Roman");
      }
   }

   private void initFontConfig() {
      try {
         if (OsInfo.isUnix() && !OsInfo.isAndroid()) {
            this.fontConfig = new FontConfigFinder();
            // An unavailable fontconfig is dropped, so findFontConfigFont then returns null.
            if (!this.fontConfig.isFontConfigAvailable()) {
               this.fontConfig = null;
            }
         }
      } catch (Throwable e) {
         LogHelper.logWarningThrowable(e);
      }
   }

   final FontInfo getDefaultFontFile() {
      // Prefers the pool's default font. Otherwise, one default font is created on first use and
      // cached for later calls.
      FontInfo font = this.fontProvider.getDefaultFont();
      if (font != null) {
         return font;
      }
      if (this.defaultFontFile == null) {
         this.defaultFontFile = CharEscaperUtils.createDefaultFont();
      }
      return this.defaultFontFile;
   }

   final FontFallbackTable getFontCache() {
      return this.fontCache;
   }
}
