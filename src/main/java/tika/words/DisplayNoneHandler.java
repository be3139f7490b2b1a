package tika.words;

/**
 * Style handler that sets the CSS {@code display} property.
 */
final class DisplayNoneHandler extends ElementStyleHandler
{
	/**
	 * Replaces CSS {@code display}.
	 *
	 * @param elementStyles the element
	 * @param props the style properties to modify
	 */
	@Override
	protected final void apply(FlagHolder elementStyles, CopyOnWritePropertyMap props)
	{
		// Sets display to none for every element, whatever its attributes.
		props.replace(new Property("display", CssValue.NONE));
	}
}
