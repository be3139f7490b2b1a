/*
 * Holds a chart style: an id, a symbol style and series styles stored by slot number in a map.
 * getSeries creates missing slots on demand. deepCopy builds a new map for the copy and fills it
 * with deep copies of whichever slots from 0 to 29 are set.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;

final class ChartStyle
extends AbstractExtensible
implements
Cloneable {

	final ChartStyle deepCopy() {
		ChartStyle retval = (ChartStyle)memberwiseClone();
		// The clone shares the original map, so a fresh map is set before filling, and only slots
		// 0 to 29 are copied into it.
		retval.styleMap = new FloatArrayMap<SeriesStyle>();
		for ( int i : new int[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 } ) {
			// Checks the raw map rather than calling getSeries, so empty slots stay empty in the
			// copy instead of being created.
			if ( styleMap.get( i ) != null ) {
				retval.setSeries( i, getSeries( i ).deepCopy() );
			}
		}

		if ( symbolStyle != null ) {
			retval.symbolStyle = symbolStyle.copy();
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

	// entry 4 is never created on demand
	private static boolean isSeriesAllowed( int index ) {
		switch ( index ) {
			case 4 : {
				return false;
			}
			default : {
				return true;
			}
		}
	}

	/**
	 * Returns null only for an absent slot 4. Any other absent slot gets a new SeriesStyle stored
	 * in the map, so reading a slot can change the map.
	 */
	final SeriesStyle getSeries( int index ) {
		SeriesStyle retval = styleMap.get( index );
		if ( retval == null && isSeriesAllowed( index ) ) {
			retval = new SeriesStyle();
			styleMap.set( index, retval );
		}

		return retval;
	}

	final void setSeries( int index, SeriesStyle value ) {
		styleMap.set( index, value );
	}

	final NamedSize getSymbolStyle() {
		return symbolStyle;
	}

	final void setSymbolStyle( NamedSize value ) {
		symbolStyle = value;
	}

	final String getId() {
		return id;
	}

	final void setId( String value ) {
		id = value;
	}

	private FloatArrayMap<SeriesStyle> styleMap = new FloatArrayMap<SeriesStyle>();

	private NamedSize symbolStyle;

	private String id;
}
