/*
 * A CompressionCache built with the argument 13, whose createEntry gives a new ByteValue for each
 * requested index.
 */
package tika.words;

final class PropertyStore extends CompressionCache {
	PropertyStore() {
		super(13);
	}

	@Override
	protected final Object createEntry(int index) {
		return new ByteValue(index);
	}
}
