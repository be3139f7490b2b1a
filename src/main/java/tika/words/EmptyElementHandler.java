/*
 * Ignores every attribute of the element, so the property map stays unchanged.
 */
package tika.words;

final class EmptyElementHandler extends AttributeStyleMapper {
	@Override
	protected final void applyAttributes(XmlNode reader, CopyOnWritePropertyMap map) {
		// do nothing.
	}
}
