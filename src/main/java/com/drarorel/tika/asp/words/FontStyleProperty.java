package com.drarorel.tika.asp.words;

final class FontStyleProperty extends PropertyDescriptor {
	FontStyleProperty() {
		super("font-style", true, ItemSink.NORMAL);
	}

	@Override
	protected final boolean matchesValue(ItemSink item) {
		// Only normal, italic and oblique pass; anything else is rejected.
		return (item.matches(ItemSink.NORMAL))
				|| (item.matches(ItemSink.ITALIC))
				|| (item.matches(ItemSink.OBLIQUE));
	}
}
