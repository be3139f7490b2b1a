package com.drarorel.tika.asp.words;

/**
 Specifies the content disposition type.
 */
public final class ContentDisposition
{
	private ContentDisposition()
	{
	}

	/**
	 Returns the constant name of the given value.
	 */
	public static String getName(int contentDisposition)
	{
		// An unknown value returns a message string instead of throwing.
		switch (contentDisposition)
		{
			case ContentDisposition.ATTACHMENT:
				return "ATTACHMENT";
			case ContentDisposition.INLINE:
				return "INLINE";
			default:
				return "Unknown ContentDisposition value.";
		}
	}
	/**
	 Returns the display string of the given value.
	 */
	public static String toString(int contentDisposition)
	{
		switch (contentDisposition)
		{
			case ContentDisposition.ATTACHMENT:
				return "Attachment";
			case ContentDisposition.INLINE:
				return "Inline";
			default:
				return "Unknown ContentDisposition value.";
		}
	}
	/**
	 Gets the enum value when you have the name of an enumerated constant.
	 */
	public static int fromName(String contentDispositionName)
	{
		// Case-sensitive; null or any other text throws IllegalArgumentException.
		if ("ATTACHMENT".equals(contentDispositionName))
		{
			return ContentDisposition.ATTACHMENT;
		}
		if ("INLINE".equals(contentDispositionName))
		{
			return ContentDisposition.INLINE;
		}
		throw new IllegalArgumentException("Unknown ContentDisposition name.");
	}

	/**
	 Array of values of ContentDisposition enum.
	 */
	public static int[] getValues()
	{
		// A fresh array each call, in value order, so position equals value.
		return new int[] {ATTACHMENT, INLINE};
	}

	/**
	 Specifies that the content is displayed as an attachment.
	 */
	public static final int ATTACHMENT = 0;
	/**
	 Specifies that the content is displayed inline.
	 */
	public static final int INLINE = 1;

	/**
	 * Must equal the number of values returned by getValues.
	 */
	public static final int length = 2;
}
