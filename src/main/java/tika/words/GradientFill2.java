package tika.words;

/**
 * Contains a color list together with the method and hue direction
 * used to generate colors from it.
 * <p>This class cannot be inherited.
 *
 */
final class GradientFill2{
	/**
	 * Gets the direction in which the hue changes when
	 * generating colors.
	 * 
	 * @return The hue direction.
	 */
	final int getHueDirection(){
		return hueDirection; 
	}
	/**
	 * Sets the direction in which the hue changes when
	 * generating colors.
	 * 
	 * @param value The hue direction.
	 */
	final void setHueDirection(int value){
		hueDirection = value; 
	}
	/**
	 * Gets a value specifying the method for generating colors.
	 * 
	 * @return The generation method.
	 */
	final int getMethod(){
		return method; 
	}
	/**
	 * Sets a value specifying the method for generating colors.
	 * 
	 * @param value The generation method.
	 */
	final void setMethod(int value){
		method = value; 
	}
	/**
	 * Gets the colors of the list.
	 * 
	 * @return The colors of the list.
	 */
	final AbstractColor[] getStops(){
		// Returns the stored array itself, so changes made through it alter this list.
		return stops; 
	}
	/**
	 * Sets the colors of the list.
	 * 
	 * @param value The colors of the list.
	 */
	final void setStops(AbstractColor[] value){
		stops = value; 
	}

	/**
	 * Test if there is not any color.
	 *
	 * @return true if stops is null or length is 0. otherwise false.
	 */
	final boolean isEmpty(){
		// A null array and a zero-length array both count as empty, so callers need not check for
		// null first.
		return stops == null || stops.length==0;
	}
	/**
	 * These defaults hold until the setters run; ColorsDefParser always overwrites method and hue
	 * direction from the "meth" and "hueDir" attributes.
	 */
	private int hueDirection = 1;
	private int method = 2;
	/**
	 * Null until setStops is called; use isEmpty rather than reading the length.
	 */
	private AbstractColor[] stops;
}
