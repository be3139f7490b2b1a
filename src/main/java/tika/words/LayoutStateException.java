package tika.words;

/**
 * Unchecked exception that only forwards its message to IllegalStateException.
 */
final class LayoutStateException extends IllegalStateException
{
	LayoutStateException(String message)
	{
		super(message);
	}
}
