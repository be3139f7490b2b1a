package com.drarorel.tika.asp.words.internal;

import java.util.Locale;

/**
 * A bookmark target in the drawing tree: a named point, packed with FixedPoint (x in the low 32
 * bits, y in the high 32 bits, both float bits).
 */
public class BookmarkName extends Drawable
{
    public BookmarkName(long position, String name)
    {
        this.position = position;
        this.name = name;
    }

    /**
     * Bookmark names match without regard to case or surrounding spaces, so names and link targets
     * are compared in this form.
     */
    public static String normalize(String name)
    {
        return name == null ? null : name.trim().toUpperCase(Locale.ROOT);
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitRun(this);
    }

    @Override
    public Drawable copy()
    {
        return new BookmarkName(position, name);
    }

    public final long getPosition()
    {
        return position;
    }

    public final void setPosition(long value)
    {
        this.position = value;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Bookmarks whose name starts with an underscore are hidden bookmarks.
     */
    public final boolean isHidden()
    {
        return name != null && name.startsWith("_");
    }

    private long position;
    private final String name;
}
