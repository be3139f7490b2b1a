/*
 * Stores text, after TextDecoder3.decode, as EncodedValue text data.
 */
package tika.words.internal;

public final class StringValue extends EncodedValue {
    public StringValue( String decoded ) {
        super( new EncodedValue.TextData( TextDecoder3.decode( decoded ) ) );
    }

}
