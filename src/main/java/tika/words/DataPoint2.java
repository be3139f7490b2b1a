/*
 * Per-point formatting record holding an index, marker, label, shape properties and paragraph
 * properties, with a deep copy. The marker, graphics and properties getters create their object on
 * first use, while the label can stay null.
 */
package tika.words;

final class DataPoint2 extends AbstractExtensible implements Cloneable {
	final DataPoint2 copy() {
		// The shallow clone copies the index and the references. Each non-null part is then
		// replaced by its own copy so the clone shares none with the original, and the extensions
		// are copied too.
		DataPoint2 clone = (DataPoint2) this.memberwiseClone();
		if (this.graphics != null) {
			clone.graphics = this.graphics.copy();
		}

		if (this.label != null) {
			clone.label = this.label.copy();
		}

		if (this.marker != null) {
			clone.marker = this.marker.copy();
		}

		if (this.properties != null) {
			clone.properties = this.properties.copy();
		}

		clone.setExtensions(this.copyExtensions());
		return clone;
	}

	final ChartDataLabel getLabel() {
		return this.label;
	}

	final void setLabel(ChartDataLabel label) {
		this.label = label;
	}

	final int getIndex() {
		return this.index;
	}

	final void setIndex(int index) {
		this.index = index;
	}

	final ChartMarker getMarker() {
		// Never returns null. The first call attaches a new marker, which copy() then duplicates
		// as well.
		if (this.marker == null) {
			this.marker = new ChartMarker();
		}

		return this.marker;
	}

	final ShapeProperties2 getGraphics() {
		if (this.graphics == null) {
			this.graphics = new ShapeProperties2();
		}

		return this.graphics;
	}

	final Paragraph2 getProperties() {
		if (this.properties == null) {
			this.properties = new Paragraph2();
		}

		return this.properties;
	}

	private int index;
	private ChartMarker marker;
	private ChartDataLabel label;
	private ShapeProperties2 graphics;
	private Paragraph2 properties;

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this exception is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
