package tika.words;

/**
 Represents the system fonts.
 <p>
 Use {@link #getSystemFontFolders()} to get the system font folders.
 */
public class SystemFontSource extends FontSourceBase implements tika.words.internal.FontSource {
    /**
     Initializes a new instance of the class.
     */
    public SystemFontSource() {
    }

    /**
     Initializes a new instance of the class with the given priority.

     @param priority Priority of the new font source.
     */
    public SystemFontSource(int priority) {
        super(priority);
    }

    /**
     Returns type of the system fonts.
     */
    @Override
    public int getType() {
        // Type 3 sets system fonts apart from stream sources, which report 4.
        return 3;
    }

    /**
     For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<tika.words.internal.FontData> getFontDataInternal() {
        // Font data come from the system font provider rather than from a stream.
        return tika.words.internal.SystemFontProvider.getFontData();
    }

    /**
     Returns the system font folders.
     */
    public static String[] getSystemFontFolders() throws Exception {
        // Static, so folders can be listed without a font source instance. It may throw if the
        // provider fails.
        return tika.words.internal.SystemFontProvider.getFontDirs();
    }
}
