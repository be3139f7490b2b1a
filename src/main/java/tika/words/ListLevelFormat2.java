package tika.words;

/**
* Number style, restart rule, start number and location of a list level.
**/
interface ListLevelFormat2
{
	/**
	 * All four properties are plain ints with getter and setter pairs, and none declares a checked
	 * exception.
	 */
	public abstract int getNumberStyle();
	public abstract void setNumberStyle(int value);
	public abstract int getRestartRule();
	public abstract void setRestartRule(int value);
	public abstract int getStartNumber();
	public abstract void setStartNumber(int value);
	public abstract int getLocation();
	public abstract void setLocation(int value);
}
