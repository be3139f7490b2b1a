package tika.words;

/**
 * This is unchecked, so callers need no throws clause. The code is 0 unless a constructor sets it.
 */
final class ApiException extends RuntimeException {

	/**
	 * Creates an exception without message and error code.
	 */
	public ApiException()
	{
		
	}

	/**
	 * @param message The error message that explains the reason for the exception.
	 */
	public ApiException(String message)
	{
		super(message);
		this.errMessage = message;
	}

	/**
	 * Creates an exception with the error code 1006.
	 * @param code not used
	 * @param paramList not used
	 * @param message The error message that explains the reason for the exception.
	 * @param innerException the inner exception object, if available.
	 */
	public ApiException(int code, String[] paramList, String message, Throwable innerException)
	{
		super(message, innerException);
		this.errMessage = message;
		this.errCode = 1006;
	}

	/**
	 * @param code Error code
	 * @param message The error message that explains the reason for the exception.
	 */
	public ApiException(int code, String message)
	{
		super(message);
		this.errMessage = message;
		this.errCode = code;
	}

	/**
	 * Creates an exception with the error code 1005 and no message.
	 * @param code not used
	 * @param paramList not used
	 */
	public ApiException(int code, String[] paramList)
	{
		// No message is passed to super, so getMessage returns null for this form and for the
		// no-argument form.
		this.errCode = 1005;
	}

	/**
	 * Gets the error message.
	 */
	@Override
	public final String getMessage()
	{
		return this.errMessage;
	}
	private String errMessage;

	/**
	 * Gets the error code.
	 */
	public final int getCode()
	{
		return this.errCode;
	}
	private int errCode;
}
