/*
 * A color given only by a string value plus transforms, as built from a styleClr element.
 * computeBase returns null, so it resolves to no base color of its own.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;

final class ColorValue2
extends AbstractColor {

	@Override
	protected final ColorValue computeBase( ColorContext context ) {
		return null;
	}

	@Override
	public final AbstractColor copy() {
		ColorValue2 copy = new ColorValue2();
		copy.value = this.value;
		copyTransformsTo( copy );
		return copy;
	}

	@Override
	public final boolean equals( Object obj ) {
		if ( !super.equals( obj ) ) {
			return false;
		}

		ColorValue2 color = (ColorValue2)obj;
		return CollectionUtil.nullSafeEquals( color.value, value );
	}

	@Override
	public final int hashCode() {
		int retval = super.hashCode();
		// A null value adds 0 and leaves the base hash unchanged. Otherwise the value's hash is
		// XORed in, matching equals, which compares the value with a null-safe check.
		return retval ^ ( value == null ? 0 : value.hashCode() );
	}

	@Override
	public final int getTypeId() {
		return 7;
	}

	final String getValue() {
		return value;
	}

	final void setValue( String value ) {
		this.value = value;
	}

	private String value;
}
