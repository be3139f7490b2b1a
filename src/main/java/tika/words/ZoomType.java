package tika.words;

/**
 * These are int constants, not an enum. CUSTOM and NONE share the value 0, so a value cannot be
 * mapped back to a single name.
 */
public final class ZoomType {

	public static final int CUSTOM = 0;
	public static final int NONE = 0;
	public static final int FULL_PAGE = 1;
	public static final int PAGE_WIDTH = 2;
	public static final int TEXT_FIT = 3;

	/**
	 * CUSTOM and NONE are counted separately, matching the five entries that getValues returns.
	 */
	public static final int length = 5;

	private ZoomType( ) {
	}

	public static String getName( int zoomType )
	{
		switch ( zoomType )
		{
			// One label covers both names, because two equal case labels would not compile.
			case ZoomType.CUSTOM:
				return "CUSTOM | NONE";
			case ZoomType.FULL_PAGE:
				return "FULL_PAGE";
			case ZoomType.PAGE_WIDTH:
				return "PAGE_WIDTH";
			case ZoomType.TEXT_FIT:
				return "TEXT_FIT";

			default:
				return "Unknown ZoomType value.";
		}
	}

	public static String toString( int zoomType )
	{
		switch ( zoomType )
		{
			case ZoomType.CUSTOM:
				return "Custom | None";
			case ZoomType.FULL_PAGE:
				return "FullPage";
			case ZoomType.PAGE_WIDTH:
				return "PageWidth";
			case ZoomType.TEXT_FIT:
				return "TextFit";

			default:
				return "Unknown ZoomType value.";
		}
	}

	/**
	 * Matching is case-sensitive. Null or any other string throws IllegalArgumentException.
	 */
	public static int fromName( String zoomTypeName )
	{
		if ( "CUSTOM".equals(zoomTypeName) )
		{
			return ZoomType.CUSTOM;
		}
		if ( "NONE".equals(zoomTypeName) )
		{
			return ZoomType.NONE;
		}
		else if ( "FULL_PAGE".equals(zoomTypeName) )
		{
			return ZoomType.FULL_PAGE;
		}
		else if ( "PAGE_WIDTH".equals(zoomTypeName) )
		{
			return ZoomType.PAGE_WIDTH;
		}
		else if ( "TEXT_FIT".equals(zoomTypeName) )
		{
			return ZoomType.TEXT_FIT;
		}
	
		else
		{
			throw new IllegalArgumentException( "Unknown ZoomType name." );
		}
	}

	public static int[] getValues( )
	{
		int[] values = { 0, 0, 1, 2, 3};
		return values;
	}
}
