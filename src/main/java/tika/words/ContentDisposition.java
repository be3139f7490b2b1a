/*
 * Defines the two content disposition values as int constants, with static helpers that map a
 * value to its constant name or display text, parse a constant name back to its value, and list
 * every value.
 */
package tika.words;

/**
 Specifies the disposition of content.
 */
public final class ContentDisposition
{
	private ContentDisposition()
    {		
    }

    /**
     The content is an attachment.
     */
	public static final int ATTACHMENT = 0;
    /**
     The content is inline.
     */
	public static final int INLINE = 1;


    /**
     The element count.
     */
	public static final int length = 2;
	
    public static String getName(int value)
    {
        // Any value other than 0 or 1 returns the unknown-value text instead of throwing.
        switch(value)
        {
	        case ATTACHMENT:
	        	return "ATTACHMENT";
	        case INLINE:
	        	return "INLINE";
            default:
                return "Unknown ContentDisposition value.";
        }
    }
	
    public static String toString(int value)
    {
        switch(value)
        {
	        case ATTACHMENT:
	        	return "Attachment";
	        case INLINE:
	        	return "Inline";
            default:
                return "Unknown ContentDisposition value.";
        }
    }
	
	public static int fromName(String name)
	{
	    // Matching is exact and case-sensitive, so "Inline" or null falls through to the
	    // exception.
	    if ("ATTACHMENT".equals(name))
	        return ATTACHMENT;
	    if ("INLINE".equals(name))
	        return INLINE;
	    throw new IllegalArgumentException("Unknown ContentDisposition name.");
	}
	
	public static int[] getValues()
	{
		// A new array is built on each call, in value order.
		return new int[] { ATTACHMENT, INLINE };
	}
}
