package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Represents the contents of a diagram colors definition.
 * 
 * <p>XML element: colorsDef
 * 
 */
final class ColorsDef extends AbstractExtensible{
	/**
	 * Gets the unique id of this color definition.
	 * 
	 * @return A unique string for this color definition
	 */
	final String getUniqueId(){
		return uniqueId;
	}
	/**
	 * Sets the unique id of this color definition.
	 * 
	 * @param value A unique string for this color definition
	 */
	final void setUniqueId(String value){
		uniqueId = value;
	}
	/**
	 * Gets the minimum version string of this color definition.
	 * 
	 * @return The value of the "minVer" attribute.
	 */
	final String getMinVer(){
		return minVer;
	}
	/**
	 * Sets the minimum version string of this color definition.
	 * 
	 * @param value The value of the "minVer" attribute.
	 */
	final void setMinVer(String value){
		minVer = value;
	}
	/**
	 * Gets the style labels of this color definition.
	 * 
	 *@return The collection of style label definitions.
	 */
	final ShapeStyle[] getStyleLabels(){
		return styleLabels;
	}
	/**
	 * Sets the style labels of this color definition.
	 * @param value The collection of style label definitions.
	 */
	final void setStyleLabels(ShapeStyle[] value){
		styleLabels = value;
	}

	/**
	 * Gets the categories of this color definition.
	 * 
	 * @return The categories.
	 */
	final NamedPriority[] getVariants(){
		return variants;
	}
	/**
	 * Sets the categories of this color definition.
	 * 
	 * @param value The categories.
	 */
	final void setVariants(NamedPriority[] value){
		variants = value;
	}
	/**
	 * Gets the values read from the "title" elements.
	 * 
	 * @return The title values.
	 */
	final NameValuePair2[] getPrimaryColors() {
		return primaryColors; 
	}
	/**
	 * Sets the values read from the "title" elements.
	 * 
	 * @param value The title values.
	 */
	final void setPrimaryColors(NameValuePair2[] value) {
		primaryColors = value; 
	}
	/**
	 * Gets the values read from the "desc" elements.
	 * 
	 * @return The description values.
	 */
	final NameValuePair2[] getSecondaryColors(){
		return secondaryColors;
	}
	/**
	 * Sets the values read from the "desc" elements.
	 * 
	 * @param value The description values.
	 */
	final void setSecondaryColors(NameValuePair2[] value){
		secondaryColors = value;
	}

	/**
	 * Finds a style that matches a specified name.
	 *
	 * @param name The style name to search for.
	 * @return The style with the given name if it exists. otherwise null.
	 */
	public final ShapeStyle findStyleLabel(String name){
		// A null or empty name returns null without searching.
		if(!StringUtil.isNotEmpty(name)){
			return null;
		}

		// Throws NullPointerException if setStyleLabels was never called; ColorsDefParser always
		// sets at least an empty array.
		for(ShapeStyle style : styleLabels){
			// The first matching label wins, so later labels with the same name are never
			// returned.
			if(MessageFormatter.matches(style.getName() , name)){
				return style;
			}
		}

		return null;
	}

	/**
	 * All fields are null until set; the parser stores "" for a missing uniqueId or minVer.
	 */
	private String uniqueId;
	private String minVer;
	private ShapeStyle[] styleLabels;
	/**
	 * Stays null when the element has no catLst child.
	 */
	private NamedPriority[] variants;
	private NameValuePair2[] primaryColors;
	private NameValuePair2[] secondaryColors;
}
