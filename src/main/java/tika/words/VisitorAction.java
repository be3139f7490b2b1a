/*
 * Defines the three visitor action codes, 0 to 2, as int constants and converts between them and
 * their names.
 */
package tika.words;

public final class VisitorAction 
{
	/** Indicates that the visit should continue. */
	public static final int CONTINUE = 0;

	/** Indicates that the children of the current node should be skipped. */
	public static final int SKIP_THIS_NODE = 1;

	/** Indicates that the visit should be stopped. */
	public static final int STOP = 2;

	public static final int length = 3;

	private VisitorAction()
	{
	}

	/**
	 * getName returns the upper-case names that fromName accepts, so each code round-trips. An
	 * unknown code gets a message string instead of an exception.
	 */
	public static String getName(int visitorAction)
	{
		switch (visitorAction)
		{
			case CONTINUE:
				return "CONTINUE";
			case SKIP_THIS_NODE:
				return "SKIP_THIS_NODE";
			case STOP:
				return "STOP";
			default:
				return "Unknown VisitorAction value.";
		}
	}

	/**
	 * The mixed-case text, such as "SkipThisNode", is for display and is not accepted by fromName.
	 */
	public static String toString(int visitorAction)
	{
		switch (visitorAction)
		{
			case CONTINUE:
				return "Continue";
			case SKIP_THIS_NODE:
				return "SkipThisNode";
			case STOP:
				return "Stop";
			default:
				return "Unknown VisitorAction value.";
		}
	}

	public static int fromName(String visitorActionName)
	{
		// Null or any other text falls through to IllegalArgumentException.
		if ("CONTINUE".equals(visitorActionName))
		{
			return VisitorAction.CONTINUE;
		}
		else if ("SKIP_THIS_NODE".equals(visitorActionName))
		{
			return VisitorAction.SKIP_THIS_NODE;
		}
		else if ("STOP".equals(visitorActionName))
		{
			return VisitorAction.STOP;
		}
		else
		{
			throw new IllegalArgumentException("Unknown VisitorAction name.");
		}
	}

	public static int[] getValues()
	{
		return new int[] { CONTINUE, SKIP_THIS_NODE, STOP };
	}
}
