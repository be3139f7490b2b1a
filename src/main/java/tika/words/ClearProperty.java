package tika.words;

final class ClearProperty extends Property2 {

	ClearProperty() {
		super("clear", false, ItemSink.NONE);
	}

	@Override
	protected final boolean matches(ItemSink term) {
		// Accepts only none, left, right or both. None is also the initial value.
		if (term.isSame(ItemSink.NONE))
			return true;
		else if (term.isSame(ItemSink.LEFT))
			return true;
		else if (term.isSame(ItemSink.RIGHT))
			return true;
		else if (term.isSame(ItemSink.BOTH))
			return true;
		else
			return false;
	}

}
