/*
 * Holds unchecked state for one task pane: every setter stores its argument as given, and the
 * WebExtension is created with the pane and can only be read through getWebExtension.
 */
package tika.words;

/** 	Represents a sidebar in the Microsoft Word UI that shows information about an add-in. */
public class TaskPane
{
	public int getRow()
	{
		return rowIndex;
	}
	public void setRow(int value)
	{
		rowIndex = value;
	}
	public double getWidth()
	{
		return width;
	}
	public void setWidth(double value)
	{
		width = value;
	}
	public boolean isLocked()
	{
		return locked;
	}
	/**
	 * This overload sets the locked flag, sharing the isLocked name with the getter.
	 */
	public void isLocked(boolean value)
	{
		locked = value;
	}
	public boolean isVisible()
	{
		return visible;
	}
	public void isVisible(boolean value)
	{
		visible = value;
	}
	public int getDockState()
	{
		return dockState;
	}
	public void setDockState(int value)
	{
		dockState = value;
	}
	public WebExtension getWebExtension()
	{
		 return webExtension;
	}

	public TaskPane(){}

	private int rowIndex;
	private double width;
	private boolean visible;
	private boolean locked;
	private int dockState;
	private WebExtension webExtension = new WebExtension();
}
