package tika.words;

/** 
 The style of a compound line.

*/
public final class ShapeLineStyle
{

	/** 
	 Single line (default).
	 
	*/
	public static final int SINGLE = 0;
	/** 
	 Double lines of equal width.
	 
	*/
	public static final int DOUBLE = 1;
	/** 
	 Thick line together with a thin line.
	 
	*/
	public static final int THICK_THIN = 2;
	/** 
	 Thin line together with a thick line.
	 
	*/
	public static final int THIN_THICK = 3;
	/** 
	 Two thin outer lines with a thick line in the middle.
	 
	*/
	public static final int TRIPLE = 4;
	/** 
	 DEFAULT.Corresponds to 0 <see cref="ShapeLineStyle.SINGLE"/> style.
	 
	*/
	public static final int DEFAULT = 0;

	/** 
	 Gets name of the <see cref="ShapeLineStyle"/> value entity.
	 
	 @param shapeLineStyle The value.
	 @return Name of the enumeration value.
	 
	*/
	public static String getName(int shapeLineStyle)
	{
		// SINGLE and DEFAULT share the value 0, so one case returns both names.
		switch (shapeLineStyle)
		{
			case SINGLE:
				return "SINGLE | DEFAULT";
			case DOUBLE:
				return "DOUBLE";
			case THICK_THIN:
				return "THICK_THIN";
			case THIN_THICK:
				return "THIN_THICK";
			case TRIPLE:
				return "TRIPLE";
			default:
				return "Unknown ShapeLineStyle value.";
		}
	}

	/** 
	 Converts <see cref="ShapeLineStyle"/> value to its short string representation.
	 
	 @param shapeLineStyle The value.
	 @return String representation of the <see cref="ShapeLineStyle"/> value.
	 
	*/
	public static String toString(int shapeLineStyle)
	{
		switch (shapeLineStyle)
		{
			case SINGLE:
				return "Single | Default";
			case DOUBLE:
				return "Double";
			case THICK_THIN:
				return "ThickThin";
			case THIN_THICK:
				return "ThinThick";
			case TRIPLE:
				return "Triple";
			default:
				return "Unknown ShapeLineStyle value.";
		}
	}

	/** 
	 Converts string that represents value of the <see cref="ShapeLineStyle"/> enumeration to
	 <see cref="ShapeLineStyle"/> value.
	 
	 @param shapeLineStyleName String that represents value of the
	 <see cref="ShapeLineStyle"/> enumeration
	 @return The <see cref="ShapeLineStyle"/> value.
	 
	*/
	public static int fromName(String shapeLineStyleName)
	{
		// Only exact upper-case single names match; null, other case and the combined text from
		// getName all throw.
		if ("SINGLE".equals(shapeLineStyleName))
			return SINGLE;
		if ("DOUBLE".equals(shapeLineStyleName))
			return DOUBLE;
		if ("THICK_THIN".equals(shapeLineStyleName))
			return THICK_THIN;
		if ("THIN_THICK".equals(shapeLineStyleName))
			return THIN_THICK;
		if ("TRIPLE".equals(shapeLineStyleName))
			return TRIPLE;
		if ("DEFAULT".equals(shapeLineStyleName))
			return DEFAULT;
		throw new IllegalArgumentException( "Unknown ShapeLineStyle name.");
	}

	/** Creates an array of all possible ShapeLineStyle values. */
	public static int[] getValues()
	{
		// DEFAULT repeats SINGLE, so the six entries hold five distinct values; length counts all
		// six.
		return new int[] { SINGLE, DOUBLE, THICK_THIN, THIN_THICK, TRIPLE, DEFAULT };
	}

	 public static final int length = 6;
	private ShapeLineStyle()
	{
	}
}
