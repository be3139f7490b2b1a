package tika.words;

/**
 * A page builder whose createPage returns a new PropertyStore on every call.
 */
final class PropertyStoreFactory extends FormattedPageBuilder {
	@Override
	protected final CompressionCache createPage() {
		return new PropertyStore();
	}
}
