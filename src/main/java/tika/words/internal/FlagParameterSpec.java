package tika.words.internal;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec that includes a single flag.
 */
public class FlagParameterSpec implements AlgorithmParameterSpec {
	private boolean enabled;

	/**
	 * Gets the flag.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}
}
