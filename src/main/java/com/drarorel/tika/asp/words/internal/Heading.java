/*
 * Holds one outline entry for the drawing tree. accept sends it to the visitor's visitHeading, and
 * copy makes a new Heading with the same values; after a copy, setPosition on one of them leaves
 * the other unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A heading in the drawing tree, which becomes an entry of the document outline: its level
 * (from 0), its title and the point it starts at, packed with FixedPoint (x in the low 32 bits, y
 * in the high 32 bits, both float bits).
 */
public class Heading extends Drawable
{
    public Heading(long position, int level, String title)
    {
        // Level 0 is allowed and is the top level. A negative level or a null title is rejected
        // before any field is set.
        if (level < 0)
        {
            throw new IllegalArgumentException("level");
        }
        if (title == null)
        {
            throw new NullPointerException("title");
        }
        this.position = position;
        this.level = level;
        this.title = title;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitHeading(this);
    }

    @Override
    public Drawable copy()
    {
        return new Heading(position, level, title);
    }

    public final long getPosition()
    {
        return position;
    }

    public final void setPosition(long value)
    {
        this.position = value;
    }

    public final int getLevel()
    {
        return level;
    }

    public final String getTitle()
    {
        return title;
    }

    private long position;
    private final int level;
    private final String title;
}
