/*
 * A mutable holder for page-layout values in which each private field is read and written only
 * through its own package-private getter and setter, and no method ties one field to another.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds page margins, gutter, header and footer flags, orientation and related settings. Setters
 * store any int or flag as given, with no range checks.
 */
final class PageSettings
{
    /**
     * The four margins are kept independently; no method here compares them with each other or
     * with the gutter.
     */
    private int marginTop;
    private int marginLeft;
    private int marginBottom;
    private int marginRight;
    private int gutter;
    /**
     * The header and footer flags are plain booleans, and changing them leaves every margin value
     * untouched.
     */
    private boolean hasHeader;
    private boolean hasFooter;
    /**
     * multiplePages is an int rather than a flag and starts at 0.
     */
    private int multiplePages;
    /**
     * Defaults are orientation 1 and enabled true; every other field starts at 0 or false.
     */
    private int orientation = 1;
    private boolean enabled = true;
    private boolean locked;

    final int getMarginTop()
    {
        return marginTop;
    }
    final void setMarginTop(int value)
    {
        marginTop = value;
    }
    
    final int getMarginLeft()
    {
        return marginLeft;
    }
    final void setMarginLeft(int value)
    {
        marginLeft = value;
    }
    
    final int getMarginBottom()
    {
        return marginBottom;
    }
    final void setMarginBottom(int value)
    {
        marginBottom = value;
    }
    
    final int getMarginRight()
    {
        return marginRight;
    }
    final void setMarginRight(int value)
    {
        marginRight = value;
    }
    
    final int getGutter()
    {
        return gutter;
    }
    final void setGutter(int value)
    {
        gutter = value;
    }
    
    final boolean isHasHeader()
    {
        return hasHeader;
    }
    final void setHasHeader(boolean value)
    {
        hasHeader = value;
    }
    
    final boolean isHasFooter()
    {
        return hasFooter;
    }
    final void setHasFooter(boolean value)
    {
        hasFooter = value;
    }
    
    final int getMultiplePages()
    {
        return multiplePages;
    }
    final void setMultiplePages(int value)
    {
        multiplePages = value;
    }
    
    final int getOrientation()
    {
        return orientation;
    }
    final void setOrientation(int value)
    {
        orientation = value;
    }
    
    final boolean isEnabled()
    {
        return enabled;
    }
    /**
     * Because enabled defaults to true, a new instance reports true here until setEnabled(false)
     * is called.
     */
    final void setEnabled(boolean value)
    {
        enabled = value;
    }
    
    final boolean isLocked()
    {
        return locked;
    }
    /**
     * locked is only stored and returned; no setter here consults it, so values stay writable
     * while it is true.
     */
    final void setLocked(boolean value)
    {
        locked = value;
    }
}
