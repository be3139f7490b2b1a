/*
 * Holds per-series formatting: an index fixed at construction, a settable order, a data source,
 * shape properties that are always present, and marker properties created on first request. copy
 * duplicates all of these plus the extensions.
 */
package tika.words;

final class SeriesFormat extends AbstractExtensible implements Cloneable {

    SeriesFormat(int index) {
        this.index = index;
    }

    /**
     * dataSource and shapeProps are dereferenced without a null check, so the data source must be
     * set before copy is called; markerProps may still be null, because only getMarkerProps
     * creates it.
     */
    final SeriesFormat copy() {
        var clone = (SeriesFormat) memberwiseClone();
        clone.dataSource = dataSource.copy();
        clone.shapeProps = shapeProps.copy();
        if (markerProps != null) {
            clone.markerProps = markerProps.copy();
        }
        clone.setExtensions(copyExtensions());
        return clone;
    }

    final DirectedText getShapeProps() {
        return shapeProps;
    }

    final DirectedText getMarkerProps() {
        // Lazily creates the marker properties, so this getter never returns null, and calling it
        // alone is enough for a later copy to duplicate them.
        if (markerProps == null) {
            markerProps = new DirectedText();
        }
        return markerProps;
    }

    final DataSeries getDataSource() {
        return dataSource;
    }

    final void setDataSource(DataSeries value) {
        dataSource = value;
    }

    final int getIndex() {
        return index;
    }

    final int getOrder() {
        return order;
    }

    final void setOrder(int value) {
        order = value;
    }

    private DirectedText shapeProps = new DirectedText();
    private DirectedText markerProps;
    private DataSeries dataSource;
    private int index;
    private int order;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
