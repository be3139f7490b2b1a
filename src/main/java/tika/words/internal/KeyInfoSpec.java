/*
 * Read-only key spec that bundles key material with an algorithm name and an integer length,
 * exposed through plain getters.
 */
package tika.words.internal;

import java.security.spec.KeySpec;

public final class KeyInfoSpec implements KeySpec {
	private KeyMaterial key;
	private String algorithm;
	private int length;

	public final KeyMaterial getKey() {
		return this.key;
	}

	public final String getAlgorithm() {
		return this.algorithm;
	}

	public final int getLength() {
		return this.length;
	}
}
