/*
 * Updates the wrapped field when it is closed, so the refresh waits until close time.
 */
package tika.words;

final class FieldUpdater implements Closer {
	FieldUpdater(Field field) {
		this.field = field;
	}

	@Override
	public final void close() throws Exception {
		field.update();
	}

	private Field field;
}
