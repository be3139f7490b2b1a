package tika.words;

final class NoOpListener implements Closer
{
	@Override
	public final void onFinish()
	{
	}

	private NoOpListener()
	{
	}

	/**
	 * Shared instance whose onFinish does nothing, for places where a Closer is required.
	 */
	static NoOpListener instance = new NoOpListener();
}
