/*
 * Carries a font factory, a fallback ShapeSink, an inline flag and a long position through
 * reading. Both public constructors go through the private one, which replaces a null style with
 * ShapeSinkDefaults.DEFAULT, so getFallbackStyle never returns null.
 */
package com.drarorel.tika.asp.words.internal;

final class ReaderContext {
    public ReaderContext(FontFactory owner) {
        this(owner, ShapeSinkDefaults.DEFAULT);
    }

    public ReaderContext(FontFactory owner, LayoutProvider layoutProvider) {
        // Without a provider the default is used. A provider whose getLayout returns null also
        // ends at the default, through the private constructor.
        this(owner, layoutProvider == null ? ShapeSinkDefaults.DEFAULT : layoutProvider.getLayout());
    }

    private ReaderContext(FontFactory owner, ShapeSink fallbackStyle) {
        this.owner = owner;
        if (fallbackStyle == null) {
            fallbackStyle = ShapeSinkDefaults.DEFAULT;
        }

        this.fallbackStyle = fallbackStyle;
    }

    public final boolean isInline() {
        return inline;
    }

    public final void setInline(boolean inline) {
        this.inline = inline;
    }

    public final FontFactory getOwner() {
        return owner;
    }

    public final ShapeSink getFallbackStyle() {
        return fallbackStyle;
    }

    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    private boolean inline;
    private FontFactory owner;

    /**
     * Starts at zero; WmfRenderer stores its packed scaled size here before playing the metafile.
     */
    private long position = 0;
    private ShapeSink fallbackStyle;
}
