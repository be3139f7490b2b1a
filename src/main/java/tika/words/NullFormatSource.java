package tika.words;

/**
 * Shared instance with no source node. Its applier only marks inline nodes as exempt from
 * proofing.
 */
final class NullFormatSource implements FormatSource {
	private NullFormatSource() {
	}

	@Override
	public final Inline getSourceNode() {
		return null;
	}

	@Override
	public final FormatApplier getFormatApplier() {
		return NoProofingApplier.INSTANCE;
	}

	static NullFormatSource INSTANCE = new NullFormatSource();
}
