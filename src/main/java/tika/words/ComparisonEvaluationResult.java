/*
 * Holds either a comparison's boolean outcome or an error message. The message constructor leaves
 * the result false, and the boolean one leaves the message null.
 */
package tika.words;

public final class ComparisonEvaluationResult
{
	public ComparisonEvaluationResult(boolean result)
	{
		this.result = result;
	}

	public ComparisonEvaluationResult(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public final boolean getResult()
	{
		return result;
	}

	public final String getErrorMessage()
	{
		return errorMessage;
	}

	private boolean result;
	private String errorMessage;
}
