package tika.words.internal;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec identified only by its name.
 */
public final class NamedParameterSpec implements AlgorithmParameterSpec {
	private String name;

	/**
	 * Gets the name of the parameter spec.
	 */
	public final String getName() {
		return this.name;
	}
}
