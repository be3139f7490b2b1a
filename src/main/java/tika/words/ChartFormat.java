/*
 * Holds a chart format's plot options, layout and index. copy() clones the object, then replaces a
 * non-null layout, non-null formatting and the extensions with the results of their own copy
 * methods.
 */
package tika.words;

final class ChartFormat
extends AbstractExtensible
implements
Cloneable {

	final ChartFormat copy() {
		ChartFormat retval = (ChartFormat)memberwiseClone();
		if ( layout != null ) {
			retval.layout = layout.copy();
		}

		if ( formatting != null ) {
			retval.formatting = formatting.copy();
		}

		retval.setExtensions( copyExtensions() );
		return retval;
	}

	private Object memberwiseClone() {
		try {
			return clone();
		}
		catch ( CloneNotSupportedException error ) {
			throw new IllegalStateException( error );
		}
	}

	final PlotOptions getFormatting() {
		return formatting;
	}

	final void setFormatting( PlotOptions value ) {
		formatting = value;
	}

	final ShapeProperties2 getLayout() {
		// Builds an empty layout on first read, so this getter never returns null.
		if ( layout == null ) {
			layout = new ShapeProperties2();
		}

		return layout;
	}

	final int getIndex() {
		return index;
	}

	final void setIndex( int value ) {
		index = value;
	}

	private PlotOptions formatting;

	private ShapeProperties2 layout;

	private int index;
}
