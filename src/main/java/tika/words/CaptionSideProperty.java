/*
 * Defines the caption-side property with ItemSink.TOP as its default, accepting only terms the
 * same as TOP or BOTTOM.
 */
package tika.words;

final class CaptionSideProperty extends Property2 {

	CaptionSideProperty() {
		super("caption-side", true, ItemSink.TOP);
	}

	@Override
	protected final boolean matches(ItemSink term) {
		if (term.isSame(ItemSink.TOP))
			return true;
		else if (term.isSame(ItemSink.BOTTOM))
			return true;
		else
			return false;
	}

}
