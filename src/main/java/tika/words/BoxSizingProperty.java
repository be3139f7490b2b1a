/*
 * Defines the box-sizing property for Property2, accepting a term only when it is the same as
 * ItemSink.CONTENT_BOX, PADDING_BOX or BORDER_BOX.
 */
package tika.words;

final class BoxSizingProperty extends Property2 {

	BoxSizingProperty() {
		super("box-sizing", true, ItemSink.DEFAULT_BOX_SIZING);
	}

	@Override
	protected final boolean matches(ItemSink term) {
		if (term.isSame(ItemSink.CONTENT_BOX))
			return true;
		else if (term.isSame(ItemSink.PADDING_BOX))
			return true;
		else if (term.isSame(ItemSink.BORDER_BOX))
			return true;
		else
			return false;
	}

}
