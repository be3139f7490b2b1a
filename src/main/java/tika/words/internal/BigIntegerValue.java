/*
 * Wraps an integer as EncodedValue byte data, built from either a decimal string or raw bytes.
 */
package tika.words.internal;

import java.math.BigInteger;

public final class BigIntegerValue extends EncodedValue {
    public BigIntegerValue( String decoded ) {
        this( decoded, 10 );
    }

    private BigIntegerValue( String decoded, int radix ) {
        // A string that is not a base-10 integer makes the BigInteger constructor throw
        // NumberFormatException.
        super( new EncodedValue.ByteData( BigIntegers.toBytes( new BigInteger( decoded, 10 ) ) ) );
    }

    public BigIntegerValue( byte[] raw ) {
        super( new EncodedValue.ByteData( raw ) );
    }

}
