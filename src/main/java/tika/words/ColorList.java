/*
 * A color reference list that adds a string values array to its base, copying that array element
 * by element in copy() so the copy gets its own array.
 */
package tika.words;

final class ColorList
extends EffectStyleReference {

	@Override
	final CopyableState copy() {
		ColorList retval = (ColorList)super.copy();
		if ( values != null ) {
			retval.values = new String[values.length];
			for ( int i = 0; i < values.length; i++ )
				retval.values[i] = values[i];
		}

		return retval;
	}

	final String[] getValues() {
		return values;
	}

	final void setValues( String[] value ) {
		values = value;
	}

	private String[] values;
}
