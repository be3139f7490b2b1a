package tika.words;

/**
 * A PresetAxisLayout that adds nothing; its context goes straight to the parent.
 */
final class CustomNode extends PresetAxisLayout
{
	CustomNode(RenderContext3 ctx)
	{
		super(ctx);
	}
}
