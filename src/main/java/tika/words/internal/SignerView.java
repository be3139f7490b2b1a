/*
 * A Signer subtype that declares no members of its own.
 */
package tika.words.internal;

public interface SignerView<T extends KeyAccessor> extends Signer<T> {
}
