/*
 * Defines the color property, defaulting to a color term built from ColorValue.DEFAULT and
 * accepting any term of type 2.
 */
package tika.words;

final class ColorProperty extends Property2 {

	ColorProperty() {
		super("color", true, CssValueParser.colorTerm(tika.words.internal.ColorValue.DEFAULT));
	}

	@Override
	protected final boolean matches(ItemSink term) {
		switch (term.getType()) {
		case 2:
			return true;
		default:
			return false;
		}
	}

}
