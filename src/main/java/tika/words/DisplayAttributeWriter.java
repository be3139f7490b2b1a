/*
 * Replaces any display property in the style map with ItemSink.BLOCK and ignores the element.
 */
package tika.words;

final class DisplayAttributeWriter extends ElementStyleHandler {

	@Override
	protected final void writeAttributes(FlagHolder element, CopyOnWritePropertyMap styles) {
		styles.replace(new Property("display", ItemSink.BLOCK));
	}
}
