package com.drarorel.tika.asp.words;

/**
Represents a task pane.

@see Document
@see WebExtension
@see BaseWebExtensionCollection
*/
public class TaskPane
{
    /**
     * All fields are stored exactly as the setters receive them, with no range or null checks.
     */
    private int row;
    private double width;
    private boolean locked;
    private boolean visible;
    /**
     * Expected to hold a TaskPaneDockState value, but setDockState accepts any int. It is 0
     * (RIGHT) until set.
     */
    private int dockState;
    /**
     * Created with the pane and never replaced, so getWebExtension never returns null and always
     * returns the same object.
     */
    private WebExtension webExtension = new WebExtension();

    /**
     Gets the row of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @return 
    */
    public int getRow()
    {
        return row;
    }

    /**
     Sets the row of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @param value
    */
    public void setRow(int value)
    {
        row = value;
    }

    /**
     Gets the width of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @return 
    */
    public double getWidth()
    {
        return width;
    }

    /**
     Sets the width of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @param value
    */
    public void setWidth(double value)
    {
        width = value;
    }

    /**
     Determines whether the user can change any property of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @return 
    */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     Determines whether the user can change any property of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @param value
    */
    public void isLocked(boolean value)
    {
        // This setter overload shares the getter's name; callers pass the new value.
        locked = value;
    }

    /**
     Specifies whether the associated task pane is visible in the current viewing mode.
     @return 
    */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     Specifies whether the associated task pane is visible in the current viewing mode.
     @param value
    */
    public void isVisible(boolean value)
    {
        visible = value;
    }

    /**
     Gets the docking state of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @return 
    */
    public int getDockState()
    {
        return dockState;
    }

    /**
     Sets the docking state of this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @param value
    */
    public void setDockState(int value)
    {
        dockState = value;
    }

    /**
     Gets the <see cref="com.drarorel.tika.asp.words.WebExtension"/> associated with this <see cref="com.drarorel.tika.asp.words.TaskPane"/> object.
     @return 
    */
    public WebExtension getWebExtension()
    {
        return webExtension;
    }
}
