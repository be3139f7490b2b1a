package tika.words;

/**
 * Contains properties of diagram text.
 * <p>This class cannot be inherited.<br>
 * 
 */
final class PropertyHolder2{
	/**
	 * Get the text run renderer, creating it on first use.
	 * @return The diagram text's common properties.
	 */
	final FormatSource getPrimaryProperty(){
		// Created on demand, so this getter never returns null; after setPrimaryProperty(null) the
		// next call creates a new renderer.
		if(primaryProperty == null){
			primaryProperty = new ShapeRunRenderer();
		}
		return primaryProperty;
	}
	/**
	 * Set the current shape run renderer.
	 *
	 * @param value Set the current shape run renderer
	 */
	final void setPrimaryProperty(FormatSource value){
		primaryProperty = value; 
	}
	/**
	 * Get the shape paragraph and text run properties.
	 * 
	 * @return The text properties, or a null reference.
	 */
	final PropertyList getSecondaryProperty(){
		// No lazy creation here; callers must handle null.
		return secondaryProperty;
	}
	/**
	 * Set the shape paragraph and text run properties.
	 * 
	 * @param value The text properties, or a null reference.
	 */
	final void setSecondaryProperty(PropertyList value){
		secondaryProperty = value;
	}
	private FormatSource primaryProperty;
	private PropertyList secondaryProperty;
}
