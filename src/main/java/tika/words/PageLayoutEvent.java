/*
 * Int enumeration of layout-progress events, running from NONE through start/finish pairs for
 * build, conversion, reflow, part reflow and part rendering. Each pair uses consecutive values
 * with the start first. getName, toString and fromName translate between the values 0 to 11, their
 * upper-case identifiers and their camel-case labels, and getValues lists them in order.
 */
package tika.words;

/**
 * Event type.
 */
public final class PageLayoutEvent
{
	/**
	 * No event.
	 */
	public final static int NONE = 0;

	/**
	 * A watch dog event.
	 */
	public final static int WATCH_DOG = 1;

	/**
	 * Starting to lay out the document.
	 */
	public final static int BUILD_STARTED = 2;

	/**
	 * Finished laying out the document.
	 */
	public final static int BUILD_FINISHED = 3;

	/**
	 * Starting to convert the document.
	 */
	public final static int CONVERSION_STARTED = 4;

	/**
	 * Finished converting the document.
	 */
	public final static int CONVERSION_FINISHED = 5;

	/**
	 * Starting to reflow the document.
	 */
	public final static int REFLOW_STARTED = 6;

	/**
	 * Finished reflowing the document.
	 */
	public final static int REFLOW_FINISHED = 7;

	/**
	 * Starting to reflow a document part.
	 */
	public final static int PART_REFLOW_STARTED = 8;

	/**
	 * Finished reflowing a document part.
	 */
	public final static int PART_REFLOW_FINISHED = 9;

	/**
	 * Starting to render a document part.
	 */
	public final static int PART_RENDERING_STARTED = 10;

	/**
	 * Finished rendering a document part.
	 */
	public final static int PART_RENDERING_FINISHED = 11;

	/**
	 * Equals the number of constants, so valid values run from 0 to length - 1, that is 0 to 11.
	 */
	public final static int length = 12;

	private PageLayoutEvent()
	{
	}

	/**
	 * Maps a value to its constant's identifier; any value outside 0 to 11, such as 12 or -1, gets
	 * a fixed message instead of an exception.
	 */
	public final static String getName(int pageLayoutEvent)
	{
		switch (pageLayoutEvent)
		{
		case 0:
			return "NONE";
		case 1:
			return "WATCH_DOG";
		case 2:
			return "BUILD_STARTED";
		case 3:
			return "BUILD_FINISHED";
		case 4:
			return "CONVERSION_STARTED";
		case 5:
			return "CONVERSION_FINISHED";
		case 6:
			return "REFLOW_STARTED";
		case 7:
			return "REFLOW_FINISHED";
		case 8:
			return "PART_REFLOW_STARTED";
		case 9:
			return "PART_REFLOW_FINISHED";
		case 10:
			return "PART_RENDERING_STARTED";
		case 11:
			return "PART_RENDERING_FINISHED";
		default:
			return "Unknown PageLayoutEvent value.";
		}
	}

	/**
	 * Gives the camel-case form of the identifier, e.g. 6 gives "ReflowStarted"; fromName does not
	 * accept these labels.
	 */
	public final static String toString(int pageLayoutEvent)
	{
		switch (pageLayoutEvent)
		{
		case 0:
			return "None";
		case 1:
			return "WatchDog";
		case 2:
			return "BuildStarted";
		case 3:
			return "BuildFinished";
		case 4:
			return "ConversionStarted";
		case 5:
			return "ConversionFinished";
		case 6:
			return "ReflowStarted";
		case 7:
			return "ReflowFinished";
		case 8:
			return "PartReflowStarted";
		case 9:
			return "PartReflowFinished";
		case 10:
			return "PartRenderingStarted";
		case 11:
			return "PartRenderingFinished";
		default:
			return "Unknown PageLayoutEvent value.";
		}
	}

	/**
	 * Inverse of getName: compares case-sensitively against each identifier in value order, so
	 * "BUILD_FINISHED" yields 3 and null or unmatched text throws.
	 */
	public final static int fromName(String pageLayoutEventName)
	{
		if ("NONE".equals(pageLayoutEventName))
			return 0;
		else if ("WATCH_DOG".equals(pageLayoutEventName))
			return 1;
		else if ("BUILD_STARTED".equals(pageLayoutEventName))
			return 2;
		else if ("BUILD_FINISHED".equals(pageLayoutEventName))
			return 3;
		else if ("CONVERSION_STARTED".equals(pageLayoutEventName))
			return 4;
		else if ("CONVERSION_FINISHED".equals(pageLayoutEventName))
			return 5;
		else if ("REFLOW_STARTED".equals(pageLayoutEventName))
			return 6;
		else if ("REFLOW_FINISHED".equals(pageLayoutEventName))
			return 7;
		else if ("PART_REFLOW_STARTED".equals(pageLayoutEventName))
			return 8;
		else if ("PART_REFLOW_FINISHED".equals(pageLayoutEventName))
			return 9;
		else if ("PART_RENDERING_STARTED".equals(pageLayoutEventName))
			return 10;
		else if ("PART_RENDERING_FINISHED".equals(pageLayoutEventName))
			return 11;
		throw new IllegalArgumentException("Unknown PageLayoutEvent name.");
	}

	/**
	 * Builds a new array on each call, so callers may modify it without affecting other callers;
	 * the order matches the constant values.
	 */
	public final static int[] getValues()
	{
		return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	}
}
