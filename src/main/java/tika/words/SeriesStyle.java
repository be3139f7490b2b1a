/*
 * Holds one chart series style: line, fill and effect color lists, marker properties, data source,
 * label style and layout, mods values, and a weight that starts at 1. The getters for the color
 * lists and marker create an empty object on first read. deepCopy clones the object, then replaces
 * each non-null reference field and the extensions with the result of its own copy method.
 */
package tika.words;

final class SeriesStyle
extends AbstractExtensible
implements
Cloneable {

	final SeriesStyle deepCopy() {
		// The shallow clone shares every reference field with this object, which is why each one
		// is replaced below. weight is a primitive and needs no extra step.
		SeriesStyle retval = (SeriesStyle)memberwiseClone();
		retval.lineProps = copyOf( lineProps );
		retval.fillProps = copyOf( fillProps );
		retval.effectProps = copyOf( effectProps );
		if ( markerProps != null ) {
			retval.markerProps = (StringArrayValue)markerProps.copy();
		}

		if ( dataSource != null ) {
			retval.dataSource = dataSource.copy();
		}

		if ( labelStyle != null ) {
			retval.labelStyle = labelStyle.copy();
		}

		if ( labelLayout != null ) {
			retval.labelLayout = labelLayout.copy();
		}

		if ( values != null ) {
			retval.values = new String[values.length];
			// The elements are Strings, which are immutable, so copying them into a new array
			// keeps the two arrays independent.
			for ( int i = 0; i < values.length; i++ )
				retval.values[i] = values[i];
		}

		retval.setExtensions( copyExtensions() );
		return retval;
	}

	/**
	 * Passes null through, so an unset list stays unset in the copy rather than being created.
	 */
	private static ColorList copyOf( ColorList value ) {
		if ( value != null ) {
			return (ColorList)value.copy();
		}

		return null;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		}
		catch ( CloneNotSupportedException error ) {
			throw new IllegalStateException( error );
		}
	}

	final ColorList getLineProps() {
		// Because this getter stores the list it creates, any read makes the list non-null, and
		// deepCopy will copy it from then on.
		if ( lineProps == null ) {
			lineProps = new ColorList();
		}

		return lineProps;
	}

	final void setLineProps( ColorList value ) {
		lineProps = value;
	}

	final double getWeight() {
		return weight;
	}

	final void setWeight( double value ) {
		weight = value;
	}

	final ColorList getFillProps() {
		if ( fillProps == null ) {
			fillProps = new ColorList();
		}

		return fillProps;
	}

	final void setFillProps( ColorList value ) {
		fillProps = value;
	}

	final ColorList getEffectProps() {
		if ( effectProps == null ) {
			effectProps = new ColorList();
		}

		return effectProps;
	}

	final void setEffectProps( ColorList value ) {
		effectProps = value;
	}

	final StringArrayValue getMarkerProps() {
		if ( markerProps == null ) {
			markerProps = new StringArrayValue();
		}

		return markerProps;
	}

	final void setMarkerProps( StringArrayValue value ) {
		markerProps = value;
	}

	/**
	 * Unlike the color list getters, this creates nothing and returns null until setDataSource is
	 * called.
	 */
	final FormatProperties getDataSource() {
		return dataSource;
	}

	final void setDataSource( FormatProperties value ) {
		dataSource = value;
	}

	final RunProperties getLabelStyle() {
		return labelStyle;
	}

	final void setLabelStyle( RunProperties value ) {
		labelStyle = value;
	}

	final PropertySet getLabelLayout() {
		return labelLayout;
	}

	final void setLabelLayout( PropertySet value ) {
		labelLayout = value;
	}

	final String[] getValues() {
		return values;
	}

	final void setValues( String[] value ) {
		values = value;
	}

	private double weight = 1;

	private ColorList lineProps;

	private ColorList fillProps;

	private ColorList effectProps;

	private StringArrayValue markerProps;

	private FormatProperties dataSource;

	private RunProperties labelStyle;

	private PropertySet labelLayout;

	private String[] values;
}
