package com.drarorel.tika.asp.words;

final class FontVariantProperty extends PropertyDescriptor {
	FontVariantProperty() {
		super("font-variant", true, ItemSink.NORMAL);
	}

	@Override
	protected final boolean matchesValue(ItemSink item) {
		// Only normal and small-caps are accepted; other variant keywords fail.
		return (item.matches(ItemSink.NORMAL)) || (item.matches(ItemSink.SMALL_CAPS));
	}
}
