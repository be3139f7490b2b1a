/*
 * Converts the two dock-state constants, RIGHT (0) and LEFT (1), between int values, upper-case
 * names and mixed-case strings. The class is stateless and cannot be instantiated.
 */
package tika.words;

/** 	Specifies the dock state of a sidebar in the Microsoft Word UI. */
public final class TaskPaneDockState 
{
	public final static int RIGHT = 0x00000000;
	public final static int LEFT = 0x00000001;

	public final static int length = 2;/* count: 2 */

	private TaskPaneDockState() 
	{
	}

	public static String getName(int taskPaneDockState)
	{
	// Any value other than 0 or 1 returns the unknown-value text instead of throwing.
	switch (taskPaneDockState)
	{
	case RIGHT:
		return "RIGHT";
	case LEFT:
		return "LEFT";
	default:
		return "Unknown TaskPaneDockState value.";
	}
	}

	public static String toString(int taskPaneDockState)
	{
	switch (taskPaneDockState)
	{
	case RIGHT:
		return "Right";
	case LEFT:
		return "Left";
	default:
		return "Unknown TaskPaneDockState value.";
	}
	}

	public static int fromName(String taskPaneDockStateName)
	{
		// Matching is case-sensitive, and null also throws.
		if ("RIGHT".equals(taskPaneDockStateName)) return RIGHT;
		if ("LEFT".equals(taskPaneDockStateName)) return LEFT;
		throw new IllegalArgumentException("Unknown TaskPaneDockState name.");
	}
	public static int[] getValues()
	{
		return new int[] { RIGHT, LEFT};
	}
}
