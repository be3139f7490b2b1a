/*
 * A never-blank data point with a fixed label, whose scale and value are both its index plus one,
 * so index 2 gives 3.
 */
package tika.words;

final class IndexedLabel
extends DataPoint {

	IndexedLabel( int index, String label ) {
		super( index, 1 );
		this.label = label;
	}

	@Override
	final String getText() {
		return label;
	}

	@Override
	final float getScale() {
		return getIndex() + 1;
	}

	@Override
	final double getValue() {
		return getIndex() + 1;
	}

	@Override
	final boolean isBlank() {
		return false;
	}

	private String label;
}
