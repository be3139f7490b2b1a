/*
 * A signer that is also a fill delegate typed on itself.
 */
package tika.words.internal;

public interface SignerWithRef<T extends KeyAccessor> extends Signer<T>, FillDelegate<SignerWithRef<T>> {
}
